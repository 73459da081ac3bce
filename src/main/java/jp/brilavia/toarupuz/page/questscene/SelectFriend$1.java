/*
 * Task that fetches quest helpers via GetQuestHelpers and passes them to the owning SelectFriend
 * through _access$002; any ApiException propagates out of Exec.
 */
package jp.brilavia.toarupuz.page.questscene;

import jp.brilavia.core.ApiException;
import jp.brilavia.toarupuz.lib.GameApi;

// not nested

/** 協力者リストを取得
 */
class SelectFriend$1 extends GameApi.Task
{
	public void Exec(GameApi api) throws ApiException {
		SelectFriend._access$002(selectFriend, api.GetQuestHelpers());
	}
	
	final SelectFriend selectFriend;
	SelectFriend$1(SelectFriend a_owner) {
		selectFriend = a_owner;
	}
		
}
