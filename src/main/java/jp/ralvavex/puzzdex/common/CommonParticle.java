package jp.ralvavex.puzzdex.common;

import java.util.Random;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.FadeAlpha;
import jp.brilavia.opengl.anim.Move;
import jp.brilavia.opengl.object.Static2DObject;

/**
 * Additive particle sprite from a layout, kept in a pool and reused. startRadiate flies it out of
 * a burst, start lets it rise from the layout position; either way it fades out and then hides.
 */
public class CommonParticle extends Static2DObject {
	private static final int RADIATE_FRAMES = 30;
	private static final int RISE_FRAMES = 60;

	private final Vector2 layoutPos;
	private final Random random = new Random();

	/** Hides the particle once its animation ends. */
	private final Action.A0 onFinish = new Action.A0() {
		@Override
		public void Exec() {
			SetActive(false);
		}
	};

	/**
	 * @param layout 配置情報 (texture, size and the start position of start())
	 * @param bCenter 中心指定
	 */
	public CommonParticle(LayoutManager.Layout layout, boolean bCenter) {
		super(layout, bCenter);
		layoutPos = layout.getPos();
		SetRenderModeAdditional(true);
	}

	/**
	 * from から to へ飛ばしながら消す
	 */
	public void startRadiate(Vector2 from, Vector2 to) {
		play(from, Animation.Merge(new Move(from, to, RADIATE_FRAMES).setEase(Animation.EASING.EASE_OUT),
				new FadeAlpha(1f, 0f, RADIATE_FRAMES)));
	}

	/**
	 * Rises 200 to 399 px from a point up to 160 px left or right of the layout position, fading
	 * in and out.
	 */
	public void start() {
		Vector2 from = new ReadOnlyVector2(layoutPos.getX() + random.nextInt(321) - 160, layoutPos.getY());
		Vector2 to = new ReadOnlyVector2(from.getX() + random.nextInt(81) - 40, from.getY() - 200 - random.nextInt(200));
		play(from, Animation.Merge(new Move(from, to, RISE_FRAMES),
				Animation.Join(new FadeAlpha(0f, 1f, RISE_FRAMES / 4), new FadeAlpha(1f, 0f, RISE_FRAMES * 3 / 4))));
	}

	private void play(Vector2 from, Animation anim) {
		SetPos(from);
		SetActive(true);
		anim.setOnFinish(onFinish);
		SetAnimation(anim);
	}

	/**
	 * 停止して隠す
	 */
	public void reset() {
		SetAnimation(null);
		SetActive(false);
	}

	/**
	 * @return true while no animation is running
	 */
	public boolean IsStoped() {
		return !IsAnimation();
	}
}
