/*
 * Per-level draw state that a parent hands to its children: transform and color terms.
 */
package jp.brilavia.opengl.flash;

import android.graphics.Matrix;

public class FlashDrawContext {
    public ColorTransform multiTerm = null;
    public ColorTransform addTerm = null;
    public Matrix matrix = null;
}
