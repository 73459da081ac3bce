/*
 * Fades a gray color: red, green and blue move together from dept to dest while alpha stays 1.
 */
package jp.brilavia.opengl.anim;

public class Fade extends Animation {

	private final float dept;
	private final float dest;

	public Fade(float dept, float dest, long frames) {
		super(frames, AnimationColor);
		this.dept = dept;
		this.dest = dest;
	}

	@Override
	public float[] GetColor() {
		float progress = GetProgress();
		// From 0 to 1 at progress 0.5 this gives 0.5.
		float r = dept + (dest - dept) * progress;
		return new float[] { r, r, r, 1 };
	}
}
