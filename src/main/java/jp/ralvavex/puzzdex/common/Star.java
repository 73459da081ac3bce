/*
 * Twinkling additive sprite that grows to full size and shrinks back over about 500 ms of clock
 * time. It then stays hidden for a random number of frames before the next twinkle.
 */
package jp.ralvavex.puzzdex.common;

import java.util.Random;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.object.Static2DObject;

public class Star extends Static2DObject {
    private final Random random;
    private float phase;
    private long prevTime;
    private final float T = 500;// 500msで1周期
    private int sleep;

    private static final int INTERVAL = 30;

    public Star(LayoutManager.Layout layout) {
        super(layout, true);
        random = new Random();
        // A random phase and sleep stagger stars that are created together.
        phase = random.nextFloat();
        prevTime = App.getTime();

        // Additional表示に
        SetRenderModeAdditional(true);

        // 最初はばらけさせるためSleep
        sleep = random.nextInt(INTERVAL);
    }

    @Override
    public void Update() {
        super.Update();

        --sleep;
        // sleep keeps falling below zero while a twinkle runs, and only the frame where it is
        // exactly 0 restarts the phase and clock. An initial draw of 0 therefore continues the
        // random starting phase.
        if (sleep <= 0) {
            if (sleep == 0) {
                phase = 0;
                prevTime = App.getTime();
            }
            if (phase <= 1) {
                long time = App.getTime();
                long dtime = time - prevTime;
                prevTime = time;
                // 250 ms after a reset, phase is 0.5, which gives scale sin(π/2) = 1.
                phase += dtime / T;
                // 1周期で大きくなって小さくなる
                SetScale((float) Math.sin(Math.PI * phase));
            } else {
                // 消す
                SetScale(0f);
                phase = 0;
                // The next rest lasts 15 to 29 frames.
                sleep = random.nextInt(15) + 15;
            }
        }
    }
}
