/*
 * A sprite that reports every touch and tap as handled, so it can block input from reaching what
 * lies beneath it. An optional callback receives each touch position.
 */
package jp.brilavia.opengl.object;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.Const;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.TouchListener;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;

public class TouchBlockObject extends Static2DObject implements TouchListener {
    private Action.A1<Vector2> onTouch;

    public TouchBlockObject(final LayoutManager.Layout layout) {
        super(layout);
        SetPriority(layout.getPri());
    }

    public TouchBlockObject(final boolean bCenter, final Vector2 pos, final Vector2 size, final TexturePart image, final int pri) {
        super(bCenter, pos, size, image);
        SetPriority(pri);
    }

    public TouchBlockObject(final TexturePart texture, final int pri) {
        // Covers the whole screen from the origin.
        super(false, Vector2.Zero, Const.SCREEN_SIZE, texture);
        SetPriority(pri);
    }

    public void SetOnTouch(final Action.A1<Vector2> act) {
        onTouch = act;
    }

    @Override
    public boolean Touch(final Vector2 pos) {
        if (onTouch != null) {
            onTouch.Exec(pos);
        }

        // Returns true even when no callback is set.
        return true;
    }

    @Override
    public boolean Tap(final Vector2 pos) {
        // Taps are consumed without any callback.
        return true;
    }
}
