/*
 * Holds the scene it was built for and forwards each touch to that scene's enterCode; Exec always
 * returns true.
 */
package jp.brilavia.toarupuz.page.menuscene;

import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2D;

/**
 * シリアルコード決定ボタン
 */
class EnterCodeAction implements GuiAction {
	private final SerialScene scene;

	EnterCodeAction(SerialScene scene) {
		this.scene = scene;
	}

	@Override
	public Boolean Exec(Object2D node, Vector2 pos) {
		this.scene.enterCode();
		return true;
	}
}
