/*
 * Per-character action that puts the given PuzzleChara back into the Wait motion, passing null as
 * setMotion's second argument.
 */
package jp.brilavia.toarupuz.page.gamescene;

import jp.brilavia.core.Action;
import jp.brilavia.toarupuz.common.Chara;

/**
 * キャラをWaitモーションに戻すアクション
 */
class CharaBattleWaitAction implements Action.A1<PuzzleChara> {
  final CharaBattle14 outer;
  CharaBattleWaitAction(CharaBattle14 o) {
    outer = o;
  }
  @Override
  public void Exec(PuzzleChara chara) {
    // Waitへ設定
    chara.setMotion(Chara.Motion.Wait, null);
  }
}
