/*
 * Draws one textured quad. Position, scale, rotation and UV shift are supplied on each draw.
 * CreateVertex bakes size, control point, UV extent and mirroring into static vertex data. Draw
 * runs on the GL thread: it binds the buffer that the renderer's VBO manager holds for this
 * sprite, sets per-draw attributes in SetAttributes, and calls DrawArrays only if the texture
 * binds. Setters change only fields read at draw time, and size and control point stay fixed after
 * construction. IsContain hit-tests a point against the same rectangle the vertices describe.
 */
package jp.brilavia.opengl.object;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import jp.brilavia.android.Log;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;

public class SpriteNormal implements Drawable,Sprite {
    /*! 描画コンテキストのデフォルトフラグ(描画カクノタイミングでレンダラから渡される定数フラグを使うか) */
    protected static final int RENDER_USE_NONE = (0);
    /**
     * Bit flags, one bit each, meant to be combined with |; RENDER_USE_ALL sets the low 16 bits,
     * which covers every flag above.
     */
    protected static final int RENDER_USE_VERTEX = (1);
    protected static final int RENDER_USE_TRANSFORM = (1 << 1);
    protected static final int RENDER_USE_SCALE = (1 << 2);
    protected static final int RENDER_USE_ROTATION = (1 << 3);
    protected static final int RENDER_USE_COLOR = (1 << 4);
    /*! マテリアル内のUVシフトの値を利用するかどうかのフラグ */
    protected static final int RENDER_USE_UVSHIFT = (1 << 5);
    /*! マテリアル内のテクスチャの値を使うか */
    protected static final int RENDER_USE_TEXTURE = (1 << 6);
    protected static final int RENDER_USE_MASK = (1 << 7);
    protected static final int RENDER_USE_ALL = 0xFFFF;
    /**
     * Mirror options are bit flags read in CreateVertex: bit 0 swaps U, bit 1 swaps V, and
     * MIRROR_ALL (3) swaps both.
     */
    public static final int SPRITE_UV_OPTION_MIRROR_NONE = 0;
    public static final int SPRITE_UV_OPTION_MIRROR_HORIZONTAL = 1;
    public static final int SPRITE_UV_OPTION_MIRROR_VERTICAL = 2;
    public static final int SPRITE_UV_OPTION_MIRROR_ALL =
            SPRITE_UV_OPTION_MIRROR_HORIZONTAL | SPRITE_UV_OPTION_MIRROR_VERTICAL;

    /**
     * controlPoint holds these as ordinal() values: 0 left-up, 1 center, 2 under. Reordering the
     * constants changes what stored ints and caller-passed ints mean.
     */
    public enum SPRITE_NORMAL {
        SPRITE_CONTROL_POINT_LEFT_UP, SPRITE_CONTROL_POINT_CENTER, SPRITE_CONTROL_POINT_UNDER, ;
    }

    private final MutableVector2 size = new MutableVector2();
    /**
     * Serves both as floats per vertex (x, y, u, v) and as bytes per float: the vertex array has
     * 4*FSIZE = 16 floats, and the attribute stride is 4*FSIZE = 16 bytes.
     */
    private final int FSIZE = 4;
    
    private final MutableVector2 pos = new MutableVector2();
    private final MutableVector2 scale = new MutableVector2();
    /**
     * Added to pos at draw time.
     */
    private final MutableVector2 posShift = new MutableVector2();
    /**
     * The sprite's own UV offset, added to the texture part's offset at draw time.
     */
    private final MutableVector2 uvshift = new MutableVector2();
    /**
     * UV extent of the quad; it supplies the far-corner texture coordinates in CreateVertex.
     */
    private final MutableVector2 texCoord = new MutableVector2();
    private int uvOption = SPRITE_UV_OPTION_MIRROR_NONE;
    private float rot;
    private int controlPoint = 0;
    /**
     * Volatile, so a part replaced through SetTexturePart is seen by the thread that draws.
     */
    private volatile TexturePart texturePart;

