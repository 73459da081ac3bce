/*
 * Builds a my-page character from card info and puts a shadow sprite under it. When tapped while
 * idle, the character starts wandering. Every frame its draw priority is set from its vertical
 * position.
 */
package jp.ralvavex.puzzdex.page.menuscene;

import java.io.FileNotFoundException;
import java.util.Arrays;

import jp.ralvavex.puzzdex.common.Chara;
import jp.ralvavex.puzzdex.common.Wander;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Static2DObject;

/**
 * マイページのキャラクタオブジェクト
 */
public class MypageChara extends Chara {

	/** タッチした回数 */
	private int tapped;

	/**
	 * @param pos 位置
	 * @param size サイズ
	 * @param ci カード情報
	 * @throws FileNotFoundException 呼び出し元へ返す
	 */
	public MypageChara(Vector2 pos, Vector2 size, CardInfo ci) throws FileNotFoundException {
		super(pos, size, ci.getCharaTexturePart("chara"), true);
		setCharaInfo(ci, "chara");
		// The character gets priority 1 and the shadow gets -1, so within this object the shadow
		// sorts below the character.
		getCharaObject().SetPriority(1);

		TexturePart tpart;
		tpart = TextureManager.getInstance().getTexturePart("menu",
				"menu/mypage/bg_shadow.png");
		Static2DObject bg = new Static2DObject(true,
				new ReadOnlyVector2(0, 110),
				new ReadOnlyVector2(98, 27),
				tpart);
		bg.SetPriority(-1);
		Add(bg);
	}

	@Override
	public boolean Tap(Vector2 pos) {
		// The tap count goes up on every tap, even when the motion does not change.
		tapped++;
		// Only a waiting character switches to walking and gets a new wander animation. Taps while
		// it walks go straight on to the base tap handling.
		if (getMotion() == Motion.Wait) {
			setMotion(Motion.Walk, null);
			// The wander step is (3, 1.5) with an empty object list, inside the area given by
			// corners (0, 300) and (640, 700).
			SetAnimation(new Wander(this, new ReadOnlyVector2(3, 1.5f),
					Arrays.<Object2D>asList(),
					new ReadOnlyVector2(000, 300),
					new ReadOnlyVector2(640, 700)));
		}
		return super.Tap(pos);
	}

	@Override
	public void Update() {
		Vector2 pos = GetPos();
		// Priority follows the y coordinate, so a character at y 500 sorts after one at y 320.
		SetPriority((int)pos.getY());
		super.Update();
	}
}
