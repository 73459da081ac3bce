/*
 * Shows a text label drawn over a white background sprite at the same position and size, with
 * priority 99. Any touch or tap deactivates it and reports the event as handled. If the white
 * texture can't be found, the error goes to App.Exception and no background is created.
 */
package jp.brilavia.opengl.object;

import java.io.FileNotFoundException;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TouchListener;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;

public class DebugText extends Text implements TouchListener {
	private Sprite bg;

	public DebugText(String text, Vector2 pos, int fontSize, boolean bCenter) {
		super(text, pos, fontSize, App.TextSettings.DefaultTextColor, bCenter);
		Vector2 size = GetSize();
		try {
			TexturePart tp = TextureManager.getInstance().getTexturePart("splash_set", "white");
			bg = new SpriteNormal(tp, bCenter, pos, size);
		} catch (FileNotFoundException e) {
			App.Exception(e);
		}
		SetPriority(99);
	}

	@Override
	public void Draw(GLRenderer renderer) {
		// The background is drawn first with the same draw context, so the text appears on top of
		// it.
		bg.Draw(renderer, getDrawContext());
		super.Draw(renderer);
	}
	
	@Override
	public boolean Touch(Vector2 pos) {
		SetActive(false);
		return true;
	}
	
	@Override
	public boolean Tap(Vector2 pos) {
		SetActive(false);
		return true;
	}
}
