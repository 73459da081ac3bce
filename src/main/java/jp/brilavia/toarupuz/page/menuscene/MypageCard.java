/*
 * Card sprite for my page, centred on its layout entry and given a random tilt and a random phase.
 * Touch sets shiftY to 100, and each Update multiplies it by 0.99 so it decays; Tap lets the event
 * pass on.
 */
package jp.brilavia.toarupuz.page.menuscene;

import java.util.Random;

import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.TouchListener;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.SpriteNormal;

/**
 * カードオブジェクトクラス
 *
 */
public class MypageCard extends Object2D implements TouchListener {
	/** 振り幅 */
	private float shiftY = 0;
	private static final float SHIFT_KICK = 10.0f;
	private static final double PI2 = Math.PI * 2;
	private static final double MAX_ROTATION = 0.06981317216036778;
	private static final float SHIFT_DAMPING = 0.99f;
	private final float phase;

	/**
	 * コンストラクタ
	 * @param layout
	 */
	public MypageCard(LayoutManager.Layout layout) {
		super(true);

		final TexturePart part = layout.getTexturePart();
		// The sprite is placed by its centre: position (10, 20) with size (100, 60) gives centre
		// (60, 50).
		final Vector2 center = layout.getPos().Add(layout.getSize().Divide(2));
		final SpriteNormal sp = new SpriteNormal(part, true, center, layout.getSize());

		SetSprite(sp);
		SetPriority(layout.getPri());

		final Random rand = new Random();
		final double r = rand.nextFloat() - 0.5;
		// r lies in -0.5 to 0.5, so the angle stays within ±π/6 radians, about ±30 degrees.
		SetRot((float) (Math.PI * r / 3));

		// カードごとの位相の違いを出す。
		phase = (float) (PI2 * rand.nextFloat());
	}

	/**
	 * 更新処理
	 */
	@Override
	public void Update() {
		super.Update();

		// After a touch, 100 falls to about 36.6 after 100 updates (0.99^100 ≈ 0.366).
		shiftY *= SHIFT_DAMPING;
	}

	/**
	 * 描画処理
	 * @param renderer 描画用レンダラ
	 */
	@Override
	public void Draw(GLRenderer renderer) {
		super.Draw(renderer);
	}

	/**
	 * タッチ時の処理(true:カスケードの停止)
	 * @param pos 座標
	 * @return true カスケードの停止
	 */
	public boolean Touch(Vector2 pos) {
		// SHIFT_KICK times 10 gives 100; returning true stops the touch cascade.
		shiftY = SHIFT_KICK * 10;
		return true;
	}

	/**
	 * タップ時の処理(true:カスケードの停止)
	 * @param pos 座標
	 * @return true カスケードの停止
	 */
	public boolean Tap(Vector2 pos) {
		// Returns false, so the tap cascade is not stopped here.
		return false;
	}
}
