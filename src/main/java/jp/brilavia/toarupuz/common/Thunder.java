/*
 * Flickers a sprite drawn with additive blending: each frame it is fully opaque with a one-in-six
 * chance and invisible otherwise.
 */
package jp.brilavia.toarupuz.common;

import java.util.Random;

import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.object.Static2DObject;

public class Thunder extends Static2DObject {

	private final Random random = new Random();

	/**
	 * コンストラクタ
	 * @param layout レイアウト
	 */
	public Thunder(LayoutManager.Layout layout) {
		super(layout);
		SetRenderModeAdditional(true);
	}

	/**
	 * フレーム更新
	 */
	@Override
	public void Update() {
		SetColorAlpha(random.nextInt(6) == 0 ? 1f: 0f);
	}
}
