/*
 * Sets up one option row. It creates the row's ToggleButton, registers it in the scene's
 * optionButtons under the option key, wires the row's nodes, then shows the stored value.
 */
package jp.brilavia.toarupuz.page.menuscene;

import jp.brilavia.core.Action;
import jp.brilavia.core.GameConfig;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;

class ItemAction implements Action.A2<Object2D, Object> {
	private final OptionScene.Node outer;

	ItemAction(OptionScene.Node outer) {
		this.outer = outer;
	}

	@Override
	public void Exec(Object2D item, Object option) {
		final ToggleButton toggleButton = new ToggleButton();
		final GameConfig.OptionItem itemOption = (GameConfig.OptionItem) option;
		toggleButton.option = itemOption;
		outer.scene.optionButtons.put(itemOption.key, toggleButton);

		Object2DGroup group = (Object2DGroup) item;
		group.ForEachNodeIncludeAdding(new NodeAction(this, itemOption, toggleButton));

		// This must follow the node walk, because SetValue uses btnOn and btnOff, which NodeAction
		// assigns during that walk.
		toggleButton.SetValue(GameConfig.Get(itemOption.key));
	}
}
