/*
 * Pulses a uniform scale as 1 + amp * sin(2 pi progress), repeating every length. Looping progress
 * is not eased, so the wave stays a plain sine.
 */
package jp.brilavia.opengl.anim;

import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Vector2;

public class LoopScale extends Animation {

	private final float amp;

	public LoopScale(long frames, float amp) {
		super(frames,Animation.AnimationScale);
		this.amp = amp;
		setLoop(true);
	}

	@Override
	public Vector2 GetScale() {
		double rad = 2 * Math.PI * GetProgress();
		float distance = 1 + amp * (float) Math.sin(rad);

		return new ReadOnlyVector2(distance, distance);
	}

}
