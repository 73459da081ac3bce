/*
 * Wraps a layout's texture part in a SpriteChangeShader sprite, taking position, size and priority
 * from the layout, and passes speed and amplitude changes on to that shader.
 */
package jp.ralvavex.puzzdex.page.menuscene;

import java.io.FileNotFoundException;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.SpriteChangeShader;

public class RasterObject extends Object2D {
	private SpriteChangeShader sprite;

	public RasterObject(LayoutManager.Layout layout) {
		super(true);
		try {
			TexturePart tpart = layout.getTexturePart();
			sprite = new SpriteChangeShader(tpart, false, layout.getPos(), layout.getSize());
			SetSprite(sprite);
			SetPriority(layout.getPri());
		} catch (FileNotFoundException e) {
			// On a missing texture the error goes to App.Exception and sprite is not assigned, so
			// the setters need construction to have succeeded.
			App.Exception(e);
		}
	}

	public void SetSpeed(float newSpeed) {
		sprite.SetSpeed(newSpeed);
	}

	public void SetAmplitude(float newAmp) {
		sprite.SetAmplitude(newAmp);
	}

}
