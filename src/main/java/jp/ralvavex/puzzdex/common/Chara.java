package jp.ralvavex.puzzdex.common;

import java.io.FileNotFoundException;

import jp.ralvavex.puzzdex.model.CharaInfo;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.SpriteAnimation;
import jp.brilavia.opengl.object.Static2DObject;

/**
 * キャラクタオブジェクト。
 * One character sprite (getCharaObject) inside a group, playing motions cut from a character sheet
 * of 20 cells in one row. The group sits at its home position (orgPos); subclasses add their own
 * parts (shadow, HP bar, effects) around it.
 */
public class Chara extends Object2DGroup {

	/**
	 * Motions and their cells on the sheet. Looping motions play until another one is set; the
	 * others play once, go back to the last looping motion and then run their onFinish. Skill and
	 * SkillDamage take their cells from the second sheet once setSprite2 has set one.
	 */
	public static enum Motion {
		Wait(true, false, new int[] { 0, 1, 2 }, new int[] { 10, 10, 10 }),
		Wait2(true, false, new int[] { 14, 15 }, new int[] { 15, 15 }),
		Walk(true, false, new int[] { 3, 4 }, new int[] { 8, 8 }),
		Clear(true, false, new int[] { 11, 12, 13 }, new int[] { 10, 10, 10 }),
		Attack(false, false, new int[] { 5, 6, 7 }, new int[] { 5, 6, 7 }),
		Skill(false, true, new int[] { 8, 9, 10 }, new int[] { 8, 8, 16 }),
		Damage(false, false, new int[] { 16, 17 }, new int[] { 5, 10 }),
		SkillDamage(false, true, new int[] { 16, 17, 16, 17 }, new int[] { 5, 10, 5, 10 }),
		Drag(false, false, new int[] { 18, 19 }, new int[] { 8, 8 });

		private final boolean loop;
		private final boolean sprite2;
		private final int[] frames;
		private final int[] lengths;

		private Motion(boolean loop, boolean sprite2, int[] frames, int[] lengths) {
			this.loop = loop;
			this.sprite2 = sprite2;
			this.frames = frames;
			this.lengths = lengths;
		}
	}

	/** キャラクタシートの分割数 (20 cells in one row) */
	private static final Vector2 SPLIT = new ReadOnlyVector2(20, 1);

	/** 定位置 */
	protected Vector2 orgPos;

	/** Called with the touch position when the character is touched; null lets the touch pass. */
	public Action.A1<Vector2> OnTouch;

	private final boolean center;
	private final Static2DObject charaObject;
	private SpriteAnimation sprite1;
	private SpriteAnimation sprite2;
	private CharaInfo charaInfo;
	private Motion motion;
	private Motion loopMotion = Motion.Wait;

	/**
	 * @param pos 位置 (home position)
	 * @param size サイズ
	 * @param texture キャラクタシート
	 * @param center true: the sprite is centred on pos, false: pos is its top left
	 */
	public Chara(Vector2 pos, Vector2 size, TexturePart texture, boolean center) {
		super(true);
		this.size.Set(size);
		this.center = center;
		orgPos = new ReadOnlyVector2(pos);
		SetPos(orgPos);
		sprite1 = createSprite(texture);
		charaObject = new Static2DObject(sprite1);
		Add(charaObject);
		setMotion(Motion.Wait, null);
	}

	/**
	 * Position, size, sheet, alignment and priority come from the layout; the character fades in.
	 */
	public Chara(LayoutManager.Layout layout) throws FileNotFoundException {
		this(layout.getPos(), layout.getSize(), layout.getTexturePart(), layout.isCenter());
		SetPriority(layout.getPri());
		setInAnimation(InAnimation.FadeIn);
	}

	private SpriteAnimation createSprite(TexturePart texture) {
		return new SpriteAnimation(texture, Vector2.Zero, size, Vector2.E, 0, center, SPLIT, 0);
	}

	/**
	 * Sets the character and takes its sheet from the named texture. A null info keeps the
	 * current sheet.
	 */
	public void setCharaInfo(CharaInfo info, String charaTextureName) throws FileNotFoundException {
		charaInfo = info;
		if (info != null) {
			sprite1 = createSprite(info.getCharaTexturePart(charaTextureName));
			sprite2 = null;
			setMotion(loopMotion, null);
		}
	}

	public CharaInfo getCharaInfo() {
		return charaInfo;
	}

	/**
	 * Takes the second sheet (chara2 part of the named texture) of the current character.
	 */
	public void setSprite2(String textureName) throws FileNotFoundException {
		if (charaInfo != null) {
			sprite2 = createSprite(charaInfo.getChara2TexturePart(textureName));
			setMotion(loopMotion, null);
		}
	}

	public Object2D getCharaObject() {
		return charaObject;
	}

	public Vector2 getOrgPos() {
		return orgPos;
	}

	public Motion getMotion() {
		return motion;
	}

	/**
	 * @param motion モーション
	 * @param onFinish run when a one-shot motion ends (after the looping motion is back); a
	 * looping motion runs it at once. May be null.
	 */
	public void setMotion(final Motion motion, final Action.A0 onFinish) {
		this.motion = motion;
		final SpriteAnimation sprite = (motion.sprite2 && sprite2 != null) ? sprite2 : sprite1;
		charaObject.SetSprite(sprite);
		sprite.SetAnimationFrame(motion.frames[0]);
		if (motion.loop) {
			loopMotion = motion;
			sprite.setOnFinish(null);
			sprite.Start(motion.frames, motion.lengths, true);
			if (onFinish != null) {
				onFinish.Exec();
			}
		} else {
			sprite.setOnFinish(new Action.A0() {
				@Override
				public void Exec() {
					setMotion(loopMotion, null);
					if (onFinish != null) {
						onFinish.Exec();
					}
				}
			});
			sprite.Start(motion.frames, motion.lengths, false);
		}
	}

	@Override
	public boolean Touch(Vector2 pos) {
		if (OnTouch != null) {
			OnTouch.Exec(pos);
			return true;
		}
		return super.Touch(pos);
	}
}
