/*
 * Visits each node of one option row's layout group and wires it by name. The label node gets the
 * option's display text. The ON and OFF buttons are stored into the row's ToggleButton, labelled,
 * and given touch handlers that reach the ToggleButton through this object. Nodes matching none of
 * the three names are skipped.
 */
package jp.brilavia.toarupuz.page.menuscene;

import jp.brilavia.core.Action;
import jp.brilavia.core.GameConfig;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.opengl.object.TextButton;
import jp.brilavia.toarupuz.GameConst;

class NodeAction implements Action.A1<Object2D> {
	private final ItemAction outer;
	private final GameConfig.OptionItem option;
	final ToggleButton toggleButton;

	NodeAction(ItemAction outer, GameConfig.OptionItem option, ToggleButton toggleButton) {
		this.outer = outer;
		this.option = option;
		this.toggleButton = toggleButton;
	}

	@Override
	public void Exec(Object2D node) {
		String name = node.getName();

		if (name.equals("bg_optioncontent01")) {
			((Text) node).SetText(this.option.disp, 0, GameConst.TextColorWhite);

		} else if (name.equals("btn_on")) {
			// Storing the button here is what lets SetValue later change its enabled state and
			// texture.
			this.toggleButton.btnOn = (TextButton) node;
			this.toggleButton.btnOn.SetText("ON", 0, GameConst.TextColorWhite);
			this.toggleButton.btnOn.SetOnTouch(new OnTouchAction(this));

		} else if (name.equals("btn_off")) {
			this.toggleButton.btnOff = (TextButton) node;
			this.toggleButton.btnOff.SetText("OFF", 0, GameConst.TextColorWhite);
			this.toggleButton.btnOff.SetOnTouch(new OffTouchAction(this));
		}
	}
}
