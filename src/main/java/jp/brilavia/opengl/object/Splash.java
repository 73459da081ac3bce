/*
 * Shows one texture part as a sprite of the given size at the screen centre.
 */
package jp.brilavia.opengl.object;

import jp.brilavia.opengl.Const;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;

public class Splash extends Object2D {

	public Splash( Vector2 size, TexturePart texturePart ) {
		super(true);

		Sprite sprite = new SpriteNormal( texturePart, true, Const.SCREEN_CENTER, size) {};
		this.SetSprite( sprite );
	}

}
