/*
 * Parameterless action that, when run, passes true to _access$102 for its owning SelectFriend.
 */
package jp.brilavia.toarupuz.page.questscene;

import jp.brilavia.core.Action;

/** 決定
 */
class SelectFriend$2 implements Action.A0 {
	public void Exec() {
		SelectFriend._access$102(selectFriend, true);
	}
	
	final SelectFriend selectFriend;
	SelectFriend$2(SelectFriend a_owner) {
		selectFriend = a_owner;
	}
		
}
