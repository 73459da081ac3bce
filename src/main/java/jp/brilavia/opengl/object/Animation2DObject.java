/*
 * Plays a sprite-sheet animation cut from a single texture. Each constructor builds a
 * SpriteAnimation over the layout's texture part, divided into split X by Y cells, and installs it
 * as this object's sprite with the layout's priority. The animation starts at once and runs from
 * cell 0 to the last cell. Pause, both Start overloads, isAnimation and setOnFinish all forward to
 * that same SpriteAnimation, so a restart reuses the stored range and interval.
 */
package jp.brilavia.opengl.object;

import java.io.FileNotFoundException;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.Vector2;

/**
 * アニメーション可能な2Dオブジェクト<br>		
 * 1枚の画像で保持し、splitに更新画像のXY数を設定して、<br>
 * 画像を切り替える。<br>
 *
 */

public class Animation2DObject extends Object2D
{
	private int interval;
	private final int imageNum;
	private final int startIndex;
	private final SpriteAnimation spriteAnimation;

	public Animation2DObject(LayoutManager.Layout layout, Vector2 split,
			int interval) {
		this(layout, split, interval, true);
	}

	public Animation2DObject(LayoutManager.Layout layout, Vector2 split,
			int interval, boolean isLoop) {
		super(true);
		this.interval = interval;
		// This is the index of the last cell, not the number of cells: a split of 4 by 2 gives 8
		// cells and an imageNum of 7.
		imageNum = (int)(split.getX() * split.getY() - 1);
		startIndex = 0;
		try {
			spriteAnimation = new SpriteAnimation(layout.getTexturePart(), layout.getPos(), layout.getSize(), Vector2.E, 0, layout.isCenter(), split, 0);
			SetSprite(spriteAnimation);
			SetPriority(layout.getPri());
			spriteAnimation.Start(startIndex, imageNum, isLoop, interval);
		} catch (FileNotFoundException e) {
			// A missing texture file is rethrown unchecked, so callers of the constructor need no
			// throws clause.
			throw new RuntimeException(e);
		}
	}

	public Animation2DObject(LayoutManager.Layout layout, Vector2 split, int interval, int controlPoint, int uvOption) {
		super(true);
		this.interval = interval;
		imageNum = (int)(split.getX() * split.getY() - 1);
		startIndex = 0;
		try {
			spriteAnimation = new SpriteAnimation(layout.getTexturePart(), layout.getPos(), layout.getSize(), Vector2.E, 0, controlPoint, split, 0, uvOption);
			SetSprite(spriteAnimation);
			SetPriority(layout.getPri());
			// Unlike the layout-only constructors, this one always starts the animation looping.
			spriteAnimation.Start(startIndex, imageNum, true, interval);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
	
	public void Pause() {
		spriteAnimation.Stop();
	}

	public void Start() {
		spriteAnimation.Start(startIndex, imageNum, true, interval);
	}

	public void Start(boolean isLoop) {
		spriteAnimation.Start(startIndex, imageNum, isLoop, interval);
	}

	public boolean isAnimation() {
		return spriteAnimation.GetIsAnimation();
	}

	public void setOnFinish(Action.A0 action) {
		spriteAnimation.setOnFinish(action);
	}
}
