/*
 * Endless animation that walks a Chara across a rectangle. While the character's motion is Walk,
 * each call moves the position by velocity times the frames elapsed since the last call. At an
 * edge of the p1..p2 rectangle, inset by half the character's size, the position is clamped and
 * that velocity component is reversed. GetScale mirrors the sprite according to the horizontal
 * direction.
 */
package jp.brilavia.toarupuz.common;

import java.util.Collection;

import jp.brilavia.core.Action;
import jp.brilavia.core.ArrayUtil;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.object.Object2D;

public class Wander extends Animation {
	private static final Vector2 straight = new Vector2(1f, 1f);
	private static final Vector2 reverse = new Vector2(-1f, 1f);

	private final Vector2 p0;
	private final Vector2 p1;
	private final Vector2 p2;
	private final Vector2 v;
	private final ArrayUtil<Object2D> obstructs;
	private final Vector2 size;
	private Chara target;
	private long prevUpdate;

	public Wander(Chara chara, Vector2 v0, Collection<Object2D> obstructs, Vector2 vertex1, Vector2 vertex2) {
		super(1, 3);

		target = chara;
		this.p0 = new Vector2(chara.getOrgPos());
		this.v = new Vector2(v0);
		this.size = new Vector2(chara.GetSize());
		this.obstructs = new ArrayUtil<Object2D>(obstructs);
		this.p1 = new Vector2(vertex1);
		this.p2 = new Vector2(vertex2);
		this.prevUpdate = App.updateThread.GetFrameCount();
	}
	@Override
	public boolean IsFinished() {
		return false;
	}
	@Override
	public Vector2 GetPos() {
		// The frame clock advances even when the character is not walking, so a return to walking
		// does not cause a jump.
		final long cur = App.updateThread.GetFrameCount();
		final long interval = cur - prevUpdate;
		prevUpdate = cur;
		if (target.getMotion() != Chara.Motion.Walk) {
			return p0;
		}
		// For example, a velocity of (2, 0) after 3 frames moves the character 6 units right; the
		// clamping checks below may then adjust pos before it is stored.
		Vector2 pos = new Vector2(v).Multiply(interval).Add(p0);
		// 障害物衝突検出
		if (isObstructedX(pos)) {
			v.x = -v.x;
		}
		if (isObstructedY(pos)) {
			v.y = -v.y;
		}
		p0.Set(pos);
		return new Vector2(p0);
	}
	@Override
	public Vector2 GetScale() {
		// Moving left uses scale (1, 1); moving right or standing still uses (-1, 1).
		return v.x < 0 ? straight : reverse;
	}
	/**
	 * 指定の座標が障害物と接触しているかどうか判定(Y)
	 * @param next 次回の座標
	 * @return 接触しているかどうか
	 */
	private boolean isObstructedY(Vector2 next) {
		// Clamps only when moving toward an edge; a position past an edge while already moving
		// away is left unchanged.
		if (next.y < (p1.y + size.y / 2) && v.y < 0) {
			next.y = p1.y + size.y / 2;
		} else if ((p2.y - size.y / 2) < next.y && v.y > 0) {
			next.y = p2.y - size.y / 2;
		} else {
			return obstructs.Any(new Action.F1<Boolean, Object2D>() {
				public Boolean Exec(Object2D obj) {
					
					return false;
				}
			});
		}
		return true;
	}
	/**
	 * 指定の座標が障害物と接触しているかどうか判定(X)
	 * @param next 次回の座標
	 * @return 接触しているかどうか
	 */
	private boolean isObstructedX(Vector2 next) {
		if (next.x < (p1.x + size.x / 2) && v.x < 0) {
			next.x = p1.x + size.x / 2;
		} else if ((p2.x - size.x / 2) < next.x && v.x > 0) {
			next.x = p2.x - size.x / 2;
		} else {
			return obstructs.Any(new Action.F1<Boolean, Object2D>() {
				public Boolean Exec(Object2D obj) {

					return false;
				}
			});
		}
		return true;
	}
}
