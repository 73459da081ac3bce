/*
 * Touching an option row's OFF button sets that row's ToggleButton, reached through the creating
 * NodeAction, to false; Exec always returns true.
 */
package jp.brilavia.toarupuz.page.menuscene;

import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2D;

class OffTouchAction implements GuiAction {
	private final NodeAction outer;

	OffTouchAction(NodeAction outer) {
		this.outer = outer;
	}

	@Override
	public Boolean Exec(Object2D node, Vector2 pos) {
		this.outer.toggleButton.SetValue(false);
		return true;
	}
}
