/*
 * Interpolates alpha from dept to dest by eased progress, e.g. 1 to 0 at progress 0.25 gives 0.75.
 */
package jp.brilavia.opengl.anim;

import jp.brilavia.android.Log;

public class FadeAlpha extends Animation {

	private boolean test = false;
	private final float dept;
	private final float dest;

	public FadeAlpha(float dept, float dest, long frames) {
		super(frames, AnimationAlpha);
		this.dept = dept;
		this.dest = dest;
	}

	public FadeAlpha(float dept, float dest, long frames, boolean b) {
		super(frames, AnimationAlpha);
		this.dept = dept;
		this.dest = dest;
		this.test = b;
	}

	@Override
	public float GetAlpha() {
		float progress = GetProgress();
		float a = dept + progress * (dest - dept);
		// When the four-argument constructor was given true, every read writes a debug log line.
		if(test) Log.d("alpha---", "a");
		return a;
	}
}
