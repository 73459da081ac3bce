/*
 * Draws a layout texture as a plain sprite and scrolls it diagonally by moving its UV offset a
 * little on each Update, wrapping the offset back to zero.
 */
package jp.brilavia.opengl.object;

import java.io.FileNotFoundException;

import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.model.TexturePart;

public class BGScroll extends Object2D
{
	private MutableVector2 shift;
	/**
	 * コンストラクタ
	 */
	public BGScroll(LayoutManager.Layout layout, int pri) throws FileNotFoundException
	{
		super(true);
		// メンバ変数の初期化
		shift = new MutableVector2(0, 0);

		// 描画
		TexturePart texturePart = layout.getTexturePart();
		SetSprite(new SpriteNormal(texturePart, false, layout.getPos(), layout.getSize()));
		SetPriority(layout.getPri());
	}

	@Override
	public void Update()
	{
		super.Update();

		/*-----------------------------------------------------------------------------
			画面スクロール
		-----------------------------------------------------------------------------*/
		shift.x -= 0.0005f;
		shift.y -= 0.0005f;

		// After about 2000 updates the x offset passes -1, one full texture width. Both offsets
		// then reset together, so x and y stay in step.
		if (shift.x < -1)
		{
			shift.x = shift.y = 0;
		}
		GetSprite().SetUVShift(shift);
	}
}
