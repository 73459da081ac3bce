package jp.brilavia.opengl.flash;

import android.graphics.Matrix;

public class FlashShape {

    public final int id;
    public final int bitsId;
    /**
     * Applied before the placement matrix in ShapeInstance and after it in ClipInstance.
     */
    public final Matrix matrix;

    /**
     * Constructor.
     * @param id character id.
     * @param bitsId bits object id.
     * @param matrix matrix / x, y, scale, rotation.
     */
    public FlashShape(int id, int bitsId, Matrix matrix) {
        this.id = id;
        this.bitsId = bitsId;
        this.matrix = matrix;
    }
}
