/*
 * Draws a tap ring at each touch or tap position. The sprite jumps there and plays a 10-frame
 * animation that scales from 1 to 3 while fading out. The finish callback then zeroes alpha and
 * scale. Both handlers return false, so the touch is not reported as handled.
 */
package jp.ralvavex.puzzdex.common;

import java.io.FileNotFoundException;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.Const;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TouchListener;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.FadeAlpha;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.object.SpriteNormal;
import jp.brilavia.opengl.object.Static2DObject;

public class TouchTracker extends Static2DObject implements TouchListener {

    /**
     * The same animation instance is attached again on every touch and tap.
     */
    private final Animation animation = Animation.Merge(new Scale(1f, 3f, 10), new FadeAlpha(1f, 0f, 10));

    public TouchTracker() throws FileNotFoundException {
        super(new SpriteNormal(TextureManager.getInstance().getTexturePart("splash_set", "tap1"),
                true, Const.SCREEN_CENTER, new ReadOnlyVector2(100, 100)));
        setOnFinishAnimation(new Action.A0() {
            @Override
            public void Exec() {
                SetColorAlpha(0);
                SetScale(0);
            }
        });

        // 優先度を高くする
        SetPriority(99);
        // Stays invisible until the first touch.
        SetColorAlpha(0f);

        // Additional表示に
        SetRenderModeAdditional(true);
    }

    @Override
    public boolean Touch(Vector2 pos) {
        SetPos(pos);
        SetAnimation(animation);
        return false;
    }

    @Override
    public boolean Tap(Vector2 pos) {
        SetPos(pos);
        SetAnimation(animation);
        return false;
    }
}
