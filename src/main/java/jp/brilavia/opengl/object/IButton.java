/*
 * Minimal button contract: set the touch action and toggle the enabled state.
 */
package jp.brilavia.opengl.object;

import jp.brilavia.opengl.GuiAction;

public interface IButton {

	void SetOnTouch(GuiAction onTouch);
	
	void setEnabled(boolean val);
}
