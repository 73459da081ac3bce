/*
 * Pulses its alpha along sin(π·phase) in additive render mode. Phase grows by elapsed time over T,
 * then the object stays transparent for INTERVAL updates before repeating.
 */
package jp.brilavia.opengl.object;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.LayoutManager;

public class Shine extends Static2DObject {
	private final float T = 1000f;
	private static final int INTERVAL = 30;
	private float phase = 0;
	private long prevTime;
	private int sleep = 0;

	public Shine(LayoutManager.Layout layout) {
		super(layout);
		prevTime = App.getTime();
		SetRenderModeAdditional(true);
	}

	@Override
	public void Update() {
		super.Update();
		// The reset below fires only when sleep reaches exactly 0, so the first cycle uses the
		// constructor's time.
		sleep--;
		if( sleep <= 0 ) {
			if( sleep == 0 ) {
				phase = 0;
				prevTime = App.getTime();
			}
			if( phase <= 1.0f ) {
				long now = App.getTime();
				long span = now - prevTime;
				prevTime = now;
				// A span of 16 adds 0.016 to the phase.
				phase += ((float)span) / T;
				SetColorAlpha( (float)Math.sin(Math.PI * phase) );
			} else {
				SetColorAlpha(0f);
				phase = 0;
				sleep = INTERVAL;
			}
		}
	}
}