    /**
     * Only the left-up or center control point is reachable here; a null uv falls back to the
     * texture part's UV extent.
     */
    public SpriteNormal(TexturePart texturePart, boolean bCenter, Vector2 pos, Vector2 size,
            Vector2 scale, Vector2 uv) {
        assert texturePart != null;
        assert (texturePart.getTextureInfo() != null);
        this.texturePart = texturePart;
        controlPoint = bCenter ? SPRITE_NORMAL.SPRITE_CONTROL_POINT_CENTER.ordinal()
                : SPRITE_NORMAL.SPRITE_CONTROL_POINT_LEFT_UP.ordinal();

        this.pos.Set(pos);
        this.size.Set(size);
        this.scale.Set(scale);
        this.rot = 0;
        uvshift.Set(Vector2.Zero);
        texCoord.Set((uv == null) ? texturePart.getUv() : uv);
        this.uvOption = SPRITE_UV_OPTION_MIRROR_NONE;
    }

    /**
     * Unit scale, the texture part's UV and no mirroring.
     */
    public SpriteNormal(TexturePart texturePart, boolean bCenter, Vector2 pos, Vector2 size) {
        this(texturePart, bCenter ? SPRITE_NORMAL.SPRITE_CONTROL_POINT_CENTER.ordinal()
                : SPRITE_NORMAL.SPRITE_CONTROL_POINT_LEFT_UP.ordinal(), pos, size, Vector2.E, null, 0);
    }

    /**
     * Any controlPoint other than 1 or 2 draws and hit-tests as left-up.
     */
    public SpriteNormal(TexturePart texturePart, int controlPoint, Vector2 pos, Vector2 size, Vector2 scale, Vector2 uv, int uvOption) {
        assert texturePart != null;
        assert (texturePart.getTextureInfo() != null);
        this.texturePart = texturePart;
        this.controlPoint = controlPoint;

        this.pos.Set(pos);
        this.size.Set(size);
        this.scale.Set(scale);
        this.rot = 0;
        uvshift.Set(Vector2.Zero);
        texCoord.Set((uv == null) ? texturePart.getUv() : uv);
        this.uvOption = uvOption;
    }

    public SpriteNormal(TexturePart texture, int controlPoint, Vector2 pos, Vector2 size, int uvOption) {
        this(texture, controlPoint, pos, size, Vector2.E, null, uvOption);
    }

    @Override
    public void Update() {
    }

    @Override
    public void SetCenter(boolean b) {
        // The control point is baked into the vertex data, so it cannot be changed after
        // construction.
        throw (new UnsupportedOperationException());
    }

    @Override
    public Vector2 getUvShift() {
        return uvshift;
    }

    @Override
    public boolean GetCenter() {
        // Returns false for the under control point as well as for left-up.
        return SPRITE_NORMAL.SPRITE_CONTROL_POINT_CENTER.ordinal() == controlPoint;
    }

    @Override
    public void Draw(GLRenderer renderer, DrawContext context) {
        // A zero-width or zero-height quad shows nothing, so it is skipped before any GL state is
        // touched.
        if (size.getX() == 0 || size.getY() == 0)
            return;

        assert (GLRenderer.CheckThread());
        // DrawArrays runs only if the texture binds, but the release step runs either way.
        if (SetAttributes(renderer, context)) {
            renderer.DrawArrays();
        }
        ReleaseAttributes(renderer, context);

    }

    protected boolean SetAttributes(GLRenderer renderer, DrawContext context) {
        assert (GLRenderer.CheckThread());
        // The buffer id is looked up for this sprite in the renderer's VBO manager on every draw.
        final int vboIdx = renderer.GetVBOManager().Get(this);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboIdx);
        // All four floats of each vertex, position and UV, go into v4Position, read with a 16-byte
        // stride from offset 0.
        renderer.VertexAttribPointer(GLRenderer.Attribute.v4Position, 4, GLES20.GL_FLOAT, false,
                4 * FSIZE, 0 * FSIZE);

        /*comment:コンタクスト反映*/
        final float posX = pos.x + posShift.getX();
        final float posY = pos.y + posShift.getY();

