/*
 * Caches one OpenGL vertex buffer per Drawable, built on first request from the drawable's vertex
 * data and reused afterwards. Get, Rebuild and Release assert that they run on the GL thread.
 */
package jp.brilavia.opengl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.HashMap;

import jp.brilavia.opengl.object.Drawable;

public class VBOManager {

	public final HashMap<Drawable, Integer> vbos = new HashMap<Drawable, Integer>();

	/**
	 * Forgets the buffer ids without calling glDeleteBuffers on them.
	 */
	public void Clear() {
		vbos.clear();
	}

	public int Get(Drawable sprite) {
		assert (GLRenderer.CheckThread());

		Integer val = vbos.get(sprite);
		if (val == null) {
			return Rebuild(sprite);
		}
		return val;
	}

	public void Release() {
		assert (GLRenderer.CheckThread());

		int[] arr = new int[vbos.size()];
		int ptr = 0;
		for (Integer vbo : vbos.values()) {
			arr[ptr++] = vbo;
		}

		GLES20.glDeleteBuffers(arr.length, arr, 0);
		vbos.clear();
	}

	public int Rebuild(Drawable sprite) {
		assert (GLRenderer.CheckThread());

		if (vbos.containsKey(sprite)) {
			int old = vbos.get(sprite);
			// The old buffer is deleted before a new id replaces it in the map.
			GLES20.glDeleteBuffers(1, new int[] { old }, 0);
		}

		final FloatBuffer verticesTexCoords = sprite.CreateVertex();

		final int[] bufferIds = new int[1];
		GLES20.glGenBuffers(1, bufferIds, 0);
		final int bufferId = bufferIds[0];

		// float 1要素 = 4バイト
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
		final int usage = sprite.getVBOUsage();
		// The size is in bytes, so 16 floats give 64 bytes. The buffer stays bound to
		// GL_ARRAY_BUFFER after return.
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, verticesTexCoords.limit()
				* 4, verticesTexCoords, usage);

		assert (GLRenderer.CheckGLError());

		vbos.put(sprite, bufferId);
		return bufferId;
	}
}
