/*
 * Runs the game's fixed-rate update loop. Each Step runs due delayed tasks and queued tasks,
 * refreshes text textures, and updates the current State, or the loading animation if the state is
 * not ready. It then clears one-shot input triggers, sleeps until the frame's scheduled end and
 * requests a render. Times are kept in milliseconds shifted left by 16 bits, so a frame length
 * keeps a fractional millisecond part. The finish time returned by Sleep becomes the next frame's
 * start, which keeps frames on a fixed schedule instead of drifting by each frame's work.
 */
package jp.brilavia.opengl;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

import jp.brilavia.android.Log;
import jp.brilavia.android.SoundManager;
import jp.brilavia.core.Action;
import jp.brilavia.core.LoopThread;
import jp.brilavia.opengl.object.Object2D;

public class UpdateThread extends LoopThread {
	public static final String UpdateThreadName = "UpdateThread";
	private int currentFsp;
	// 最新のフレーム更新完了時刻
	private long lastFrameFinishTime;
	// ベースとなる時刻
	private long baseTime = 2184533;

	public UpdateThread() {
		super(UpdateThreadName);
	}

	private final FPSCounter fpsCounter = new FPSCounter("UpdateThread");

	@Override
	protected void OnResume() {
		lastFrameFinishTime = (System.currentTimeMillis() << 16);
	}

	public void setFPS(int fps) {
		currentFsp = fps;
		// 1000 ms shifted by 16 is 65536000; at 60 fps this gives 1092266, about 16.67 ms.
		baseTime = (65536000 / fps);
	}

	public int getFPS() {
		return currentFsp;
	}

	@Override
	protected void Step() {
		fpsCounter.startFrame();

		long frameStartTime = lastFrameFinishTime;
		long frameFinishTime = frameStartTime + baseTime;
		// Tasks stop one millisecond (65536) before the frame's scheduled end.
		long timeLimit = frameFinishTime - 65536;

		boolean stateUpdated = false;
		try {
			DoTask(timeLimit);
			// テクスチャイメージの作成
			if (TextureManager.isInitialized()) {
				TextManager.getInstance().UpdateTexture(false);
			}
			stateUpdated = UpdateState();
			if (!stateUpdated) {
				Object2D loading = App.GetActivity().GetRenderer()
						.getLoading();
				if (loading != null) {
					loading.Update();
				}
			}

			UserOperations userOperations = App.GetActivity()
					.getUserOperations();
			// Triggers are cleared after the state has read them, so each input event is seen by
			// one update.
			userOperations.resetAllTrigger();

			fpsCounter.finishFrame();
			lastFrameFinishTime = Sleep(frameFinishTime);
		} catch (NullPointerException e) {
			App.Exception(e);
		} catch (InterruptedException e) {
			App.Exception(e);
		} catch (RuntimeException e) {
			App.Exception(e);
		} finally {
			// Rendering is requested even when the step threw.
			App.GetActivity().RequestRender();
		}
	}

	private boolean UpdateState() {
		boolean stateUpdated = false;
		State state = App.GetState();
		if (state != null) {

			if (!state.isDataInitialized()) {
				state.InitializeData();
			}

			if (state.isDataInitialized()) {
				if (state.isInitialized()) {
					SoundManager.getInstance().update();
					state.Update();
					stateUpdated = true;
				}
			}
		}
		return stateUpdated;
	}

	private void DoTask(long timeLimit) {
		/* 遅延時間があるタスクを処理 */
		while (GetCurrentTime() < timeLimit && !delayQueue.isEmpty()) {
			// poll returns only an expired task, or null when the earliest one is not yet due,
			// which ends the loop.
			DelayedTask task = delayQueue.poll();
			if (task != null) {
				task.Exec();
			}
			if (task == null) {
				break;
			}
		}
		/* 即時実行タスクを処理 */
		while (GetCurrentTime() < timeLimit && !IsEmpty()) {
			Runnable task = Poll();
			if (task != null) {
				task.run();
			}
		}
	}

	private long Sleep(long frameFinishTime) throws InterruptedException {
		long curTime = GetCurrentTime();
		long sleepTime = frameFinishTime - curTime;

		// スリープ時間がおかしい場合は0.001秒はスリープする
		if (sleepTime < 65536) {
			sleepTime = 65536;
			frameFinishTime = curTime + sleepTime;
		}

		// ミリ秒に変換
		long sleepMs = sleepTime >> 16;

		// 100ミリ秒を上限とする
		if (sleepMs > 100) {
			Log.d("Sleep", "lastFrameFinishTime:" + (lastFrameFinishTime >> 16));
			Log.d("Sleep", "curTime:" + (curTime >> 16));
			Log.d("Sleep", "frameFinishTime:" + (frameFinishTime >> 16));
			Log.d("Sleep", "sleepMs:" + sleepMs);
			sleepMs = 100;
			frameFinishTime = curTime + (sleepMs << 16);
		}
		Thread.sleep(sleepMs);
		return frameFinishTime;
	}

	private long GetCurrentTime() {
		return System.currentTimeMillis() << 16;
	}

	public long GetFrameCount() {
		return fpsCounter.getFrameCount();
	}

	// 遅延付きタスクの順序つきキュー
	private final DelayQueue<DelayedTask> delayQueue = new DelayQueue<DelayedTask>();

	public void OfferDelayTask(long msec, Action.A0 task) {
		delayQueue.put(new DelayedTask(msec, task));
	}

	private static class DelayedTask implements Delayed {
		private final long targetTime;
		private final Action.A0 task;

		private DelayedTask(long delayMSec, Action.A0 task) {
			// Deadline uses App.getTime in milliseconds, not the shifted clock of the loop.
			this.targetTime = App.getTime() + delayMSec;
			this.task = task;
		}

		@Override
		public long getDelay(TimeUnit timeUnit) {
			// タイムアップ済みの場合負値になる
			return timeUnit.convert(targetTime - App.getTime(),
					TimeUnit.MILLISECONDS);
		}

		@Override
		public int compareTo(Delayed delayed) {
			// Orders tasks by remaining delay, so the queue head is the one due soonest.
			return (int) (getDelay(TimeUnit.MILLISECONDS) - delayed
					.getDelay(TimeUnit.MILLISECONDS));
		}

		public void Exec() {
			task.Exec();
		}
	}
}
