/*
 * Shows a full-screen modal menu over a darkened backdrop, which grows out of and collapses into a
 * horizontal line at centerY. Show activates the group and plays animShow with a bounce ease. Hide
 * only starts animClose, and that animation's finish callback deactivates the group, so the menu
 * stays drawn and touchable until the close ends. Draw paints darken before the children, and
 * IsContain plus Touch claim every touch while the menu is active.
 */
package jp.ralvavex.puzzdex.common;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.FadeAlpha;
import jp.brilavia.opengl.anim.Move;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.object.Background;
import jp.brilavia.opengl.object.Object2DGroup;

public class OverlayMenu extends Object2DGroup {
    private static final int SHOW_ANIM_FRAMES = 5;
    private static final int CLOSE_ANIM_FRAMES = 5;
    /**
     * Scales the menu to (1, 0) vertically and moves it to (0, centerY), while alpha stays at 1.
     */
    protected final Animation animClose;
    private final Animation animShow;

    // 影
    protected final Background darken;

    /**
     * @param layout 配置情報
     * @param objectFactory ObjectFactory
     * @param centerY Y座標
     */
    public OverlayMenu(LayoutManager.Layout layout, ObjectFactory objectFactory, float centerY) {
        super(layout, objectFactory);

        // 背景を暗くする
        darken = (Background)objectFactory.CreateDarken();

        // 今はActiveにしない
        SetActive(false);

        // アニメーションを作成
        animClose = Animation.Merge(new FadeAlpha(1f, 1f, CLOSE_ANIM_FRAMES),
                new Scale(Vector2.E, new ReadOnlyVector2(1f, 0f), CLOSE_ANIM_FRAMES),
                new Move(Vector2.Zero, new ReadOnlyVector2(0f, centerY), CLOSE_ANIM_FRAMES));
        animClose.setOnFinish(new Action.A0() {
            @Override
            public void Exec() {
                SetActive(false);// アニメーションが終わったあと表示を消す
            }
        });
        // Mirror of animClose: it scales from (1, 0) back to full size and moves from (0, centerY)
        // to the origin.
        animShow = Animation.Merge(new FadeAlpha(1f, 1f, SHOW_ANIM_FRAMES),
                new Scale(new ReadOnlyVector2(1f, 0f), Vector2.E, SHOW_ANIM_FRAMES),
                new Move(new ReadOnlyVector2(0f, centerY), Vector2.Zero, SHOW_ANIM_FRAMES));
    }

    @Override
    public void Draw(GLRenderer renderer) {
        // Drawing the shade first keeps it beneath every child of the group.
        darken.Draw(renderer);
        super.Draw(renderer);
    }

    @Override
    public boolean IsContain(Vector2 pos) {
        return true;// 画面をすべて覆う
    }

    @Override
    public boolean Touch(Vector2 pos) {
        // A touch outside the children closes the menu (a button only marks itself pressed, and
        // its tap follows); either way the touch is consumed, so nothing behind the overlay
        // receives it.
        if (!super.Touch(pos) && !super.IsContain(pos))
            Hide();
        return true;// super()が処理済とする
    }

    @Override
    public void Hide() {
        SetAnimation(animClose);
    }

    public void Show() {
        // The ease is set again on every call, just before the animation is attached.
        animShow.setEase(Animation.EASING.EASE_OUT_BOUNCE);
        SetActive(true);
        SetAnimation(animShow);
    }
}
