/*
 * Draws one bitmap shape. It resolves the color terms, combines the parent transform with its own,
 * sets both as shader uniforms and then draws the bits object.
 */
package jp.brilavia.opengl.flash;

import android.graphics.Matrix;

import jp.brilavia.opengl.GLRenderer;

public class ShapeInstance extends FlashInstance {

    /**
     * Template constructor.
     */
    public ShapeInstance(FlashInstanceBase instanceBase, Matrix matrix, int depth, int id, FlashLibrary lib) {
        super(TYPE_SHAPE);
        this.instanceBase = instanceBase;
        this.depth = depth;
        this.id = id;
        this.library = lib;

        baseMatrix = matrix;

        Matrix m = new Matrix(matrix);
        FlashShape shape = library.shapes.get(id);
        Matrix shapeMat = shape.matrix;
        // preConcat applies the shape's own matrix before the placement matrix, so the bitmap is
        // set in shape space first and then positioned.
        m.preConcat(shapeMat);
        this.matrix = m;
    }

    public void Draw2(GLRenderer renderer, FlashDrawContext srcContext) {
        if (!instanceBase._visible) {
            return;
        }

        // multi/add term. 値は0-256の整数.
        ColorTransform multi = srcContext.multiTerm;
        ColorTransform add = srcContext.addTerm;
        if (multiTerm != null) multi = multiTerm;
        if (addTerm != null) add = addTerm;

        // null時は既定の値.
        if (multi == null) {
            multi = new ColorTransform(256, 256, 256, 256);
        }
        if (add == null) {
            add = new ColorTransform(0, 0, 0, 0);
        }

        // Set multi/add term.
        renderer.SetUniform(GLRenderer.Uniform.multiTerm, multi.r / 256f, multi.g / 256f, multi.b / 256f, multi.a / 256f);
        renderer.SetUniform(GLRenderer.Uniform.addTerm, add.r / 256f, add.g / 256f, add.b / 256f, add.a / 256f);

        // Concat matrix.
        Matrix m = new Matrix(srcContext.matrix);
        // Same order as in the clip: this shape's matrix first, then the parent's accumulated
        // transform.
        m.preConcat(matrix);

        // Set conversion matrix.
        renderer.SetUniform(GLRenderer.Uniform.m3Matrix, m);

        // Draw object.
        int bitsId = library.shapes.get(id).bitsId;
        FlashBits bits = library.bits.get(bitsId);
        // Bits without a created obj are skipped, though the uniforms have already been set.
        if (bits.obj != null) {
            bits.obj.Draw(renderer);
        }
    }

}
