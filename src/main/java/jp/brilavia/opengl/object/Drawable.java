/*
 * Supplies vertex data as a FloatBuffer plus the VBO usage value.
 */
package jp.brilavia.opengl.object;

import java.nio.FloatBuffer;

public interface Drawable {
	public FloatBuffer CreateVertex();
	public int getVBOUsage();
}
