/*
 * Light ray sprite that counts down a delay in Update, then plays a grow-and-fade-in followed by a
 * shrink-and-fade-out. When that animation ends, the sprite marks itself finished and inactive.
 * SetUp rearms it with a new delay and rotation, and SetFinish ends it early.
 */
package jp.ralvavex.puzzdex.common;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.FadeAlpha;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.object.Static2DObject;

public class LightLine extends Static2DObject {

    private boolean _finished;
    private int _sleep;

    public LightLine(
            final LayoutManager.Layout layout,
            final int sleep,
            final float rot) {
        super(layout);

        this.SetRot(rot);
        this._sleep = sleep;
        this.SetRenderModeAdditional(true);
        this.SetScale(Vector2.Zero);
        this.SetColorAlpha(0.7f);
    }

    @Override
    public void Update() {
        // The countdown fires only when _sleep reaches exactly 0. A delay of 3 starts on the third
        // Update, after which _sleep stays negative until SetUp; a delay of 0 or less never fires.
        this._sleep--;

        if (this._sleep == 0) {
            this.SetActive(true);
            //-------------------------//
            // 光線の描画
            //-------------------------//
            final Scale sc_in = new Scale(new ReadOnlyVector2(0, 1f), new ReadOnlyVector2(1f, 1f), 7, true);
            final FadeAlpha alpha_in = new FadeAlpha(0, 1f, 7);
            final Animation anim_in = Animation.Merge(sc_in, alpha_in);

            final Scale sc_out = new Scale(new ReadOnlyVector2(1f, 1f), new ReadOnlyVector2(0, 1f), 14, true);
            final FadeAlpha alpha_out = new FadeAlpha(1f, 0f, 14);
            final Animation anim_out = Animation.Merge(sc_out, alpha_out);

            final Animation anim = Animation.Join(anim_in, anim_out);

            anim.setOnFinish(new Action.A0() {
                public void Exec() {
                    _finished = true;
                    SetActive(false);
                }
            });

            this.SetAnimation(anim);
        }

        super.Update();
    }

    /** 再利用のための初期化 */
    public void SetUp(final int sleep, final float rot) {
        this._sleep = sleep;
        this.SetRot(rot);
        this._finished = false;
    }

    public boolean IsFinished() {
        return this._finished;
    }

    /**
     * Finished プロパティを切り替える
     * @param finished
     * Finishedにするときはtrue
     */
    public void SetFinish(final boolean finished) {
        this._finished = finished;
        if (finished) {
            // Setting -1 keeps the countdown past 0, so a later Update cannot start the animation.
            this._sleep = -1;
            this.SetActive(false);
        }
    }
}
