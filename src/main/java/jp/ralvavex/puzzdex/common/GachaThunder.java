/*
 * Thunder variant for the gacha effect that renders additively and may mirror itself horizontally
 * after each update.
 */
package jp.ralvavex.puzzdex.common;

import java.util.Random;

import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Vector2;

/**
 * ガシャ演出用の雷
 */
public class GachaThunder extends Thunder {

	private final Random random = new Random();

	public GachaThunder(LayoutManager.Layout layout, boolean divideTop) {
		super(layout, divideTop);
		SetRenderModeAdditional(true);//加算
	}


	@Override
	public void Update() {

		super.Update();

		//左右反転
		final int k = random.nextInt(6);
		final Vector2 scale = (k == 0)
			? this.GetScale()//そのまま
			: new ReadOnlyVector2(-this.GetScale().getX(), this.GetScale().getY());//左右反転

		this.SetScale(scale);
	}
}
