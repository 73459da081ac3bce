/*
 * Small my page character built from a card: the body uses the card's part of the chara texture,
 * and a shadow sprite from the menu texture is attached as a child.
 */
package jp.brilavia.toarupuz.page.menuscene;

import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.toarupuz.common.Chara;
import jp.brilavia.toarupuz.model.CardInfo;

/**
 *マイページキャラクタオブジェクトクラス
 *
 */
public class MypageChara extends Chara {

	/**
	 * コンストラクタ
	 * @param position ポジション
	 * @param size サイズ
	 * @param card カード情報
	 */
	public MypageChara(final Vector2 position, final Vector2 size, final CardInfo card) {
		super(position, size, card.getCharaTexturePart("chara"), true);
		setCharaInfo(card, "chara");

		final TexturePart shadow = TextureManager.getInstance().getTexturePart("menu", "menu/mypage/bg_shadow.png");
		// The shadow has a fixed offset (0, 100), size 98 by 27 and priority -1, whatever the
		// character's layout size.
		final Static2DObject obj = new Static2DObject(
				true, new Vector2(0, 100), new Vector2(98, 27), shadow);
		obj.SetPriority(-1);
		Add(obj);
	}
}
