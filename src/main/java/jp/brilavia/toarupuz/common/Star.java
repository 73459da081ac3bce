/*
 * Twinkling sprite drawn with additive blending. It waits a random number of frames, then scales
 * along sin(phase·π) as phase runs from 0 to 1 over 500 units of App.getTime. Afterwards it stays
 * hidden for 15 to 29 frames before twinkling again.
 */
package jp.brilavia.toarupuz.common;

import java.util.Random;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.object.Static2DObject;

public class Star extends Static2DObject {

	private static final int INTERVAL = 30;
	private final float T = 500f;
	private final Random random;
	private int sleep;
	private float phase;
	private long prevTime;
	/**
	 * コンストラクタ
	 * @param layout レイアウト
	 */
	public Star(LayoutManager.Layout layout) {
		super(layout, true);
		random = new Random();
		phase = random.nextFloat();
		prevTime = App.getTime();
		SetRenderModeAdditional(true);
		sleep = random.nextInt(INTERVAL);
	}
	@Override
	public void Update() {
		super.Update();
		--sleep;
		if (sleep <= 0) {
			// sleep keeps dropping below zero during a twinkle, so the phase and clock reset only
			// on the frame where it first reaches zero.
			if (sleep == 0) {
				phase = 0f;
				prevTime = App.getTime();
			}
			if (phase <= 1f) {
				long now = App.getTime();
				long dt = now - prevTime;
				prevTime = now;
				phase += dt / T;
				final float scale = (float)Math.sin(phase * Math.PI);
				SetScale(scale);
			} else {
				SetScale(0f);
				phase = 0f;
				sleep = random.nextInt(INTERVAL / 2) + INTERVAL / 2;
			}
		}
	}

}
