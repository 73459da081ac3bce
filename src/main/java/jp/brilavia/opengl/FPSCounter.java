/*
 * Tracks frame timing. startFrame and finishFrame bracket each frame and feed its duration in
 * milliseconds into procTime, while the frame counters accumulate.
 */
package jp.brilavia.opengl;

import jp.brilavia.core.EMA;

public class FPSCounter {
	private final EMA procTime = new EMA(0.05f);
	private int fpsCount = 0;
	private long frameCount = 0;
	private long frameStartTime;
	private long oldTime;
	private final String name;

	public FPSCounter(String name) {
		this.name = name;
	}

	public void finishFrame() {
		long frameFinishTime = System.currentTimeMillis();
		// Measures from the last startFrame, so the two calls must alternate.
		procTime.add(frameFinishTime - frameStartTime);
	}

	public void startFrame() {
		frameStartTime = System.currentTimeMillis();
		fpsCount++;
		frameCount++;
		// oldTime starts at 0, so the first frame resets fpsCount, and after that it resets once
		// more than a second has passed.
		if (1000 < frameStartTime - oldTime) {
			oldTime = frameStartTime;
			fpsCount = 0;
		}
	}

	public long getFrameCount() {
		return frameCount;
	}
}
