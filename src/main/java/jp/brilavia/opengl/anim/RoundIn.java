/*
 * Moves a position along a half circle from dept to dest, two points that must share an x
 * coordinate.
 */
package jp.brilavia.opengl.anim;

import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.Vector2;

public class RoundIn extends Animation {

	private final MutableVector2 center;
	private final float r;

	public RoundIn(Vector2 dept, Vector2 dest, int frames) {
		super(frames,AnimationPos);
		Vector2 dis = new MutableVector2(dept).Subtract(dest);
		assert (dis.getX() == 0);
		center = new MutableVector2(dept);
		// With dept (0,10) and dest (0,0), r is 5 and the center is (0,5).
		r = dis.getY() / 2f;
		center.y -= r;
	}

	@Override
	public Vector2 GetPos() {
		final float progress = GetProgress();
		// The angle runs from pi/2 to -pi/2, so progress 0.5 gives angle 0, placing the point at
		// (5,5) in that example.
		float deg = (float) ((0.5f - 1f * progress) * Math.PI);
		return new MutableVector2(r * (float) Math.cos(deg), r * (float) Math.sin(deg)).Add(center);
	}
}
