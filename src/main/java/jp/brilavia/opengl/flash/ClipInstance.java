/*
 * Mask placeholder in a frame. MovieClipInstance never draws it and only reads its matrix and
 * shape to build the mask area.
 */
package jp.brilavia.opengl.flash;

import android.graphics.Matrix;

public class ClipInstance extends FlashInstance {

    /**
     * Constructor.
     */
    public ClipInstance(FlashInstanceBase instanceBase, Matrix matrix, int depth, int id, FlashLibrary lib) {
        super(TYPE_CLIP);
        this.instanceBase = instanceBase;
        this.depth = depth;
        this.id = id;
        this.library = lib;

        baseMatrix = matrix;

        Matrix m = new Matrix(matrix);
        // id must be a key in library.shapes for shape.matrix to be read.
        FlashShape shape = library.shapes.get(id);
        Matrix shapeMat = shape.matrix;
        // postConcat applies the shape matrix after the placement matrix, the reverse of
        // ShapeInstance's preConcat.
        m.postConcat(shapeMat);
        this.matrix = m;
    }

}
