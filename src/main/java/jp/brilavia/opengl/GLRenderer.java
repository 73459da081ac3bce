/*
 * Drives an Android GLSurfaceView: on surface creation it compiles eight shader programs from
 * assets, on surface change it sets the GL viewport from the activity's window metrics, and on
 * each frame it clears the screen, draws the background, hands drawing to the app State, then
 * draws the loading and splash objects. Each program has a slot index, and ChangeShader makes one
 * slot current and loads default attribute and uniform values for it. Every attribute and uniform
 * setter looks up its location through the current slot, so ChangeShader must have run before any
 * of them. Locations are cached per slot in attrs and unifs, and draw calls are counted per frame
 * for a smoothed log line.
 */
package jp.brilavia.opengl;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Build;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.brilavia.android.Log;
import jp.brilavia.core.EMA;
import jp.brilavia.core.IOUtil;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.object.DrawContext;
import jp.brilavia.opengl.object.Drawable;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Static2DObject;

public class GLRenderer implements GLSurfaceView.Renderer {
	/**
	 * Its frame count also sets how often draw calls are logged and is what GetFrameCount returns.
	 */
	private final FPSCounter fpsCounter = new FPSCounter("Draw");
	/**
	 * Fed with each frame's drawCalls total in onDrawFrame and read back for the periodic
	 * DrawCalls log.
	 */
	private final EMA drawCallCounter = new EMA(0.1f);
	private final VBOManager vboManager = new VBOManager();

	/**
	 * GLSurfaceView names its render thread with a "GLThread" prefix, so this tells whether GL
	 * calls are legal here; it is only called inside assert statements.
	 */
	public static boolean CheckThread() {
		return Thread.currentThread().getName().startsWith("GLThread");
	}

	public static boolean CheckGLError() {
		return CheckGLError("");
	}

	/**
	 * Throws instead of returning false, so the true result only exists to let it sit inside an
	 * assert.
	 */
	public static boolean CheckGLError(String msg) {
		if (!Thread.currentThread().getName().startsWith("GLThread"))
			throw new AssertionError("Not GLThread");

		return CheckGLErrorDirect(msg);
	}

	public static boolean CheckGLErrorDirect(String msg) {
		// glGetError reports and clears one pending error flag per call, so one call may leave
		// other flags set.
		final int err = GLES20.glGetError();
		if (err != GLES20.GL_NO_ERROR) {
			final String errStr = getErrorString(err);
			throw new AssertionError(String.format("GLError:%s=%x:%s", errStr, err, msg));
		}
		return true;
	}

