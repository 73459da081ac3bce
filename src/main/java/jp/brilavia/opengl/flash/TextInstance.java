/*
 * Draws a text field whose content is read each draw from the root clip's variables, under the
 * combined parent and placement transform.
 */
package jp.brilavia.opengl.flash;

import android.graphics.Matrix;

import jp.brilavia.opengl.GLRenderer;

public class TextInstance extends FlashInstance {

    /**
     * Constructor.
     */
    public TextInstance(FlashInstanceBase instanceBase, Matrix matrix, int depth, int id, FlashLibrary lib) {
        super(TYPE_TEXT);
        this.instanceBase = instanceBase;
        this.depth = depth;
        this.id = id;
        this.library = lib;

        baseMatrix = matrix;
        this.matrix = matrix;
    }

    public void Draw2(GLRenderer renderer, FlashDrawContext srcContext) {
        // Concat matrix.
        Matrix m = new Matrix(srcContext.matrix);
        // This instance's matrix is applied first, then the parent's accumulated transform.
        m.preConcat(matrix);

        // Set conversion matrix.
        renderer.SetUniform(GLRenderer.Uniform.m3Matrix, m);

        // Draw object.
        FlashText flashText = library.texts.get(id);
        // The first two characters are always dropped, and the rest is the key into root's
        // variables. An unset key hands null to SetText.
        final String varName = flashText.variableName.substring(2);
        final String text = library.root.instanceBase.variables.get(varName);
        flashText.obj.SetText(text);
        flashText.obj.Draw(renderer);
    }

}