        {
            // The offsets add: a texture shift of (0.5,0) plus a sprite shift of (0.25,0.5) gives
            // (0.75,0.5).
            final Vector2 textureUvShift = texturePart.GetUvShift();
            final float uvShiftX = textureUvShift.getX() + uvshift.getX();
            final float uvShiftY = textureUvShift.getY() + uvshift.getY();
            // These are constant attributes for the whole quad, which is why moving, scaling,
            // rotating or shifting UV needs no new vertex data.
            renderer.VertexAttrib(GLRenderer.Attribute.v2Transform, posX, posY);
            renderer.VertexAttrib(GLRenderer.Attribute.v2Scale, scale);
            renderer.VertexAttrib(GLRenderer.Attribute.fRotation, rot);
            renderer.VertexAttrib(GLRenderer.Attribute.v2UvShift, uvShiftX, uvShiftY);

        }
        // The result decides whether Draw issues DrawArrays.
        return renderer.BindTexture(texturePart.getTextureInfo());
    }

    protected void ReleaseAttributes(GLRenderer renderer, DrawContext context) {
        assert (GLRenderer.CheckThread());
    }

    private void DumpAttrib(GLRenderer renderer, GLRenderer.Attribute attr) {
        // Formats four components, so the returned array must hold at least four values.
        final float[] val = renderer.GetVertexAttribute(attr);
        assert GLRenderer.CheckGLError();
        Log.d("Render", String.format("%s=(%04.2f %04.2f %04.2f %04.2f)", attr.name(), val[0],
                val[1], val[2], val[3]));
    }

    @Override
    public void SetPos(float x, float y) {
        pos.x = x;
        pos.y = y;
    }

    @Override
    public void SetPos(Vector2 newPos) {
        pos.Set(newPos);
    }

    @Override
    public void SetRot(float rot) {
        this.rot = rot ;
    }

    @Override
    public void SetScale(float x, float y) {
        assert (!Float.isNaN(x));
        assert (!Float.isNaN(y));
        scale.x = x;
        scale.y = y;
    }

    @Override
    public void SetUVShift(Vector2 s) {
        uvshift.Set(s);
    }

    @Override
    public Vector2 GetPos() {
        // Returns the field itself, not a copy, so callers see later moves.
        return pos;
    }

    @Override
    public Vector2 GetSize() {
        return size;
    }

    @Override
    public void SetSize(Vector2 size) {
        // Size is baked into the vertex data, so it is fixed after construction.
        throw (new UnsupportedOperationException());
    }

    @Override
    public float GetRot() {
        return rot;
    }

    @Override
    public Vector2 GetScale() {
        // Hands out scale wrapped in a ReadOnlyVector2 instead of the mutable field.
        return new ReadOnlyVector2(scale);
    }

    private final FloatBuffer makeFloatBuffer(final float[] array) {
        if (array == null) {
            throw new IllegalArgumentException();
        }

        // 32 bits divided by 8 gives 4 bytes per float.
        final int bytecount = Float.SIZE / Byte.SIZE;
        final ByteBuffer byteBuffer = java.nio.ByteBuffer.allocateDirect(array.length * bytecount);
        // GL reads this memory directly, so the buffer is direct and uses native byte order.
        byteBuffer.order(java.nio.ByteOrder.nativeOrder());
        final FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(array);
        // put leaves the position at the end; rewinding to 0 lets the reader start at the first
        // float.
        floatBuffer.position(0);
        return floatBuffer;
    }

    @Override
    public FloatBuffer CreateVertex() {
        assert (size.getX() != 0 || size.getY() != 0) : "size 0@" + texturePart.GetTexturePartName();
        assert (texCoord.getX() != 0 || texCoord.getY() != 0) : "uv 0@" + texturePart.GetTexturePartName();

        // Four vertices of x, y, u, v: slots 0-1 hold the position and 2-3 the UV of vertex 0, and
        // each further 4 floats hold the next vertex.
        final float[] buffer = new float[4 * FSIZE];
        // With size (64,32), a center control point gives corners (-32,-16), (-32,16), (32,-16)
        // and (32,16).
        if (SPRITE_NORMAL.SPRITE_CONTROL_POINT_CENTER.ordinal() == controlPoint) {
            buffer[0] = -size.x * 0.5f;
            buffer[1] = -size.y * 0.5f;
            buffer[4] = -size.x * 0.5f;
            buffer[5] = size.y * 0.5f;
            buffer[8] = size.x * 0.5f;
            buffer[9] = -size.y * 0.5f;
            buffer[12] = size.x * 0.5f;
            buffer[13] = size.y * 0.5f;
        } else if (SPRITE_NORMAL.SPRITE_CONTROL_POINT_UNDER.ordinal() == controlPoint) {
            // For the under control point, x is centered and y runs from -height to 0, so the
            // anchor is the middle of the y = 0 edge.
            buffer[0] = -size.x * 0.5f;
            buffer[1] = -size.y;
            buffer[4] = -size.x * 0.5f;
            buffer[5] = 0;
            buffer[8] = size.x * 0.5f;
            buffer[9] = -size.y;
            buffer[12] = size.x * 0.5f;
            buffer[13] = 0;
        } else {
            // Left-up, also used for any unknown control point: the quad spans (0,0) to size.
            buffer[0] = 0;
            buffer[1] = 0;
            buffer[4] = 0;
            buffer[5] = size.y;
            buffer[8] = size.x;
            buffer[9] = 0;
            buffer[12] = size.x;
            buffer[13] = size.y;
        }

        // 画像の切り抜き対応
        final boolean mirrorH = (uvOption & SPRITE_UV_OPTION_MIRROR_HORIZONTAL) > 0;
        final boolean mirrorV = (uvOption & SPRITE_UV_OPTION_MIRROR_VERTICAL) > 0;

        // Unmirrored UVs match the corners: (0,0), (0,v), (u,0), (u,v). Horizontal mirroring swaps
        // U between the left and right vertices, and vertical mirroring swaps V between bottom and
        // top; for example, texCoord (0.5,0.25) mirrored horizontally gives (0.5,0) for vertex 0
        // and (0,0) for vertex 2.
        buffer[2] = (mirrorH) ? texCoord.x : 0;
        buffer[3] = (mirrorV) ? texCoord.y : 0;
        buffer[6] = (mirrorH) ? texCoord.x : 0;
        buffer[7] = (mirrorV) ? 0 : texCoord.y;
        buffer[10] = (mirrorH) ? 0 : texCoord.x;
        buffer[11] = (mirrorV) ? texCoord.y : 0;
        buffer[14] = (mirrorH) ? 0 : texCoord.x;
        buffer[15] = (mirrorV) ? 0 : texCoord.y;

        return makeFloatBuffer(buffer);
    }

    @Override
    public int getVBOUsage() {
        // Vertex data does not change after creation; every mutable value goes through the
        // per-draw attributes instead.
        return GLES20.GL_STATIC_DRAW;
    }

    @Override
    public void SetTexturePart(TexturePart texturePart) {
        assert (texturePart != null);
        // Only the new part's texture and UV shift are read when drawing; the vertex UV extent
        // stays as set at construction.
        this.texturePart = texturePart;
    }

    @Override
    public TexturePart GetTexturePart() {
        return texturePart;
    }

    @Override
    public boolean IsContain(Vector2 pos) {
        boolean result = true;
        final Vector2 basePos = GetPos();
        // The hit area uses the scaled size but does not account for rotation or posShift.
        final MutableVector2 size = new MutableVector2(GetSize());
        size.Multiply(GetScale());

        // ordinal:列番号 名無し0:SPRITE_CONTROL_POINT_LEFT_UP
        // ordinal:列番号 SPRITE_CONTROL_POINT_CENTER=1
        // ordinal:列番号 SPRITE_CONTROL_POINT_UNDER=2
        if (controlPoint == SPRITE_NORMAL.SPRITE_CONTROL_POINT_CENTER.ordinal()) {
            // Bounds are strict, so a point on the edge counts as outside. For example, pos
            // (100,100), size (20,10) and scale (2,1) accept x in (80,120) and y in (95,105).
            result = (pos.getX() > basePos.getX() - size.x / 2)
                    && (pos.getX() < basePos.getX() + size.x / 2)
                    && (pos.getY() > basePos.getY() - size.y / 2)
                    && (pos.getY() < basePos.getY() + size.y / 2);
        } else
            if (SPRITE_NORMAL.SPRITE_CONTROL_POINT_UNDER.ordinal() == controlPoint) {
            // Matches CreateVertex for the under control point: y runs from pos.y - height up to
            // pos.y.
            result = (pos.getX() > basePos.getX() - size.x / 2)
                    && (pos.getX() < basePos.getX() + size.x / 2)
                    && (pos.getY() > basePos.getY() - size.y) && (pos.getY() < basePos.getY());
        } else {
            result = (pos.getX() > basePos.getX()) && (pos.getX() < basePos.getX() + size.x)
                    && (pos.getY() > basePos.getY()) && (pos.getY() < basePos.getY() + size.y);
        }
        return result;
    }

    @Override
    public Vector2 getUv() {
        return texCoord;
    }

    @Override
    public String toString() {
        // Logs and debug output show the texture part name.
        return texturePart.GetTexturePartName();
    }
}
