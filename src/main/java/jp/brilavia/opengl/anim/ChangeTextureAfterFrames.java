/*
 * Returns the dept texture while progress is below 1 and the dest texture from then on, driving
 * only the texture channel.
 */
package jp.brilavia.opengl.anim;

import jp.brilavia.opengl.model.TexturePart;

public class ChangeTextureAfterFrames extends Animation {

	private TexturePart dept;
	private TexturePart dest;

	public ChangeTextureAfterFrames(TexturePart dept, TexturePart dest , long frames) {
		super(frames, AnimationTexture);
		this.dept = dept;
		this.dest = dest;
	}

	@Override
	public TexturePart GetTexture() {
		float progress = GetProgress();
		return progress < 1 ? dept : dest;
	}
}
