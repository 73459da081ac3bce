/*
 * Oscillates a position sinusoidally around origin, covering one sine period per animation cycle.
 * It loops forever, or stops looping once GetPos has been called more than loopFrame times.
 */
package jp.ralvavex.puzzdex.common;

import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;

public class SinCurve extends Animation {

    private final Vector2 origin;
    private final Vector2 amp;
    /**
     * Counts GetPos calls, not elapsed time.
     */
    private long countFrame;
    private long loopFrame;

    /**
     * ループし続ける
     * @param origin 軸
     * @param amp 振幅
     * @param frames フレーム
     */
    public SinCurve(Vector2 origin, Vector2 amp, long frames) {
        super(frames, 1);
        this.origin = origin;
        this.amp = amp;
        countFrame = 0;
        loopFrame = 0;
        setLoop(true);
    }
    /**
     * 指定したフレームでループをやめる
     * @param origin 軸
     * @param amp 振幅
     * @param frames フレーム
     * @param loopFrame ループ終了するフレーム
     */
    public SinCurve(Vector2 origin, Vector2 amp, long frames, long loopFrame) {
        super(frames, 1);
        this.origin = origin;
        this.amp = amp;
        countFrame = 0;
        // With loopFrame 100, the 101st GetPos call switches looping off.
        this.loopFrame = loopFrame;
        setLoop(true);
    }

    @Override
    public Vector2 GetPos() {
        ++countFrame;
        // loopFrame以上にループするが0はループ設定を解除しない
        if (countFrame > loopFrame && loopFrame != 0)
            setLoop(false);
        // Computes origin + amp * sin(2π·progress) in a new vector; progress 0.25 gives origin +
        // amp and 0.75 gives origin - amp.
        return new MutableVector2(amp).Multiply((float)Math.sin(2 * Math.PI * GetProgress())).Add(origin);
    }

}
