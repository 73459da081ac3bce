/*
 * Base for every placed display object. Draw switches to the Flash shader, starts from an identity
 * transform and hands off to Draw2, which subclasses override to draw recursively. Afterwards it
 * resets the m3Matrix uniform and restores the shader that was active before. Each subtype passes
 * one of the TYPE_ codes.
 */
package jp.brilavia.opengl.flash;

import android.graphics.Matrix;

import java.util.ConcurrentModificationException;

import jp.brilavia.android.Log;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.object.Object2D;

public class FlashInstance extends Object2D {

    static final int TYPE_MOVIECLIP = 1;
    static final int TYPE_SHAPE = 2;
    static final int TYPE_TEXT = 3;
    static final int TYPE_BUTTON = 4;
    static final int TYPE_CLIP = 5;

    public int type;
    public FlashInstanceBase instanceBase;
    public ColorTransform multiTerm = null;
    public ColorTransform addTerm = null;
    public int id;
    public Matrix baseMatrix;
    public Matrix matrix;
    public int depth;
    protected FlashLibrary library;

    /**
     * Constructor.
     */
    public FlashInstance(int type) {
        super(true);
        this.type = type;
    }

    /**
     * Draws nothing by default, so ButtonInstance and ClipInstance produce no output here.
     */
    public void Draw2(GLRenderer renderer, FlashDrawContext context) {
    }

    @Override
    public void Draw(GLRenderer renderer) {
        assert GLRenderer.CheckThread();

        try {
            // Saved so that the caller's shader is active again once the Flash tree is drawn.
            final int shader = renderer.getShader();
            // Flash shader.
            renderer.ChangeShader(5);

            FlashDrawContext context = new FlashDrawContext();
            context.matrix = new Matrix();
            Draw2(renderer, context);

            renderer.SetUniform(GLRenderer.Uniform.m3Matrix, new Matrix());
            renderer.ChangeShader(shader);
        } catch (ConcurrentModificationException e) {
            Log.e("ConcurrentModificationException", e);
        }
    }

}
