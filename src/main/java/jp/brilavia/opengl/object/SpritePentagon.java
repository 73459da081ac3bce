/*
 * Draws a textured pentagon as a triangle fan of N + 1 vertices from an interleaved float buffer,
 * and tests hits against a circle. The setters store position, rotation, scale, UV shift and size
 * in fields. Draw calls SetAttributes, which uploads the buffer to this object's VBO on every call
 * and points the shader attributes into it. The fan is drawn only if the texture binds, and
 * ReleaseAttributes always runs afterwards. getR and setR convert between radius and size.
 */
package jp.brilavia.opengl.object;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.GLRenderer.Attribute;
import jp.brilavia.opengl.GLRenderer.Uniform;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;

public class SpritePentagon implements Sprite, Drawable {
	private final MutableVector2 pos = new MutableVector2();
	private float rot = 0;
	private final MutableVector2 scale = new MutableVector2(Vector2.E);
	private final MutableVector2 uvShift = new MutableVector2();
	private TexturePart texturePart;
	final private MutableVector2 size = new MutableVector2();

	// Buffer用 構造情報
	private static final int POSITION_DATA_SIZE = 4;
	private static final int POSITION_DATA_POS = 0;
	private static final int TRANSFORM_DATA_SIZE = 2;
	private static final int TRANSFORM_DATA_POS = POSITION_DATA_POS + POSITION_DATA_SIZE;
	private static final int SCALE_DATA_SIZE = 2;
	private static final int SCALE_DATA_POS = TRANSFORM_DATA_POS + TRANSFORM_DATA_SIZE;
	private static final int UVSHIFT_DATA_SIZE = 2;
	private static final int UVSHIFT_DATA_POS = SCALE_DATA_POS + SCALE_DATA_SIZE;
	private static final int ROTATION_DATA_SIZE = 1;
	private static final int ROTATION_DATA_POS = UVSHIFT_DATA_POS + UVSHIFT_DATA_SIZE;
	private static final int STRIDE = ROTATION_DATA_POS + ROTATION_DATA_SIZE;
	/**
	 * STRIDE is 4+2+2+2+1 = 11 floats, so each vertex takes 44 bytes and the attributes sit at
	 * byte offsets 0, 16, 24, 32 and 40.
	 */
	private static final int STRIDE_SIZE = STRIDE * 4;    // sizeof(float) * STRIDE
	/**
	 * Six vertices of 11 floats make 66 floats, the same vertex count as the N + 1 fan drawn in
	 * Draw.
	 */
	private static final int STRIDE_FOR_SPRITE = STRIDE * 6;  // STRIDE * 6頂点
	
	private static final int N = 5;
	
	/**
	 * 4 * 66 = 264 bytes in native order; FSIZE is a compile-time constant, so referring to it
	 * before its declaration is allowed.
	 */
	private final FloatBuffer buffer = ByteBuffer.allocateDirect(FSIZE * STRIDE_FOR_SPRITE).order(ByteOrder.nativeOrder()).asFloatBuffer();
	
	public void SetPos(float x, float y) {
		pos.Set(x, y);
	}

	public void SetPos(Vector2 newPos) {
		pos.Set(newPos);
	}
	
	public void SetRot(float rot){
		this.rot = rot;
	}
	
	public void SetScale(float x, float y) {
		scale.Set(x, y);
	}

	public void SetUVShift(Vector2 s) {
		this.uvShift.Set(s);
	}

	/**
	 * Returns the internal vector rather than a copy, so a reference kept by the caller sees later
	 * SetPos calls.
	 */
	public Vector2 GetPos() {
		return pos;
	}

	public Vector2 GetSize() {
		return size;
	}
	
	public void SetSize(Vector2 size) {
		this.size.Set(size);
	}
	public float GetRot() {
		return rot;
	}
	
	public Vector2 GetScale() {
		return scale;
	}

	public void SetTexturePart(TexturePart texturePart) {
		this.texturePart = texturePart;
	}

	public TexturePart GetTexturePart() {
		return texturePart;
	}

	/**
	 * @param pos 画面座標系
	 */
	public boolean IsContain(Vector2 pos) {
		// The point is inside only when it is strictly closer than getR() to pos, so a point
		// exactly on the circle is outside; scale is not applied.
		float r = getR();
		return this.pos.Diff(pos).GetNorm2() < (r*r);
	}

