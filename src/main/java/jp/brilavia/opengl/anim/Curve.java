/*
 * Moves a position along a cubic Hermite curve from deptPos to destPos, with deptVec and destVec
 * as the tangents at the two ends. GetPos evaluates the curve at the eased progress and returns a
 * new vector on each call.
 */
package jp.brilavia.opengl.anim;

import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Vector2;

public class Curve extends Animation {

	private final Vector2 deptPos;
	private final Vector2 destVec;
	private final Vector2 deptVec;
	private final Vector2 destPos;

	public Curve(Vector2 deptPos, Vector2 deptVec, Vector2 destPos, Vector2 destVec, int frames) {
		super(frames,AnimationPos);

		this.deptPos = deptPos;
		this.destPos = destPos;
		this.deptVec = deptVec;
		this.destVec = destVec;
	}

	@Override
	public Vector2 GetPos() {
		// Hermite curve from start/end positions and tangent vectors
		float pro = GetProgress();
		float[] s = new float[] { pro * pro * pro, pro * pro, pro };
		// These are the coefficients of t^3, t^2 and t for x, and the constant term is deptPos.
		// With deptPos 0, destPos 10 and zero tangents they are -20, 30 and 0, so progress 0.5
		// gives -2.5 + 7.5 = 5.
		float[] ts = new float[] { 2 * deptPos.getX() + deptVec.getX() - 2 * destPos.getX() + destVec.getX(),
				-3 * deptPos.getX() - 2 * deptVec.getX() + 3 * destPos.getX() - destVec.getX(), deptVec.getX() };

		float x = ts[0] * s[0] + ts[1] * s[1] + ts[2] * s[2] + deptPos.getX();

		// The same coefficients, for y.
		ts = new float[] { 2 * deptPos.getY() + deptVec.getY() - 2 * destPos.getY() + destVec.getY(),
				-3 * deptPos.getY() - 2 * deptVec.getY() + 3 * destPos.getY() - destVec.getY(), deptVec.getY() };

		float y = ts[0] * s[0] + ts[1] * s[1] + ts[2] * s[2] + deptPos.getY();

		float[] xs = new float[10];
		float[] ys = new float[10];

		for (int i = 0; i < 10; i++) {
			pro = (i + 1) * 0.1f;

			s = new float[] { pro * pro * pro, pro * pro, pro };
			ts = new float[] { 2 * deptPos.getX() + deptVec.getX() - 2 * destPos.getX() + destVec.getX(),
					-3 * deptPos.getX() - 2 * deptVec.getX() + 3 * destPos.getX() - destVec.getX(), deptVec.getX() };
			xs[i] = ts[0] * s[0] + ts[1] * s[1] + ts[2] * s[2] + deptPos.getX();
			ts = new float[] { 2 * deptPos.getY() + deptVec.getY() - 2 * destPos.getY() + destVec.getY(),
					-3 * deptPos.getY() - 2 * deptVec.getY() + 3 * destPos.getY() - destVec.getY(), deptVec.getY() };

			ys[i] = ts[0] * s[0] + ts[1] * s[1] + ts[2] * s[2] + deptPos.getY();
		}
		return new ReadOnlyVector2(x, y);
	}
}
