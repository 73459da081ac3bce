/*
 * Moves a position by adding, on each GetPos read, a step scaled by eased progress onto a stored
 * position. The step is the Diff of dept and dest divided by the frame count. Each axis is then
 * clamped at dest on the side where dest lies relative to dept.
 */
package jp.brilavia.opengl.anim;

import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.Vector2;

public class Acceleration extends Animation {

	private final MutableVector2 pos = new MutableVector2();
	private final Vector2 accelRate;
	private final Vector2 dest;
	private final Vector2 dept;

	public Acceleration(Vector2 dept, Vector2 dest, int frames) {
		super(frames,AnimationPos);

		this.dest = dest;
		this.dept = dept;
		pos.Set(dept);
		accelRate = dept.Diff(dest).Divide(frames);
	}

	@Override
	public Vector2 GetPos() {
		float progress = GetProgress();
		// Because pos keeps its value between reads, the result depends on how often GetPos is
		// called, not only on elapsed time.
		pos.Add(new MutableVector2(accelRate).Multiply(progress));
		if (dest.getX() - dept.getX() > 0) {
			if (pos.x > dest.getX()) {
				pos.x = dest.getX();
			}
		}
		else if (pos.x < dest.getX()) {
			pos.x = dest.getX();
		}

		if (dest.getY() - dept.getY() > 0) {
			if (pos.y > dest.getY()) {
				pos.y = dest.getY();
			}
		}
		else if (pos.y < dest.getY()) {
			pos.y = dest.getY();
		}
		return pos;
	}
}
