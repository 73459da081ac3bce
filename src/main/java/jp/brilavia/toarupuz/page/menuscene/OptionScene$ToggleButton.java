/*
 * Pairs one option's ON and OFF buttons with its config key.
 */
package jp.brilavia.toarupuz.page.menuscene;

import jp.brilavia.core.GameConfig;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.object.TextButton;

class ToggleButton {
	public GameConfig.OptionItem option;
	public TextButton btnOn;
	public TextButton btnOff;

	/**
	 * Saves the value, then marks the current choice. For true, ON is disabled and gets the
	 * positive texture, while OFF is enabled and gets the negative one. False is the mirror of
	 * this.
	 */
	protected void SetValue(boolean value) {
		GameConfig.Set(option.key, value);
		btnOn.setEnabled(!value);
		btnOff.setEnabled(value);

		final TextureManager manager = TextureManager.getInstance();
		btnOn.SetTexture(manager.getTexturePart("common", value ? "_common/btn_positive_small.png"
						: "_common/btn_negative_small.png"));
		btnOff.SetTexture(manager.getTexturePart("common", !value ? "_common/btn_positive_small.png"
						: "_common/btn_negative_small.png"));
	}
}
