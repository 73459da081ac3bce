/*
 * Pulses alpha as 1 + amp * sin(2 pi progress) on a loop, so amp 0.2 swings between 0.8 and 1.2
 * once per length.
 */
package jp.brilavia.opengl.anim;

public class LoopFade extends Animation {

	private final float amp;

	public LoopFade(long frames, float amp) {
		super(frames, Animation.AnimationAlpha);
		this.amp = amp;
		setLoop(true);
	}

	@Override
	public float GetAlpha() {
		double rad = 2 * Math.PI * GetProgress();
		float alpha = 1 + amp * (float) Math.sin(rad);

		return alpha;
	}

}
