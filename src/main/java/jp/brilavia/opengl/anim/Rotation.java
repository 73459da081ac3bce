/*
 * Interpolates a rotation value from dept to dest by eased progress, e.g. 0 to 90 at progress 0.5
 * gives 45.
 */
package jp.brilavia.opengl.anim;

public class Rotation extends Animation {

	private final float dept;
	private final float dest;

	public Rotation(float dept, float dest, long frames) {
		super(frames,AnimationRot);
		this.dept = dept;
		this.dest = dest;
	}

	@Override
	public float GetRot() {
		float progress = GetProgress();
		float a = dept + progress * (dest - dept);
		return a;
	}

}
