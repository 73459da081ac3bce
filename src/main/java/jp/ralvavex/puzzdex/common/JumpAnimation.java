package jp.ralvavex.puzzdex.common;

import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;

/** 放物線を描いて移動するアニメーション */
public class JumpAnimation extends Animation {

    private final Vector2 startPos;
    private final Vector2 v0;
    private float g;

    /**
     * @param src
     * 開始位置
     * @param dst
     * dst位置まで飛んでいく
     * @param g 重力
     * @param frames 移動にかけるフレーム数
     */
    public JumpAnimation(final Vector2 src, final Vector2 dst, final float g, final long frames) {
        super(frames, 1);
        this.g = g;
        this.startPos = src;

        // v0.y = d.y - g makes y at t = 1 equal g + v0.y = d.y. For d = (100, -50), g = 200: v0 =
        // (100, -250), and at t = 0.5, y = 50 - 125 = -75.
        final Vector2 d = startPos.Diff(dst);
        this.v0 = new ReadOnlyVector2(
                d.getX(),
                d.getY() - g);
    }

    /**
     * 位置を取得する
     */
    public Vector2 GetPos() {
        // t runs 0 to 1, so the offset is zero at the start and d at the end.
        final float t = this.GetProgress();//0-1
        final float x = v0.getX() * t;//finish が1のとき、x の増分は d.x
        final float y = g * t * t + v0.getY() * t;//y = (v0 * t) + (g * t*t)ですから、d.y = v0.y + g, v0.y = d.y - g
        // Returns a new vector each call; the offset is relative to startPos.
        return new MutableVector2(x, y).Add(startPos);
    }
}
