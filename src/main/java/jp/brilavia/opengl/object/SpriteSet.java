/*
 * Batches many sprites that share one texture into a single interleaved vertex buffer and a fixed
 * index buffer, so the whole set is drawn with one indexed call. Each PackedSprite owns a
 * four-vertex slice of the shared float buffer, and its setters write straight into that slice.
 * The outer modCount goes up only when a stored value actually changes. SetAttributes re-uploads
 * the buffer to the VBO only when modCount has passed upCount, then sets the attribute pointers
 * and binds the texture. Draw issues the triangles only if that bind succeeded and always releases
 * the attributes afterwards.
 */
package jp.brilavia.opengl.object;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.GLRenderer.Attribute;
import jp.brilavia.opengl.GLRenderer.Uniform;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.model.TexturePart;

public class SpriteSet implements Drawable {
	/**
	 * Counts value changes made by any PackedSprite. upCount holds the count at the last upload
	 * and starts at -1, so the first draw uploads even when nothing has changed.
	 */
	private int modCount = 0;
	private int upCount = -1;
	
	private final PackedSprite[] sprites;
	private final FloatBuffer buffer;
	private final TextureInfo texture;
	private final ShortBuffer indexes;
	
	public SpriteSet(int size, TextureInfo texture) {
		this.texture = texture;
		sprites = new PackedSprite[size];
		// Four vertices of 44 bytes per sprite; for example, 10 sprites give 1760 bytes, or 440
		// floats. Direct buffers start zeroed, so a slot that is never set has every corner at the
		// origin and collapses to a point.
		buffer = getDirectBuffer(size * 4 *STRIDE_SIZE).asFloatBuffer();
		// Six short indices, 12 bytes, per sprite.
		indexes = getDirectBuffer(size * 2 *INDEX_PER_SPRITE).asShortBuffer();
		for (int i = 0; i < size; i++) {
			// slice() starts at the current position and shares content with the parent, so a
			// PackedSprite's writes land in the uploaded buffer. For example, sprite 2 starts at
			// float 88 and spans 44 floats.
			buffer.position(i * STRIDE_FOR_SPRITE);
			FloatBuffer subBuffer = buffer.slice();
			subBuffer.limit(STRIDE_FOR_SPRITE);
			sprites[i] = new PackedSprite(subBuffer);
			// Triangles 0-1-2 and 1-2-3 cover the quad in the corner order that UpdatePosition
			// writes. The short cast keeps vertex numbers correct only while i * 4 + 3 ≤ 32767,
			// which means up to 8192 sprites.
			indexes.put(i * INDEX_PER_SPRITE + 0, (short) (i * 4 + 0));
			indexes.put(i * INDEX_PER_SPRITE + 1, (short) (i * 4 + 1));
			indexes.put(i * INDEX_PER_SPRITE + 2, (short) (i * 4 + 2));
			indexes.put(i * INDEX_PER_SPRITE + 3, (short) (i * 4 + 1));
			indexes.put(i * INDEX_PER_SPRITE + 4, (short) (i * 4 + 2));
			indexes.put(i * INDEX_PER_SPRITE + 5, (short) (i * 4 + 3));
		}
		// The loop left the parent position at the last slice, so both buffers are reset to start
		// at 0.
		buffer.position(0);
		indexes.position(0);
	}
	
	public static ByteBuffer getDirectBuffer(int capacity){
		return ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
	}

	public Sprite SetSprite(int index, Sprite orgSprite) {
		// Copies orgSprite's state into the slot. Only changes made through the returned sprite
		// reach the shared buffer, and an out-of-range index throws.
		PackedSprite sprite = sprites[index];
		sprite.Set(orgSprite);
		return sprite;
	}

	public void Draw(GLRenderer renderer, DrawContext drawContext) {
		assert GLRenderer.CheckThread();
		if (SetAttributes(renderer, drawContext)) {
			// Every slot is drawn, including slots never filled by SetSprite.
			renderer.DrawElements(GLES20.GL_TRIANGLES, indexes);
		}
		ReleaseAttributes(renderer, drawContext);
	}

