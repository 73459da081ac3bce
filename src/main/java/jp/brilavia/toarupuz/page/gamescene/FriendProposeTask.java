/*
 * API task that, when run, sends a friend proposal to the user id of the helper on the quest
 * reached through the QuestEnd5 object.
 */
package jp.brilavia.toarupuz.page.gamescene;

import jp.brilavia.core.ApiException;
import jp.brilavia.toarupuz.lib.GameApi;

class FriendProposeTask extends GameApi.Task {
  final QuestEnd5 outer;

  FriendProposeTask(QuestEnd5 o) {
    outer = o;
  }

  public void Exec(GameApi api) throws ApiException {
    GameApi.GetInstance().FriendPropose(QuestEnd.Access.quest(outer.quest).getHelper().getUserId());
  }
}
