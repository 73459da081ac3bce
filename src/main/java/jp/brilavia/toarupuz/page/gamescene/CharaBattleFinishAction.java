/*
 * Runs the finish callback held by the CharaBattle18 object, then tells the battle's listener the
 * stage was cleared, in that order.
 */
package jp.brilavia.toarupuz.page.gamescene;

import jp.brilavia.core.Action;

/**
 * 完了時のコールバックを呼び、クリアを通知する
 */
class CharaBattleFinishAction implements Action.A0 {
  final CharaBattle18 outer;

  CharaBattleFinishAction(CharaBattle18 o) {
    outer = o;
  }

  @Override
  public void Exec() {
    outer.onFinish.Exec();
    CharaBattle.Access.listener(outer.battle).Cleared();
  }
}