	@SuppressLint("NewApi")
	private static String getErrorString(int err) {
		final String errStr;
		// ICE_CREAM_SANDWICH is API 14, so only API 15 and later use GLU; older devices name just
		// two codes, and any other code, such as GL_INVALID_ENUM, gives an empty name while the
		// hex value still appears in the message.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			errStr = GLU.gluErrorString(err);
		} else {
			switch (err) {
			case GLES20.GL_INVALID_VALUE:
				errStr = "GL_INVALID_VALUE";
				break;
			case GLES20.GL_OUT_OF_MEMORY:
				errStr = "GL_OUT_OF_MEMORY";
				break;
			default:
				errStr = "";
				break;
			}
		}
		return errStr;
	}

	/**
	 * Bytes per float: 32 / 8 = 4, so the 4-float vertex stride in VertexBufferAttribute is 16
	 * bytes.
	 */
	public static final int FSIZE = Float.SIZE / 8;
	// シェーダー
	private int[] program = new int[8];
	/**
	 * Filled in onSurfaceChanged as origin x, origin y, width, height, and passed to the
	 * v4Viewport uniform by ChangeShader.
	 */
	private float[] viewport = { 640f, 1136f, 0f, 0f };
	/**
	 * Each constant's name() is looked up in the shader as the GLSL attribute name, so a constant
	 * must match the shader text exactly; MAX only gives the count that sizes the cache.
	 */
	public static enum Attribute {
		v2Transform,
		v4Position,
		v2UvShift,
		fRotation,
		v2Scale,
		MAX
	}

	/**
	 * Uniform names are likewise passed verbatim to glGetUniformLocation; MAX is the count, not a
	 * uniform.
	 */
	public static enum Uniform {
		Sampler,
		v4Mask0,
		v4Mask1,
		v4Viewport,
		m3Matrix,
		v4Color,
		v2RasterScroll,
		multiTerm,
		addTerm,
		posA, ab, ac,
		MAX
	}

	/**
	 * Location caches per slot: -2 means not queried yet, and -1 (not found) is stored too, so the
	 * lookup and its warning happen once per slot.
	 */
	private final int[][] attrs = new int[8][Attribute.MAX.ordinal()];
	private final int[][] unifs = new int[8][Uniform.MAX.ordinal()];
	/**
	 * Slot now in use; -1 means none, which makes the next ChangeShader rebind whatever slot it is
	 * given.
	 */
	private int shader = -1;

	/**
	 * 指定のインデックスを使って描画する
	 */
	public void DrawElements(int renderType, ShortBuffer indexes) {
		// The buffer's position is where drawing starts, so rewinding makes the draw start at
		// index 0 and use limit() indexes.
		indexes.rewind(); // 先頭に戻す
		GLES20.glDrawElements(renderType, indexes.limit(),
				GLES20.GL_UNSIGNED_SHORT, indexes);
		assert CheckGLError();
		// Reset to zero at the start of each onDrawFrame, so this counts calls in the current
		// frame only.
		drawCalls++;
	}

	/**
	 * 4点の頂点で四角形を描画
	 *
	 */
	public void DrawArrays() {
		// Four vertices as a strip make two triangles, (0,1,2) and (1,2,3), which together form
		// the quad from whatever v4Position currently supplies.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4); // 4点の頂点をつかって、三角形を複数組み
		assert CheckGLError();
		drawCalls++;
	}

	/**
	 * 最初の頂点を中心としてpoints点の扇形ポリゴンを描く
	 */
	public void DrawFan(final int points) {
		// A fan of n points makes n - 2 triangles sharing vertex 0; for example 6 points give 4
		// triangles.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, points);
		assert CheckGLError();
		drawCalls++;
	}

	/**
	 * With its array disabled, the attribute takes the constant value set by VertexAttrib for
	 * every vertex.
	 */
	public void DisableVertexAttrib(final Attribute attr) {
		assert CheckThread();
		final int pos = GetLocation(attr);
		GLES20.glDisableVertexAttribArray(pos);
	}

	/**
	 * These overloads set the constant generic value, which the shader only sees while that
	 * attribute's array is disabled.
	 */
	public void VertexAttrib(final Attribute attr, final Vector2 val) {
		assert CheckThread();
		final int pos = GetLocation(attr);
		GLES20.glVertexAttrib2f(pos, val.getX(), val.getY());
	}

	public void VertexAttrib(final Attribute attr, final float val) {
		assert CheckThread();
		final int pos = GetLocation(attr);
		GLES20.glVertexAttrib1f(pos, val);
	}
	
	public void VertexAttrib(final Attribute attr, final float val1, final float val2) {
		assert CheckThread();
		final int pos = GetLocation(attr);
		GLES20.glVertexAttrib2f(pos, val1, val2);
	}

	public void VertexAttrib(final Attribute attr, final float x, final float y, final float z, final float w) {
		assert CheckThread();
		final int pos = GetLocation(attr);
		GLES20.glVertexAttrib4f(pos, x, y, z, w);
	}

	/**
	 * Enables the array and treats offset as a byte offset into the buffer currently bound to
	 * GL_ARRAY_BUFFER, as set up by VertexBufferAttribute.
	 */
	public void VertexAttribPointer(
			final Attribute attr, final int size, final int type, final boolean normalized, final int stride, final int offset) {
		assert CheckThread();
		final int pos = GetLocation(attr);
		GLES20.glEnableVertexAttribArray(pos);
		GLES20.glVertexAttribPointer(pos, size, type, normalized, stride, offset);
	}

	/**
	 * Reads vertex data straight from the given client-side Buffer rather than from a GL buffer
	 * object.
	 */
	public void VertexAttribPointer(
			final Attribute attr, final int size, final int type, final boolean normalized, final int stride, final Buffer buffer) {
		assert CheckThread();
		final int pos = GetLocation(attr);
		GLES20.glEnableVertexAttribArray(pos);
		GLES20.glVertexAttribPointer(pos, size, type, normalized, stride, buffer);
	}

	public void SetUniform(final Uniform unif, final int val) {
		assert CheckThread();
		final int pos = GetLocation(unif);
		GLES20.glUniform1i(pos, val);
		assert CheckGLError();
	}

	public void SetUniform(final Uniform unif, final float val) {
		assert CheckThread();
		final int pos = GetLocation(unif);
		GLES20.glUniform1f(pos, val);
		assert CheckGLError();
	}

	public void SetUniform(final Uniform unif, final Vector2 val) {
		assert CheckThread();
		final int pos = GetLocation(unif);
		GLES20.glUniform2f(pos, val.getX(), val.getY());
		assert CheckGLError();
	}

	/**
	 * Scratch arrays shared by the matrix overload so it allocates nothing per call; they are only
	 * meant for the GL thread.
	 */
	private final float[] floats = new float[9];
	private final float[] transposed = new float[9];

	/**
	 * Matrix.getValues is row-major while GL reads column-major, and ES 2.0 only accepts
	 * transpose=false, so the values are swapped by hand; the translation at floats[2] and
	 * floats[5] lands in transposed[6] and transposed[7], the third column.
	 */
	public void SetUniform(final Uniform unif, final Matrix matrix) {
		assert CheckThread();
		final int pos = GetLocation(unif);
		matrix.getValues(floats);
		transposed[0] = floats[0];
		transposed[1] = floats[3];
		transposed[2] = floats[6];
		transposed[3] = floats[1];
		transposed[4] = floats[4];
		transposed[5] = floats[7];
		transposed[6] = floats[2];
		transposed[7] = floats[5];
		transposed[8] = floats[8];
		GLES20.glUniformMatrix3fv(pos, 1,  false, transposed, 0);
		assert CheckGLError();
	}

	public void SetUniform(final Uniform unif, final float x, final float y, final float z, final float w) {
		assert CheckThread();
		final int pos = GetLocation(unif);
		GLES20.glUniform4f(pos, x, y, z, w);
		assert CheckGLError();
	}

	public void SetUniform(final Uniform unif, final float x, final float y) {
		assert CheckThread();
		final int pos = GetLocation(unif);
		GLES20.glUniform2f(pos, x, y);
		assert CheckGLError();
	}

	/**
	 * Uses the first four elements as a vec4, so the array needs at least four.
	 */
	public void SetUniform(final Uniform unif, final float[] val) {
		assert CheckThread();
		final int pos = GetLocation(unif);
		GLES20.glUniform4f(pos, val[0], val[1], val[2], val[3]);
	}

	/**
	 * OpenGL用のテクスチャIDをShaderにセットする。 テクスチャのBindに失敗したらfalseを返す。
	 *
	 * @param texture
	 * @return Bindに成功したらtrue
	 */
	public boolean BindTexture(TextureInfo texture) {
		// False for a null texture or when TextureManager returns -1, leaving the previous binding
		// in place; the bind goes to the active unit, which ChangeShader sets to unit 0.
		boolean result = false;
		if (texture != null) {
			assert CheckThread();
			final int resId = TextureManager.getInstance().getGLTextureId(texture);
			if (resId != -1) {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, resId);
				assert CheckGLError();
				result = true;
			}
		}
		return result;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
		Log.d("TopPage.Trace", "onSurfaceCreated");

		assert CheckThread();

		// Enable Blending
		GLES20.glEnable(GLES20.GL_BLEND);
		// Standard alpha blending: output = src * srcAlpha + dst * (1 - srcAlpha).
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		// Marks every slot empty before compiling, so ReleaseResources, which deletes only
		// positive names, skips slots that never got a program.
		for (int i = 0; i < 8; i++)
			program[i] = -1;

		// Read Vertex
		final String vShaderSource = loadAsset("Shader.vsh");

		String fShaderSource = null;

		// マスクを使うシェーダ
		fShaderSource = loadAsset("Shader.fsh");
		// The one vertex shader source is linked with each fragment shader; the slot number passed
		// here is what ChangeShader and the drawing code select by, and load order does not
		// matter.
		InitShaders(vShaderSource, fShaderSource, 0/* program0 */);

		// マスクを使わないシェーダ
		fShaderSource = loadAsset("ShaderNoMask.fsh");
		InitShaders(vShaderSource, fShaderSource, 2/* program2 */);

		// ラスタ
		fShaderSource = loadAsset("RasterScrollFragment2dShader.fsh");
		InitShaders(vShaderSource, fShaderSource, 1/* program1 */);

		// 背景を書き潰すユーティリティ
		fShaderSource = loadAsset("ClearColorFragment2dShader.fsh");
		InitShaders(vShaderSource, fShaderSource, 3/* program3 */);

		// 背景と透過を書き潰すユーティリティ
		fShaderSource = loadAsset("ClearColorNoMaskFragment2dShader.fsh");
		InitShaders(vShaderSource, fShaderSource, 4/* program4 */);

		// 着色
		fShaderSource = loadAsset("ColoringShader.fsh");
		InitShaders(vShaderSource, fShaderSource, 5/* program5 */);

		// マスク着色
		fShaderSource = loadAsset("ColoringMaskShader.fsh");
		InitShaders(vShaderSource, fShaderSource, 6/* program6 */);

		// アウトライン描画
		fShaderSource = loadAsset("OutLineShader.fsh");
		InitShaders(vShaderSource, fShaderSource, 7/* program7 */);


		// Makes slot 2 current with its defaults before any frame is drawn.
		ChangeShader(2/* shaderを指定 */);

		GLES20.glClearColor(0f, 0f, 0f, 1f);
		vboManager.Clear();
		assert CheckGLError();

		// Draw calls state.InitializeGL on the GL thread while isGLInitialized reports false, so
		// objects from a lost context can be rebuilt there.
		final State state = App.GetState();
		if (state != null) {
			state.requireGLInitialize();
		}
	}

	/**
	 * A missing or unreadable asset becomes a RuntimeException, which aborts onSurfaceCreated.
	 */
	private String loadAsset(final String filename) {
		try {
			final AssetManager assets = App.GetActivity().getAssets();
			return IOUtil.ToString(assets.open(filename));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		assert CheckThread();

		// The viewport comes from the activity's window metrics; the width and height parameters
		// are not used.
		final OpenGLSurfaceActivity.WindowMetrics metrics = App.GetActivity().getWindowMetrics();
		final Rectangle rectViewport = metrics.getViewPort();
		final Vector2 drawsize = rectViewport.getSize();
		viewport = new float[] { rectViewport.p0.x, rectViewport.p0.y,
				drawsize.getX(), drawsize.getY()
		};

		// The float values are truncated to int for glViewport.
		GLES20.glViewport((int) viewport[0], (int) viewport[1], (int) viewport[2], (int) viewport[3]);
		assert CheckGLError();
	}

	/**
	 * bg is drawn right after the clear each frame, loading only when the state drew nothing, and
	 * splash last, on top of everything.
	 */
	private Static2DObject bg;
	private Object2D loading;
	private Object2D splash;
	private int drawCalls = 0;
	private boolean initialized;

	@Override
	public void onDrawFrame(GL10 gl) {
		fpsCounter.startFrame();
		drawCalls = 0;
		try {
			assert CheckThread();
			assert CheckGLError();

			initFrame();
			// Set once the first frame gets past initFrame, even if Draw then throws.
			initialized = true;
			boolean drawn = Draw();
			if (!drawn && loading != null)
				loading.Draw(this);

			assert CheckGLError();
		} catch (final Throwable t) {
			Log.e("onDrawFrame", t);
		} finally {
			// 別スレッドから差し替えられても同じ参照で描画する
			final Object2D sp = splash;
			if (sp != null)
				sp.Draw(this);

			fpsCounter.finishFrame();

			drawCallCounter.add(drawCalls);
			// Logs every 100 frames; adding 0.5 before the int cast rounds the non-negative
			// average half up, for example 12.6 gives 13.
			if (fpsCounter.getFrameCount() % 100 == 0)
				Log.d("DrawCalls", "" + (int) (drawCallCounter.getVal() + 0.5));
		}
	}

	private void initFrame() {
		assert CheckThread();
		// Resetting to -1 defeats ChangeShader's early return, so slot 2's program and default
		// values are reloaded every frame even if slot 2 was already current.
		shader = -1;
		ChangeShader(2);
		assert CheckGLError();

		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		assert CheckGLError();
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		assert CheckGLError();
		if (bg != null) {
			bg.Draw(this);
			assert CheckGLError();
		}
	}

	private boolean Draw() {
		boolean drawn = false;
		final State state = App.GetState();
		// Nothing is drawn until the state's data is ready; GL setup runs lazily here, and if it
		// still reports not initialized, false is returned so the loading object is drawn instead.
		if (state != null && state.isDataInitialized()) {
			if (!state.isGLInitialized()) {
				state.InitializeGL(this);
				assert CheckGLError();
			}
			if (state.isGLInitialized()) {
				state.Draw(this);
				drawn = true;
			}
		}
		return drawn;
	}

	public VBOManager GetVBOManager() {
		return vboManager;
	}

	private int InitShaders(
			final String vshader,
			final String fshader,
			final int shader) {
		assert CheckThread();
		for (int i = 0; i < Attribute.MAX.ordinal(); i++) {
			// Resets both caches for this slot, so locations from an earlier program in the slot
			// are looked up again against the new one.
			attrs[shader][i] = -2;
		}
		for (int i = 0; i < Uniform.MAX.ordinal(); i++) {
			unifs[shader][i] = -2;
		}

		program[shader] = CreateProgram(vshader, fshader);
		return program[shader];
	}

	public int getShader() {
		return shader;
	}

	/**
	 * 使用するシェーダプログラムを切り替える。
	 *
	 * @param shader
	 *            切り替えるインデックス。
	 */
	public void ChangeShader(final int shader) {
		// Because of the early return, values changed since the last switch stay in place when the
		// same slot is asked for again; only shader = -1 forces a reload.
		assert CheckThread();

		// 既にそのインデックスが選択されているのにさらに呼び出された場合は何もしない。
		if (this.shader == shader)
			return;
		this.shader = shader;

		// glUniform calls apply to the program in use, so glUseProgram must come first; uniforms a
		// branch leaves unset keep the values they last had in that program.
		GLES20.glUseProgram(program[shader]);

		if (shader == 0) {
			// マスクを使うシェーダ

			// attribute(マスク)
			DisableVertexAttrib(Attribute.v2Transform);
			DisableVertexAttrib(Attribute.v2UvShift);
			DisableVertexAttrib(Attribute.v2Scale);
			DisableVertexAttrib(Attribute.fRotation);

			// Constant defaults: zero transform and UV shift, scale 1.0001, and rotation 2π, which
			// has the same sine and cosine as 0.
			VertexAttrib(Attribute.v2Transform, Vector2.Zero);
			VertexAttrib(Attribute.v2Scale, 1.0001f, 1.0001f);
			VertexAttrib(Attribute.v2UvShift, Vector2.Zero);
			VertexAttrib(Attribute.fRotation, 2f * (float) Math.PI);

			// uniform m3Matrix
			SetUniform(Uniform.m3Matrix, DrawContext.E);

			// Shaderにどのテクスチャを使うか設定
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			// テクスチャユニット0を使う。
			SetUniform(Uniform.Sampler, GLES20.GL_TEXTURE0 - GLES20.GL_TEXTURE0);

			SetUniform(Uniform.v4Mask0, 0f, 0f, 1f, 1f);
			SetUniform(Uniform.v4Mask1, 0f, 0f, 1f, 1f);
			SetUniform(Uniform.v4Viewport, viewport);
			SetUniform(Uniform.v4Color, /* r= */1f, /* g= */1f, /* b= */1f, /* a= */1f);
		} else if (shader == 2) {
			// マスクを使わないシェーダ

			// attribute(マスク)
			DisableVertexAttrib(Attribute.v2Transform);
			DisableVertexAttrib(Attribute.v2UvShift);
			DisableVertexAttrib(Attribute.v2Scale);
			DisableVertexAttrib(Attribute.fRotation);

			VertexAttrib(Attribute.v2Transform, Vector2.Zero);
			VertexAttrib(Attribute.v2Scale, 1.0001f, 1.0001f);
			VertexAttrib(Attribute.v2UvShift, Vector2.Zero);
			VertexAttrib(Attribute.fRotation, 2f * (float) Math.PI);

			// uniform m3Matrix
			SetUniform(Uniform.m3Matrix, DrawContext.E);

			// Shaderにどのテクスチャを使うか設定
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			// テクスチャユニット0を使う。
			SetUniform(Uniform.Sampler, GLES20.GL_TEXTURE0 - GLES20.GL_TEXTURE0);

			SetUniform(Uniform.v4Viewport, viewport);
			SetUniform(Uniform.v4Color, /* r= */1f, /* g= */1f, /* b= */1f, /* a= */1f);
		} else if (shader == 1) {
			// ラスタ

			// attribute(マスク)
			DisableVertexAttrib(Attribute.v2Transform);
			DisableVertexAttrib(Attribute.v2UvShift);
			DisableVertexAttrib(Attribute.v2Scale);
			DisableVertexAttrib(Attribute.fRotation);
			
			VertexAttrib(Attribute.v2Transform, Vector2.Zero);
			VertexAttrib(Attribute.v2Scale, 1.0001f, 1.0001f);
			VertexAttrib(Attribute.v2UvShift, Vector2.Zero);
			VertexAttrib(Attribute.fRotation, 2f * (float) Math.PI);

			// uniform m3Matrix
			SetUniform(Uniform.m3Matrix, DrawContext.E);

			// Shaderにどのテクスチャを使うか設定
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			// テクスチャユニット0を使う。
			SetUniform(Uniform.Sampler, GLES20.GL_TEXTURE0 - GLES20.GL_TEXTURE0);

			SetUniform(Uniform.v4Mask0, 0f, 0f, 1f, 1f);
			SetUniform(Uniform.v4Mask1, 0f, 0f, 1f, 1f);
			SetUniform(Uniform.v4Viewport, viewport);
			SetUniform(Uniform.v4Color, /* r= */1f, /* g= */1f, /* b= */1f, /* a= */1f);
			// Only the raster program (slot 1) gets a v2RasterScroll default.
			SetUniform(Uniform.v2RasterScroll, 0.0001f, 0.0001f);
			assert CheckGLError();
		} else if (shader == 3) {
			// 背景を書き潰すユーティリティ

			// attribute(マスク)
			DisableVertexAttrib(Attribute.v2Transform);
			DisableVertexAttrib(Attribute.v2UvShift);
			DisableVertexAttrib(Attribute.v2Scale);
			DisableVertexAttrib(Attribute.fRotation);

			VertexAttrib(Attribute.v2Transform, Vector2.Zero);
			VertexAttrib(Attribute.v2Scale, 1.0001f, 1.0001f);
			VertexAttrib(Attribute.v2UvShift, Vector2.Zero);
			VertexAttrib(Attribute.fRotation, 2f * (float) Math.PI);

			// uniform m3Matrix
			SetUniform(Uniform.m3Matrix, DrawContext.E);

			// Shaderにどのテクスチャを使うか設定
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			// テクスチャユニット0を使う。
			SetUniform(Uniform.Sampler, GLES20.GL_TEXTURE0 - GLES20.GL_TEXTURE0);

			SetUniform(Uniform.v4Mask0, 0f, 0f, 1f, 1f);
			SetUniform(Uniform.v4Mask1, 0f, 0f, 1f, 1f);
			SetUniform(Uniform.v4Viewport, viewport);
			SetUniform(Uniform.v4Color, /* r= */1f, /* g= */1f, /* b= */1f, /* a= */1f);
		} else if (shader == 4) {
			// 背景と透過を書き潰すユーティリティ

			// attribute(マスク)
			DisableVertexAttrib(Attribute.v2Transform);
			DisableVertexAttrib(Attribute.v2UvShift);
			DisableVertexAttrib(Attribute.v2Scale);
			DisableVertexAttrib(Attribute.fRotation);

			VertexAttrib(Attribute.v2Transform, Vector2.Zero);
			VertexAttrib(Attribute.v2Scale, 1.0001f, 1.0001f);
			VertexAttrib(Attribute.v2UvShift, Vector2.Zero);
			VertexAttrib(Attribute.fRotation, 2f * (float) Math.PI);

			// uniform m3Matrix
			SetUniform(Uniform.m3Matrix, DrawContext.E);

			// Shaderにどのテクスチャを使うか設定
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			// テクスチャユニット0を使う。
			SetUniform(Uniform.Sampler, GLES20.GL_TEXTURE0 - GLES20.GL_TEXTURE0);

			SetUniform(Uniform.v4Viewport, viewport);
			SetUniform(Uniform.v4Color, /* r= */1f, /* g= */1f, /* b= */1f, /* a= */1f);
		} else if (shader == 5) {
			// 着色

			// attribute(マスク)
			DisableVertexAttrib(Attribute.v2Transform);
			// Slot 5 sets no m3Matrix, viewport or color, so those keep whatever was last set
			// while program 5 was in use.
			DisableVertexAttrib(Attribute.v2UvShift);
			DisableVertexAttrib(Attribute.v2Scale);
			DisableVertexAttrib(Attribute.fRotation);

			VertexAttrib(Attribute.v2Transform, Vector2.Zero);
			VertexAttrib(Attribute.v2Scale, 1.0001f, 1.0001f);
			VertexAttrib(Attribute.v2UvShift, Vector2.Zero);
			VertexAttrib(Attribute.fRotation, 2f * (float) Math.PI);

			// Shaderにどのテクスチャを使うか設定
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			// テクスチャユニット0を使う。
			SetUniform(Uniform.Sampler, GLES20.GL_TEXTURE0 - GLES20.GL_TEXTURE0);
		} else if (shader == 6) {
			// マスク着色

			// attribute(マスク)
			DisableVertexAttrib(Attribute.v2Transform);
			DisableVertexAttrib(Attribute.v2UvShift);
			DisableVertexAttrib(Attribute.v2Scale);
			DisableVertexAttrib(Attribute.fRotation);

			VertexAttrib(Attribute.v2Transform, Vector2.Zero);
			VertexAttrib(Attribute.v2Scale, 1.0001f, 1.0001f);
			VertexAttrib(Attribute.v2UvShift, Vector2.Zero);
			VertexAttrib(Attribute.fRotation, 2f * (float) Math.PI);

			// Shaderにどのテクスチャを使うか設定
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			// テクスチャユニット0を使う。
			SetUniform(Uniform.Sampler, GLES20.GL_TEXTURE0 - GLES20.GL_TEXTURE0);

			// Slot 6 sets only the sampler and v4Viewport, with no m3Matrix, mask or color
			// default.
			SetUniform(Uniform.v4Viewport, viewport);
		} else if (shader == 7) {
			// アウトライン描画

			// attribute(マスク)
			DisableVertexAttrib(Attribute.v2Transform);
			DisableVertexAttrib(Attribute.v2UvShift);
			DisableVertexAttrib(Attribute.v2Scale);
			DisableVertexAttrib(Attribute.fRotation);
	
			VertexAttrib(Attribute.v2Transform, Vector2.Zero);
			VertexAttrib(Attribute.v2Scale, 1.0001f, 1.0001f);
			VertexAttrib(Attribute.v2UvShift, Vector2.Zero);
			VertexAttrib(Attribute.fRotation, 2f * (float) Math.PI);

			// uniform m3Matrix
			SetUniform(Uniform.m3Matrix, DrawContext.E);

			// Shaderにどのテクスチャを使うか設定
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			// テクスチャユニット0を使う。
			SetUniform(Uniform.Sampler, GLES20.GL_TEXTURE0 - GLES20.GL_TEXTURE0);

			SetUniform(Uniform.v4Mask0, 0f, 0f, 1f, 1f);
			SetUniform(Uniform.v4Mask1, 0f, 0f, 1f, 1f);
			SetUniform(Uniform.v4Viewport, viewport);
			SetUniform(Uniform.v4Color, /* r= */1f, /* g= */1f, /* b= */1f, /* a= */1f);
		}
	}

	/**
	 * Looked up lazily against the current slot's program the first time, then served from the
	 * cache.
	 */
	public int GetLocation(Attribute attr) {
		int pos = attrs[shader][attr.ordinal()];
		if (pos == -2) {
			assert CheckThread();
			pos = GLES20.glGetAttribLocation(program[shader], attr.name());
			assert CheckGLError();
			if (pos == -1)
				Log.w("GLRenderer", attr.name() + "の格納場所の取得に失敗");
			attrs[shader][attr.ordinal()] = pos;
		}
		return pos;
	}

	public int GetLocation(Uniform unif) {
		int pos = unifs[shader][unif.ordinal()];
		if (pos == -2) {
			assert CheckThread();
			pos = GLES20.glGetUniformLocation(program[shader], unif.name());
			assert CheckGLError();
			if (pos == -1)
				Log.w("GLRenderer", unif.name() + "の格納場所の取得に失敗");
			unifs[shader][unif.ordinal()] = pos;
		}
		return pos;
	}

	/**
	 * Creates a shader program from a vertex shader and fragment shader.
	 */
	private int CreateProgram(String vshader, String fshader) {
		assert CheckThread();

		// Load shaders
		int vertexShader = LoadShader(GLES20.GL_VERTEX_SHADER, vshader);
		int fragmentShader = LoadShader(GLES20.GL_FRAGMENT_SHADER, fshader);

		// Create program
		int program = GLES20.glCreateProgram();
		// Checked only when assertions are enabled.
		assert program != 0 : "failed to create program";

		// Bind vertex shader to program
		GLES20.glAttachShader(program, vertexShader);
		// Bind fragment shader to program
		GLES20.glAttachShader(program, fragmentShader);

		// Free shaders; now part of program.
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);

		GLES20.glLinkProgram(program);
		assert CheckGLError();

		final int[] iVal = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, iVal, 0);

		if (iVal[0] != GLES20.GL_TRUE) {
			String error = GLES20.glGetProgramInfoLog(program);
			throw new RuntimeException("failed to link program: " + error);
		}

		assert CheckGLError();

		return program;
	}

	/**
	 * Creates an Shader of some given type from a source string.
	 */
	private int LoadShader(int type, String source) {
		assert CheckThread();
	 
		int shader = GLES20.glCreateShader(type);
	 
		assert CheckGLError();
		if (shader == 0) {
			throw new RuntimeException("unable to create shader");
		}
		
		GLES20.glShaderSource(shader, source);
		assert CheckGLError();
		GLES20.glCompileShader(shader);
		assert CheckGLError();
	 
		final int[] iVal = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, iVal, 0);
		assert CheckGLError();
		
		if (iVal[0] != GLES20.GL_TRUE) {
			String error = GLES20.glGetShaderInfoLog(shader);
			throw new RuntimeException("failed to compile shader: " + error);
		}
	 
		return shader;
	}
	
	/**
	 * Deletes all textures, programs and VBOs and marks each program slot empty; location caches
	 * are reset later by InitShaders when programs are rebuilt.
	 */
	public void ReleaseResources() {
		assert(CheckThread());
		TextureManager.getInstance().DeleteAll();
		for (int i = 0; i < 8; i++) {
			if (program[i] > 0) {
				GLES20.glDeleteProgram(program[i]);
				program[i] = -1;
			}
		}
		vboManager.Release();
		Runtime.getRuntime().gc();
	}

	public Static2DObject getBg() {
		return bg;
	}

	public void setBg(Static2DObject bg) {
		this.bg = bg;
	}

	public Object2D getLoading() {
		return loading;
	}

	public void setLoading(Object2D loading) {
		this.loading = loading;
	}

	/**
	 * Binds the drawable's VBO from vboManager and points v4Position at it: 4 floats per vertex,
	 * 16-byte stride, offset 0; pair with ReleaseAttributes afterwards.
	 */
	public void VertexBufferAttribute(Drawable sprite) {
		assert CheckThread();
		final int vboIdx = vboManager.Get(sprite);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboIdx);
		VertexAttribPointer(Attribute.v4Position, /* size= */4, /* type= */GLES20.GL_FLOAT, /* normalized= */false, /* stride= */4 * FSIZE, /* offset= */0);
		assert CheckGLError();
	}

	public void ReleaseAttributes() {
		assert(CheckThread());
		DisableVertexAttrib(Attribute.v4Position);
		// Unbinding matters because, while a GL_ARRAY_BUFFER is bound, later pointer calls are
		// read as offsets into it.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		assert CheckGLError();
	}

	/**
	 * Reads the attribute's current constant value as four floats; one set with two components
	 * reads back with z = 0 and w = 1.
	 */
	public float[] GetVertexAttribute(Attribute attr) {
		final int pos = GetLocation(attr);
		final float[] result = new float[4];
		GLES20.glGetVertexAttribfv(pos, GLES20.GL_CURRENT_VERTEX_ATTRIB, result, 0);
		return result;
	}

	public long GetFrameCount() {
		return fpsCounter.getFrameCount();
	}

	public void setSplash(Object2D splash) {
		this.splash = splash;
	}

	/**
	 * True once any frame has passed initFrame; it never goes back to false.
	 */
	public boolean isInitialized() {
		return initialized;
	}
}
