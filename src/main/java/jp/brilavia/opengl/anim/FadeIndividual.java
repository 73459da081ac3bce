/*
 * Interpolates each of the first three color components from dept to dest by progress and returns
 * them with alpha 1.
 */
package jp.brilavia.opengl.anim;

public class FadeIndividual extends Animation {

	private final float[] dept;
	private final float[] dest;
	private static final int NOM_COLOR = 3;

	public FadeIndividual(float[] dept, float[] dest, long frames) {
		super(frames, AnimationColor);
		this.dept = dept;
		this.dest = dest;
	}

	@Override
	public float[] GetColor() {
		float progress = GetProgress();
		float[] temp = new float[NOM_COLOR];
		// Both arrays need at least three elements; any beyond the third are ignored.
		for (int i = 0; i < NOM_COLOR; i++) {
			temp[i] = dept[i] + (dest[i] - dept[i]) * progress;
		}

		return new float[] { temp[0], temp[1], temp[2], 1 };
	}
}