	protected boolean SetAttributes(GLRenderer renderer, DrawContext drawContext) {
		assert GLRenderer.CheckThread();
		final int vboId = renderer.GetVBOManager().Get(this);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboId);
		// When nothing has changed, the VBO keeps the last uploaded contents, but the bind above
		// is still needed for the attribute pointers that follow.
		if (modCount > upCount){
			upCount = modCount;
			buffer.rewind();
			Log.d("SpireSet", "UpdateBuffer:" + vboId + " size:" + buffer.limit());
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.limit() * FSIZE, buffer, GLES20.GL_STREAM_DRAW);
			assert GLRenderer.CheckGLError();
		}

		renderer.VertexAttribPointer(Attribute.v4Position, POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, STRIDE_SIZE, POSITION_DATA_POS * FSIZE);
		renderer.VertexAttribPointer(Attribute.v2Transform, TRANSFORM_DATA_SIZE, GLES20.GL_FLOAT, false, STRIDE_SIZE, TRANSFORM_DATA_POS * FSIZE);
		renderer.VertexAttribPointer(Attribute.v2Scale, SCALE_DATA_SIZE, GLES20.GL_FLOAT, false, STRIDE_SIZE, SCALE_DATA_POS * FSIZE);
		renderer.VertexAttribPointer(Attribute.v2UvShift, UVSHIFT_DATA_SIZE, GLES20.GL_FLOAT, false, STRIDE_SIZE, UVSHIFT_DATA_POS * FSIZE);
		renderer.VertexAttribPointer(Attribute.fRotation, ROTATION_DATA_SIZE, GLES20.GL_FLOAT, false, STRIDE_SIZE, ROTATION_DATA_POS * FSIZE);

		if (renderer.BindTexture(texture)) {
			float alpha = 1.0f;
			if (drawContext != null && drawContext.useAlpha()) {
				alpha *= drawContext.getCumuloAlpha();
			}
			renderer.SetUniform(Uniform.v4Color, 1.0f, 1.0f, 1.0f, alpha);
			return true;
		}
		return false;
	}
	
	private void Dump(Vector2 v){
		Log.d("SpriteSet", "Dump:" + v.getX()+":"+v.getY());
	}
	private void Dump(String name, FloatBuffer buffer, int size){
		// mark and reset restore the position after the relative gets, so the size floats are
		// printed from the current position without consuming them.
		buffer.mark();
		
		StringBuffer tmp = new StringBuffer(name + ":");
		
		for(int i=0; i<size; i++){
			tmp.append(String.format("% -8.2f", buffer.get()));
		}
		Log.d("SpriteSet", tmp.toString());
		buffer.reset();
	}
	private static final String HEADER = " Pos.x    Pos.y    Uv_.x    Uv_.y    Tra.x    Tra.y    Sca.x    Sca.y    Uvs.x    Uvs.y    Rot";
	/**
	 * Absolute gets leave the position untouched; a line break starts each 11-float vertex and a
	 * header starts each 44-float sprite.
	 */
	private void Dump(FloatBuffer buffer2){
		StringBuffer tmp = new StringBuffer("\n");
		for(int i=0; i<buffer2.limit(); i++){
			if (i % STRIDE == 0) tmp.append("\n");
			if (i % STRIDE_FOR_SPRITE == 0) tmp.append(HEADER + "\n");
			tmp.append(String.format("% -8.2f ", buffer2.get(i)));
		}
		Log.d("SpriteSet", "Dump:"+tmp.toString());
	}
	

	protected void ReleaseAttributes(GLRenderer renderer, DrawContext drawContext) {
		assert GLRenderer.CheckThread();
		renderer.DisableVertexAttrib(Attribute.v4Position);
		renderer.DisableVertexAttrib(Attribute.v2Transform);
		renderer.DisableVertexAttrib(Attribute.v2Scale);
		renderer.DisableVertexAttrib(Attribute.fRotation);
		renderer.DisableVertexAttrib(Attribute.v2UvShift);
		renderer.SetUniform(Uniform.v4Color, 1.0f, 1.0f, 1.0f, 1.0f);
		assert GLRenderer.CheckGLError();
	}

	class PackedSprite implements Sprite {
		/**
		 * This sprite's 44-float window into the outer buffer; vertex k starts at k * STRIDE.
		 */
		private final FloatBuffer buffer;
		final private MutableVector2 size = new MutableVector2();
		final private MutableVector2 uvShift = new MutableVector2();
		private TexturePart texturePart;
		private boolean bCenter;
		/**
		 * Set only by SetUv. While it is null, SetTexturePart writes the UV corners itself.
		 */
		private MutableVector2 uv;

		private final MutableVector2 split = new MutableVector2();
		private int[] frameNo;
		private int[] length;

		private int animationFrameCount = 0; // アニメーションフレーム数
		private int animationImageNo = 0;
		private boolean isLoop = false;
		private boolean isAnimation = false;
		private int animationImageCount = 0; // アニメーションNo
		private Action.A0 onFinish = null; // アニメーションを実行して、終了したときに呼ばれるメソッド

		public PackedSprite(FloatBuffer buffer) {
			this.buffer = buffer;
		}

		/**
		 * SetTexturePart has to run before SetUVShift, because UpdateUvShift reads texturePart.
		 * Animation state is copied only when org is a SpriteAnimation.
		 */
		void Set(Sprite org) {
			SetCenter(org.GetCenter());
			SetTexturePart(org.GetTexturePart());
			SetPos(org.GetPos());
			SetSize(org.GetSize());
			Vector2 scale = org.GetScale();
			SetScale(scale.getX(), scale.getY());
			SetUVShift(org.getUvShift());
			SetRot(org.GetRot());
			SetUv(org.getUv());
			if (org instanceof SpriteAnimation) {
				animationFrameCount = ((SpriteAnimation) org).getAnimationFrameCount();
				animationImageNo = ((SpriteAnimation) org).getAnimationImageNo();
				isLoop = ((SpriteAnimation) org).isLoop();
				frameNo = ((SpriteAnimation) org).getFrameNo();
				length = ((SpriteAnimation) org).getLength();
				split.Set(((SpriteAnimation) org).getSplit());
				animationImageCount = ((SpriteAnimation) org).getAnimationImageCount();
				onFinish = ((SpriteAnimation) org).getOnFinish();
				isAnimation = ((SpriteAnimation) org).isAnimation();
			}
		}

		public void SetPos(float x, float y) {
			put4Vector2(TRANSFORM_DATA_POS, x, y);
		}

		public void SetPos(Vector2 newPos) {
			put4Vector2(TRANSFORM_DATA_POS, newPos.getX(), newPos.getY());
		}

		public void SetRot(float rot) {
			// Rotation is repeated in all four vertices, and each vertex that differs adds one to
			// modCount; GetRot reads vertex 0 only.
			for (int v = 0; v < 4; v++) {
				if (buffer.get(ROTATION_DATA_POS + STRIDE * v) != rot){
					modCount++;
					buffer.put(ROTATION_DATA_POS + STRIDE * v, rot);
				}
			}
		}

		public void SetScale(float x, float y) {
			// NaN compares unequal to itself, so putVector2 would count it as a change and force
			// an upload on every call.
			assert !Float.isNaN(x);
			assert !Float.isNaN(y);
			put4Vector2(SCALE_DATA_POS, x, y);
		}

		public void SetUVShift(Vector2 s) {
			uvShift.Set(s);
			UpdateUvShift();
		}

		public Vector2 GetPos() {
			// Returns a new read-only snapshot of vertex 0's transform, unlike GetSize, which
			// returns the live field.
			return getVector2(TRANSFORM_DATA_POS);
		}

		public Vector2 GetSize() {
			return size;
		}

		public void SetSize(Vector2 size) {
			this.size.Set(size);
			UpdatePosition();
		}

		public float GetRot() {
			return buffer.get(ROTATION_DATA_POS);
		}

		public Vector2 GetScale() {
			return getVector2(SCALE_DATA_POS);
		}

		public void SetTexturePart(TexturePart texturePart) {
			// The whole set binds a single texture, so a part from another image, compared by
			// image name, is rejected before any state changes.
			if (texturePart.getTextureInfo().getImageName().equals(texture.getImageName()) == false) {
				throw new IllegalArgumentException("Unmatched Texture:" + texturePart.getTextureInfo().getImageName() + "<->" + texture.getImageName());
			}
			this.texturePart = texturePart;

			// UVを、ソースのUVに合わせる
			Vector2 uv = texturePart.getUv();
			// UVs occupy floats 2 and 3 of each vertex's position attribute. The corners get 0 or
			// the part's uv extent to match the corner order, and the part's own offset arrives
			// through the UV-shift attribute instead.
			if (this.uv == null) {
				putVector2(0 + 2, 0, 0);
				putVector2(STRIDE + 2, 0, uv.getY());
				putVector2(STRIDE * 2 + 2, uv.getX(), 0);
				putVector2(STRIDE * 3 + 2, uv.getX(), uv.getY());
			}
			UpdateUvShift();
		}

		public TexturePart GetTexturePart() {
			return texturePart;
		}

		/**
		 * @param pos
		 *            画面座標系
		 */
		public boolean IsContain(Vector2 pos) {
			// Uses only size, not scale or rotation: the box is pos ± size/2 when centered and pos
			// to pos + size otherwise, with the edges excluded.
			Vector2 sq = GetPos();
			Vector2 size = GetSize();
			if (bCenter) {
				return (pos.getX() > sq.getX() - size.getX() / 2) && (pos.getX() < sq.getX() + size.getX() / 2) && (pos.getY() > sq.getY() - size.getY() / 2)
						&& (pos.getY() < sq.getY() + size.getY() / 2);
			} else {
				return (pos.getX() > sq.getX()) && (pos.getX() < sq.getX() + size.getX()) && (pos.getY() > sq.getY()) && (pos.getY() < sq.getY() + size.getY());
			}
		}

		public Vector2 getUv() {
			return texturePart.getUv();
		}

		/**
		 * Resets the counters but does not change the displayed frame. The first switch comes
		 * after length[0] updates and shows frameNo[1].
		 */
		public void Start(int[] frameNo, int[] length, boolean isLoop) {
			this.frameNo = frameNo;
			this.length = length;
			this.isLoop = isLoop;
			isAnimation = true;
			animationImageNo = 0;
			animationFrameCount = 0;
			animationImageCount = 0;
		}

		public void Draw(GLRenderer renderer, DrawContext drawContext) {
			// ここでは何もしない。描画はSpriteSetがまとめて行う
		}

		public void Update() {
			if (isAnimation) {
				doSpriteAnimation();
			}
		}

		private void doSpriteAnimation() {
			animationFrameCount++;
			// Example with frameNo {3,4,5} and length {2,2,2}: the 2nd Update shows frame 4 and
			// the 4th shows frame 5. On the 6th the index reaches 3; a looping animation then
			// shows frame 3, while a non-looping one clamps to 2, stops, calls onFinish and sets
			// frame 5 again.
			if (animationFrameCount >= length[animationImageCount]) {
				animationFrameCount = 0;
				animationImageNo++;
				animationImageCount++;

				if (animationImageCount >= frameNo.length) {
					if (isLoop) {
						animationImageNo = 0;
						animationImageCount = 0;
					} else {
						animationImageCount = frameNo.length - 1;
						isAnimation = false;
						onFinish();
					}
				}
				SetAnimationFrame(frameNo[animationImageCount]);
			}
		}

		/**
		 * アニメーションコマ目の設定
		 * 
		 * @param animationFrame
		 */
		public void SetAnimationFrame(int animationFrame) {
			animationImageNo = animationFrame;
			// Frames run row by row across split.x columns; a split.x below 1 makes the int
			// divisor 0 and throws ArithmeticException.
			int texx = animationImageNo % (int) split.x;
			int texy = animationImageNo / (int) split.x;
			// Component-wise: with split (4,2) and uv (0.5,0.5), frame 5 lands in cell (1,1) and
			// gives the shift (0.125,0.25).
			Vector2 shift = (new MutableVector2(texx, texy)).Multiply(getUv()).Divide(split);
			SetUVShift(shift);
		}

		private void onFinish() {
			if (onFinish != null) {
				onFinish.Exec();
			}
		}

		/**
		 * @param onFinish
		 *            セットする onFinish
		 */
		public void setOnFinish(Action.A0 onFinish) {
			this.onFinish = onFinish;
		}

		public void SetCenter(boolean b) {
			bCenter = b;
			UpdatePosition();
		}

		public Vector2 getUvShift() {
			return uvShift;
		}

		public boolean GetCenter() {
			return bCenter;
		}

		private void putVector2(int pos, float x, float y) {
			// Writing and counting only on a real change keeps repeated identical setter calls
			// from forcing a re-upload.
			if(buffer.get(pos+0)!= x || buffer.get(pos+1)!= y){
				modCount++;
				buffer.put(pos + 0 + 0, x);
				buffer.put(pos + 1 + 0, y);
			}
		}

		private void put4Vector2(int pos, float x, float y) {
			putVector2(pos + 0, x, y);
			putVector2(pos + STRIDE, x, y);
			putVector2(pos + STRIDE * 2, x, y);
			putVector2(pos + STRIDE * 3, x, y);
		}

		private void UpdateUvShift() {
			// Adds the texture part's shift to this sprite's own on a fresh vector, so uvShift
			// itself keeps only the caller's value; texturePart must already be set.
			MutableVector2 s = (new MutableVector2(getUvShift())).Add(texturePart.GetUvShift());
			put4Vector2(UVSHIFT_DATA_POS, s.x, s.y);
		}

		private Vector2 getVector2(int pos) {
			return new ReadOnlyVector2(buffer.get(pos), buffer.get(pos + 1));
		}

		public void SetUv(Vector2 uv) {
			// Keeps a copy and always rewrites the corners, overriding what SetTexturePart wrote.
			this.uv = new MutableVector2(uv);
			// UVを、ソースのUVに合わせる
			putVector2(0 + 2, 0, 0);
			putVector2(STRIDE + 2, 0, uv.getY());
			putVector2(STRIDE * 2 + 2, uv.getX(), 0);
			putVector2(STRIDE * 3 + 2, uv.getX(), uv.getY());
		}

		private void UpdatePosition() {
			/**
			 * x- x+ y- 
			 * 0---2 y+ 1---3
			 */
			if (bCenter) {
				// Size (64,32) gives the corners (-32,-16), (-32,16), (32,-16) and (32,16) for
				// vertices 0 to 3.
				putVector2(0 + POSITION_DATA_POS, -size.x * 0.5f, -size.y * 0.5f);
				putVector2(STRIDE + POSITION_DATA_POS, -size.x * 0.5f, size.y * 0.5f);
				putVector2(STRIDE * 2 + POSITION_DATA_POS, size.x * 0.5f, -size.y * 0.5f);
				putVector2(STRIDE * 3 + POSITION_DATA_POS, size.x * 0.5f, size.y * 0.5f);
			} else { 
				// Uncentered, the transform position is corner 0 and the quad extends by +size.
				putVector2(0 + POSITION_DATA_POS, 0, 0);
				putVector2(STRIDE + POSITION_DATA_POS, 0f, size.y);
				putVector2(STRIDE * 2 + POSITION_DATA_POS, size.x, 0f);
				putVector2(STRIDE * 3 + POSITION_DATA_POS, size.x, size.y);
			}
		}
	}

	// Buffer用 構造情報
	private static final int FSIZE = 4;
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
	private static final int STRIDE_SIZE = STRIDE * FSIZE;    // sizeof(float) * STRIDE
	private static final int INDEX_PER_SPRITE = 3*2; // 3インデックス*面
	private static final int STRIDE_FOR_SPRITE = STRIDE * 4;  // STRIDE * 4頂点

	@Override
	public FloatBuffer CreateVertex() {
		buffer.rewind();
		return buffer;
	}
	@Override
	public int getVBOUsage() {
		return GLES20.GL_DYNAMIC_DRAW;
	}

	public PackedSprite get(int i) {
		return sprites[i];
	}
}