	public Vector2 getUv() {
		return texturePart.getUv();
	}

	public void Draw(GLRenderer renderer, DrawContext drawContext) {
		assert GLRenderer.CheckThread();
		// Attributes are released even when the texture bind fails, so the renderer state is reset
		// either way.
		if(SetAttributes(renderer, drawContext)){
			renderer.DrawFan(N + 1);// 中心 + N頂点
		}
		ReleaseAttributes(renderer, drawContext);
	}

	protected boolean SetAttributes(GLRenderer renderer, DrawContext drawContext) {
		assert GLRenderer.CheckThread();
		final int vboId = renderer.GetVBOManager().Get(this);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboId);
		// Rewinding makes glBufferData read from float 0, and the limit stays at 66, so all 264
		// bytes are sent on every draw.
		buffer.rewind();
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.limit() * FSIZE, buffer, GLES20.GL_STREAM_DRAW);
		assert GLRenderer.CheckGLError();
		
		// Each attribute's byte offset is its float offset times FSIZE; for example, rotation is
		// at 10 * 4 = 40 within each 44-byte vertex.
		renderer.VertexAttribPointer(Attribute.v4Position, POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, STRIDE_SIZE, POSITION_DATA_POS * FSIZE);
		renderer.VertexAttribPointer(Attribute.v2Transform, TRANSFORM_DATA_SIZE, GLES20.GL_FLOAT, false, STRIDE_SIZE, TRANSFORM_DATA_POS * FSIZE);
		renderer.VertexAttribPointer(Attribute.v2Scale, SCALE_DATA_SIZE, GLES20.GL_FLOAT, false, STRIDE_SIZE, SCALE_DATA_POS * FSIZE);
		renderer.VertexAttribPointer(Attribute.v2UvShift, UVSHIFT_DATA_SIZE, GLES20.GL_FLOAT, false, STRIDE_SIZE, UVSHIFT_DATA_POS * FSIZE);
		renderer.VertexAttribPointer(Attribute.fRotation, ROTATION_DATA_SIZE, GLES20.GL_FLOAT, false, STRIDE_SIZE, ROTATION_DATA_POS * FSIZE);

		if (renderer.BindTexture(texturePart.getTextureInfo())) {
			float alpha = 1.0f;
			// With a null drawContext, or one not using alpha, the tint stays fully opaque.
			if (drawContext != null && drawContext.useAlpha()) {
				alpha *= drawContext.getCumuloAlpha();
			}
			renderer.SetUniform(Uniform.v4Color, 1.0f, 1.0f, 1.0f, alpha);
			return true;
		}
		return false;
	}

	protected void ReleaseAttributes(GLRenderer renderer, DrawContext drawContext) {
		assert GLRenderer.CheckThread();
		renderer.DisableVertexAttrib(Attribute.v4Position);
		renderer.DisableVertexAttrib(Attribute.v2Transform);
		renderer.DisableVertexAttrib(Attribute.v2Scale);
		renderer.DisableVertexAttrib(Attribute.fRotation);
		renderer.DisableVertexAttrib(Attribute.v2UvShift);
		// Restores an opaque white tint so the next drawable does not inherit this one's alpha.
		renderer.SetUniform(Uniform.v4Color, 1.0f, 1.0f, 1.0f, 1.0f);
		assert GLRenderer.CheckGLError();
	}

	public void Update() {
	}

	public void SetCenter(boolean b) {
		// このオブジェクトは、ずっと中心扱いとする。
	}

	public Vector2 getUvShift() {
		return uvShift;
	}

	public boolean GetCenter() {
		return true;
	}

	public FloatBuffer CreateVertex() {
		buffer.rewind();
		return buffer;
	}

	@Override
	public int getVBOUsage() {
		return GLES20.GL_DYNAMIC_DRAW;
	}

	public float getR() {
		// Divides the height by 1 + cos(72°) ≈ 1.309, so size.y = 130.9 gives r ≈ 100; size.x is
		// not read.
		return (float) (size.y / (1+Math.cos(2*Math.PI/N)));
	}
	
	public void setR(float r){
		// For N = 5 both sides become r * 1.309, so r = 100 gives 130.9, which getR turns back
		// into 100 up to float rounding.
		size.y = (float) (r*(Math.cos(2*Math.PI/N)+1));
		size.x = (float) (r*(Math.cos(2*Math.PI/N)+1));
	}


	private static final int FSIZE = 4;
}
