/*
 * Touch handler that passes null to setHelper on whatever _access$200 returns for the owning
 * SelectFriend, then returns true.
 */
package jp.brilavia.toarupuz.page.questscene;

import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2D;

class SelectFriend$4$1 implements GuiAction {
	public Boolean Exec(Object2D b, Vector2 p) {
		SelectFriend._access$200(this.owner.selectFriend).setHelper(null);
		return true;
	}

	final SelectFriend$4 owner;
	SelectFriend$4$1(SelectFriend$4 a_owner) {
		owner = a_owner;
	}
}
