/*
 * Scrolls text across the screen in a loop. It slides in from the right screen edge to x 17 over
 * 20 frames with an ease-out, pauses 30 frames, scrolls left until it is a full width off-screen,
 * then pauses 30 more. The loop restarts when an animation finishes, when the text changes, and on
 * any Update that finds no animation running.
 */
package jp.brilavia.opengl.object;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.Const;
import jp.brilavia.opengl.Font;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.Move;
import jp.brilavia.opengl.anim.Sleep;

public class Ticker extends Text {
    /**
     * Fixed y from the layout, used by every move.
     */
    private final float posY;

    // scroll speed in dots per 30 frames
    private static final int SPEED = 90;

    public Ticker(final String text, final LayoutManager.Layout layout, final int color) {
        this(text, layout, new Font(layout.getHeight(), color));
    }

    public Ticker(final String text, final LayoutManager.Layout layout, final Font font) {
        super(text, layout, font);
        posY = layout.getY();
        setOnFinishAnimation(new Action.A0() {
            @Override
            public void Exec() {
                SetTickerAnimation();
            }
        });
        // Starts scrolling immediately, measured from the text's initial size.
        SetTickerAnimation();
    }

    private void SetTickerAnimation() {
        final float width = GetSize().getX();
        // Frames scale with the width: a width of 250 gives about 83 frames, and at least 1 frame
        // is always used.
        final int frames = Math.max(1, Math.round(width * 30 / SPEED));

        final Animation animation = Animation.Join(
                new Move(new ReadOnlyVector2(Const.SCREEN_SIZE.getX(), posY), new ReadOnlyVector2(17f, posY), 20).setEase(Animation.EASING.EASE_OUT4),
                new Sleep(30),
                new Move(new ReadOnlyVector2(17f, posY), new ReadOnlyVector2(-width, posY), frames),
                new Sleep(30)
                );
        SetAnimation(animation);
    }

    @Override
    public void SetText(final String text) {
        super.SetText(text);
        // Restarts so that the scroll distance and duration match the new width.
        SetTickerAnimation();
    }

    @Override
    public void Update() {
        super.Update();
        if (IsAnimation() == false) {
            SetTickerAnimation();
        }
    }
}
