/*
 * Moves a character around a rectangular range as an animation that never finishes. Each position
 * query advances a stored position by velocity times the frames elapsed, bounces off the range
 * edges, and occasionally switches the character into its skill motion. Movement happens only
 * while the motion is Walk. The scale faces the sprite along its horizontal travel and enlarges it
 * as y grows.
 */
package jp.ralvavex.puzzdex.common;

import java.util.Collection;
import java.util.Random;

import jp.brilavia.core.Action;
import jp.brilavia.core.ArrayUtil;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.object.Object2D;

public class Wander extends Animation {
	public Wander(Chara target, Vector2 v0, Collection<Object2D> obstructs, Vector2 rangeMin, Vector2 rangeMax) {
		super(1, 3);
		this.target = target;
		pos.Set(target.GetPos());
		this.velocity.Set(v0);
		this.size = target.GetSize();
		this.obstructs = new ArrayUtil<Object2D>(obstructs);
		this.rangeMin = rangeMin;
		this.rangeMax = rangeMax;
		prevUpdate = App.updateThread.GetFrameCount();
	}

	@Override
	public boolean IsFinished() {
		return false;
	}

	private Chara target;
	private final MutableVector2 pos = new MutableVector2();
	private final MutableVector2 velocity = new MutableVector2();
	private final Vector2 size;
	private final ArrayUtil<Object2D> obstructs;
	private final Vector2 rangeMin;
	private final Vector2 rangeMax;
	private long prevUpdate;

	@Override
	public Vector2 GetPos() {
		long cur = App.updateThread.GetFrameCount();
		long interval = cur - prevUpdate;
		if (interval < 0) {
			interval = 0;
		}
		// Updated even while waiting, so frames spent outside Walk are not added to the next step.
		prevUpdate = cur;

		if (target.getMotion() != Chara.Motion.Walk) {
			// 移動待ちの場合
			return pos;
		}
		// 次のフレームでの座標を取得
		MutableVector2 nextP = new MutableVector2(velocity)
				.Multiply(interval)
				.Add(pos);
		// X is checked before Y; either check may clamp nextP in place before pos takes it.
		if (isObstructedX(nextP)) {
			velocity.x = -velocity.x;
		}
		if (isObstructedY(nextP)) {
			velocity.y = -velocity.y;
		}
		pos.Set(nextP);

		// スキルフラグをたまに立てる
		int valu = new Random().nextInt(100);

		// A roll of 0 out of 0 to 99 gives about a 1% chance per walking call; the skill motion's
		// finish callback sets the character back to Walk.
		if (valu == 0) {
			target.setMotion(Chara.Motion.Skill, new Action.A0() {
				@Override
				public void Exec() {
					target.setMotion(Chara.Motion.Walk, null);
				}
			});
		}

		return pos;
	}

	@Override
	public Vector2 GetScale() {
		// Uses the mirrored (-1, 1) base when moving left and (1, 1) otherwise, multiplied by (y -
		// 300) / 500 + 0.4; for example y = 550 gives 0.9 and y = 300 gives 0.4.
		return (velocity.x < 0)
				? new MutableVector2(straight).Multiply((float) ((pos.y - 300.0f) / 500.0f + 0.4))
				: new MutableVector2(reverse).Multiply((float) ((pos.y - 300.0f) / 500.0f + 0.4));
	}

	private boolean isObstructedY(MutableVector2 nextP) {
		if ((nextP.y < rangeMin.getY() + size.getY() / 2) && (velocity.y < 0)) {
			nextP.y = rangeMin.getY() + size.getY() / 2;
		} else if ((rangeMax.getY() - size.getY() / 2 < nextP.y) && (velocity.y > 0)) {
			nextP.y = rangeMax.getY() - size.getY() / 2;
		} else {
			return obstructs.Any(new Action.F1<Boolean, Object2D>() {
				@Override
				public Boolean Exec(Object2D obj) {
					return false;
				}
			});
		}
		return true;
	}

	private boolean isObstructedX(MutableVector2 nextP) {
		// Edges are inset by half the size: with rangeMin.x = 0 and size.x = 40, a leftward
		// nextP.x of 15 becomes 20, and the true result makes GetPos reverse velocity.x. The
		// velocity-sign test keeps a sprite that is already heading back from being flipped again.
		if ((nextP.x < rangeMin.getX() + size.getX() / 2) && (velocity.x < 0)) {
			nextP.x = rangeMin.getX() + size.getX() / 2;
		} else if ((rangeMax.getX() - size.getX() / 2 < nextP.x) && (velocity.x > 0)) {
			nextP.x = rangeMax.getX() - size.getX() / 2;
		} else {
			return obstructs.Any(new Action.F1<Boolean, Object2D>() {
				@Override
				public Boolean Exec(Object2D obj) {
					return false;
				}
			});
		}
		return true;
	}

	private static final Vector2 straight = new ReadOnlyVector2(-1.0f, 1.0f);
	private static final Vector2 reverse = new ReadOnlyVector2(1.0f, 1.0f);
}
