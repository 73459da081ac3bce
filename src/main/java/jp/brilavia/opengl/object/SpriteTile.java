/*
 * Draws one cell of a texture cut into a grid. The constructor shrinks the sprite's UV extent to
 * one cell, and SetLocalId moves the UV offset to that cell's column and row.
 */
package jp.brilavia.opengl.object;

import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;

public class SpriteTile extends SpriteNormal {
    private int localId;

    private Vector2 split;

    public SpriteTile(final TexturePart texture, final Vector2 pos, final Vector2 size,
            final Vector2 split, final int localId, final boolean bCenter) {
        super(texture, bCenter, pos, size, Vector2.E, new MutableVector2(texture.getUv()).Divide(split));
        this.split = split;
        SetLocalId(localId);
    }

    public void SetLocalId(final int localId) {
        this.localId = localId;

        // Ids are 1-based and run row by row. With a split x of 4, id 6 gives column 5 % 4 = 1 and
        // row 5 / 4 = 1.
        final int texx = (localId - 1) % (int)split.getX();
        final int texy = (localId - 1) / (int)split.getX();

        final Vector2 uv = getUv();
        final Vector2 uvShift = new MutableVector2(uv).Multiply(texx, texy);

        SetUVShift(uvShift);
    }

    public int GetLocalId() {
        return localId;
    }
}
