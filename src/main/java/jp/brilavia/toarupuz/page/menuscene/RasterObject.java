/*
 * A screen object drawn by a SpriteChangeShader that is built from a layout entry's texture part,
 * position and size, and placed at the layout's priority. Speed and amplitude are passed straight
 * through to that shader.
 */
package jp.brilavia.toarupuz.page.menuscene;

import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.SpriteChangeShader;

public class RasterObject extends Object2D {
	/**
	 * Kept so that the setters can still reach the shader after SetSprite.
	 */
	private final SpriteChangeShader sprite;

	public RasterObject(LayoutManager.Layout layout) {
		super(true);
		final TexturePart texturePart = layout.getTexturePart();
		this.sprite = new SpriteChangeShader(texturePart, false, layout.getPos(), layout.getSize());
		this.SetSprite(this.sprite);
		this.SetPriority(layout.getPri());
	}

	public void SetSpeed(float speed) {
		this.sprite.SetSpeed(speed);
	}

	public void SetAmplitude(float amplitude) {
		this.sprite.SetAmplitude(amplitude);
	}
}
