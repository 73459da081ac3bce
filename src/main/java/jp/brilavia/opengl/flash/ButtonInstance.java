/*
 * Stores the placement of a button in a movie clip frame. MovieClipInstance reads its id on touch
 * to look up the button's target frame.
 */
package jp.brilavia.opengl.flash;

import android.graphics.Matrix;

public class ButtonInstance extends FlashInstance {

    /**
     * Template constructor.
     */
    public ButtonInstance(FlashInstanceBase instanceBase, Matrix matrix, int depth, int id, FlashLibrary lib) {
        super(TYPE_BUTTON);
        this.instanceBase = instanceBase;
        this.depth = depth;
        this.id = id;
        this.library = lib;

        // Both fields refer to the same Matrix object passed in.
        baseMatrix = matrix;
        this.matrix = matrix;
    }

}
