/*
 * Drives no channel (flag 0) and only takes up time, e.g. as a pause between parts of a Join.
 */
package jp.brilavia.opengl.anim;

public class Sleep extends Animation {

	public Sleep(long frames) {
		super(frames,0);
	}

}
