/*
 * Touch handler that makes the slider stored as "slider" scroll to the next character.
 * setTargetIndex clamps the index, so at the last item the slider stays put.
 */
package jp.brilavia.toarupuz.page.questscene;

import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2D;

class NextCharaAction implements GuiAction {
	final MissionTop outer;

	NextCharaAction(MissionTop outer) {
		this.outer = outer;
	}

	@Override
	public Boolean Exec(Object2D a1, Vector2 a2) {
		CharaSlider s = (CharaSlider) outer.getStoredObject("slider");
		s.setTargetIndex(s.getIndex() + 1);
		return true;
	}
}
