/*
 * Touch handler tied to one helper's button: on touch it calls setHelper with that helper on
 * whatever _access$200 returns for the owning SelectFriend, then returns true.
 */
package jp.brilavia.toarupuz.page.questscene;

import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.toarupuz.model.Helper;

class SelectFriend$3$1 implements GuiAction {
	public Boolean Exec(Object2D b, Vector2 p) {
		SelectFriend._access$200(this.owner.selectFriend).setHelper(this.helper);
		return true;
	}
	
	final SelectFriend$3 owner;
	final Helper helper;
	SelectFriend$3$1(SelectFriend$3 a_owner, Helper a_helper) {
		owner = a_owner;
		helper = a_helper;
	}
	
}
