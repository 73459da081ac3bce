/*
 * Binds one character to each repeated image button. It swaps in the character's picture as the
 * button sprite, and a touch on the button scrolls the shared slider to that button's position.
 * Positions come from the shared one-element counter in call order, so the binder must be called
 * once per character, in list order.
 */
package jp.brilavia.toarupuz.page.questscene;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.SpriteNormal;

class CharaButtonBinder implements Action.A2<Object2D, Object> {
	final int[] counter;
	final CharaSlider slider;
	final MissionTop top;

	CharaButtonBinder(MissionTop mt, int[] counter, CharaSlider slider) {
		this.top = mt;
		this.counter = counter;
		this.slider = slider;
	}

	@Override
	public void Exec(Object2D a1, Object a2) {
		// Post-increment means the first call gets 0 and the second gets 1. The touch handler
		// keeps this captured value.
		int i = counter[0]++;
		final ImageButton object = (ImageButton) a1;
		final MissionChara c = (MissionChara) a2;
		TexturePart tex = top.manager.getTexturePart(c.getPictName());
		object.SetSprite(new SpriteNormal(tex, false, object.GetPos(),
				object.GetSize()));
		object.SetOnTouch(new GuiAction() {
			@Override
			public Boolean Exec(Object2D a1, Vector2 a2) {
				slider.setTargetIndex(i);
				return true;
			}
		});
	}
}
