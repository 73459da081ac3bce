/*
 * Additive flicker sprite that shows fully on about one Update in six, chosen at random, and stays
 * transparent otherwise.
 */
package jp.ralvavex.puzzdex.common;

import java.util.Random;

import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.object.Static2DObject;

public class Thunder extends Static2DObject {

    private final Random random = new Random();

    public Thunder(LayoutManager.Layout layout) {
        super(layout);
        // 加算表示に
        SetRenderModeAdditional(true);
    }

    public Thunder(LayoutManager.Layout layout, boolean visible) {
        super(layout, visible);
        SetRenderModeAdditional(true);
    }

    @Override
    public void Update() {
        SetColorAlpha((random.nextInt(6) == 0) ? 1f : 0f);
    }
}
