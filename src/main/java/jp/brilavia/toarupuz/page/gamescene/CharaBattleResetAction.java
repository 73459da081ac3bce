/*
 * Per-character action that hides a PuzzleChara's skill effect and then resets its attack point,
 * touching only the character passed to Exec.
 */
package jp.brilavia.toarupuz.page.gamescene;

import jp.brilavia.core.Action;

/**
 * PuzzleCharaのSkill表示を非表示にし、攻撃ポイントをリセットする
 */
class CharaBattleResetAction implements Action.A1<PuzzleChara> {
  final CharaBattle38 outer;

  CharaBattleResetAction(CharaBattle38 o) {
    outer = o;
  }

  @Override
  public void Exec(PuzzleChara chara) {
    chara.hideSkillEffect();
    chara.ResetAttackPoint();
  }
}
