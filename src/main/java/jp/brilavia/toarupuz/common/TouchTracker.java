/*
 * Touch feedback sprite. On each touch or tap it jumps to the touch point and replays a merged
 * scale-and-fade animation. It starts invisible and hides again when the animation ends.
 */
package jp.brilavia.toarupuz.common;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.Const;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TouchListener;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.FadeAlpha;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.object.SpriteNormal;
import jp.brilavia.opengl.object.Static2DObject;

/**
 * タッチリスナ
 */
public class TouchTracker extends Static2DObject implements TouchListener {

	/**
	 * コンストラクタ
	 */
	public TouchTracker() {
		super(new SpriteNormal(TextureManager.getInstance().getTexturePart("splash_set", "tap1"), true, Const.SCREEN_CENTER, new Vector2(100, 100)));

		// After the animation ends, alpha and scale are set to 0 so nothing stays on screen.
		setOnFinishAnimation(new Action.A0() {
			@Override
			public void Exec() {
				SetColorAlpha(0);
				SetScale(0);
			}
		});

		SetPriority(99);
		SetColorAlpha(0);
		SetRenderModeAdditional(true);
	}

	@Override
	public boolean Touch(Vector2 touchPos) {
		SetPos(touchPos);
		SetAnimation(animation);

		// Touch and Tap both return false after replaying the effect.
		return false;
	}

	@Override
	public boolean Tap(Vector2 touchPos) {
		SetPos(touchPos);
		SetAnimation(animation);

		return false;
	}

	/**
	 * The same animation instance is reused for every touch, so a new touch restarts it.
	 */
	private final Animation animation = Animation.Merge(
		new Scale(1, 3, 10),
		new FadeAlpha(1, 0, 10)
	);
}
