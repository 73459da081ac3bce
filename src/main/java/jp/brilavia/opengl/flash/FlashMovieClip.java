/*
 * Movie clip definition whose per-frame action lists and display lists are indexed by frame
 * number. MovieClipInstance steps through them.
 */
package jp.brilavia.opengl.flash;

import android.graphics.Matrix;

public class FlashMovieClip {
    public final int id;
    public final int frameCount;

    // [frameId]
    public final FlashInstanceBase[] instanceBases;
    /**
     * Indexed by frame number, from 0 to frameCount-1.
     */
    public final DoAction[][] frameActions;
    public final FlashInstance[][] frameInstances;

    public FlashMovieClip(int id, int frameCount,
                          FlashInstanceBase[] instanceBases,
                          DoAction[][] frameActions,
                          FlashInstance[][] frameInstances)
    {
        this.id = id;
        this.frameCount = frameCount;
        this.instanceBases = instanceBases;
        this.frameActions = frameActions;
        this.frameInstances = frameInstances;
    }

    /**
     * setValues takes the values in row-major order, so scaleX and rotationSkew1 form the first
     * row and rotationSkew0 and scaleY the second. Example: translate (10,20), scale 2, no skew
     * maps the point (1,1) to (12,22).
     */
    public static Matrix createMatrix(double translateX, double translateY, double scaleX, double scaleY, double rotationSkew0, double rotationSkew1) {
        Matrix m = new Matrix();
        float[] vals = {
                (float) scaleX, (float) rotationSkew1, (float) translateX,
                (float) rotationSkew0, (float) scaleY, (float) translateY,
                0, 0, 1
        };
        m.setValues(vals);
        return m;
    }
}
