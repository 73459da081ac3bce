/*
 * Runs a pool of worker threads that share one bounded queue of Runnables. While the loop is
 * running, each thread takes and runs tasks one at a time. Every thread executes this object's run
 * method: it waits on this monitor until runFlag is set, then calls Step repeatedly, and it leaves
 * once aliveFlag is cleared. start launches the threads, Pause and Resume toggle runFlag, and Stop
 * ends them. Subclasses hook in through OnStart, OnResume, OnPaused, OnFinished and Step.
 */
package jp.brilavia.core;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import jp.brilavia.android.Log;
import jp.brilavia.opengl.App;

public class LoopThread implements Runnable {
	// スレッドキュー
	private BlockingQueue<Runnable> tasks = new ArrayBlockingQueue<Runnable>(256);
	// ロースレッドキュー
	private volatile boolean runFlag = false; // true:ループ動作中
	private volatile boolean aliveFlag = true;
	/**
	 * Every thread runs this same object, so all of them share the queue and both flags.
	 */
	private final Thread[] threads;
	private String name;

	public LoopThread(String name, int num) {
		this.name = name;
		threads = new Thread[num];
		for (int i = 0; i < num; ++i) {
			// Threads are named name-0, name-1 and so on, and App identifies the current thread by
			// this name prefix.
			threads[i] = new Thread(this, name + "-" + i);
		}
	}

	public LoopThread(String name) {
		this(name, 1);
	}

	/*
	 * 一般ワーカースレッドのキューに投入する。
	 */
	public boolean Offer(Runnable task) {
		try {
			// When the queue is full, the queued tasks are listed into the exception message
			// instead of blocking in put.
			if (!hasCapacity()) {
				Log.e("Tasks", "No Capa");
				StringBuilder sb = new StringBuilder();
				for (Runnable r : tasks) {
					sb.append(r.toString()).append("\n");
				}
				throw new RuntimeException("No Capa:" + sb);
			}
			tasks.put(task);
			Log.v("Tasks", name + " offered:" + tasks.size() + ":" + task.toString());
			return true;
		} catch (InterruptedException e) {
			Log.e("LoopThread", e);
			return false;
		}
	}

	/*
	 * 低優先ワーカースレッドのキューに投入する。
	 */
	public boolean OfferLow(Runnable task) {
		try {
			// Unlike Offer, a full queue is only logged here, and put then blocks until a worker
			// frees a slot.
			if (!hasCapacity()) {
				Log.e("Tasks", "No Capa");
			}
			tasks.put(task);
			Log.v("Tasks", name + " offered:" + tasks.size() + ":" + task.toString());
			return true;
		} catch (InterruptedException e) {
			Log.e("LoopThread", e.getMessage(), e);
			return false;
		}
	}

	public boolean hasCapacity() {
		return 0 < tasks.remainingCapacity();
	}

	protected Runnable Take() throws InterruptedException {
		return tasks.take();
	}

	protected Runnable Poll() {
		return tasks.poll();
	}

	protected boolean IsEmpty() {
		return tasks.isEmpty();
	}

	synchronized public void start() {
		// 二重Start不可
		assert aliveFlag;

		// runFlag guards the launch, so a second call while running starts nothing.
		if (!runFlag) {
			runFlag = true;
			for (Thread thread : threads) {
				thread.start();
			}
			// Wakes any thread already parked in run's wait loop.
			notifyAll();
		}
	}

	public void Pause() {
		if (runFlag) {
			runFlag = false;
			// One empty task per thread wakes every thread blocked in Take, so its Step returns and
			// the loop sees runFlag false.
			for (Thread thread : threads) {
				Offer(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		}
	}

	synchronized public void Resume() {
		if (!runFlag) {
			runFlag = true;
			// Parked threads wake, call OnResume and go back to stepping.
			notifyAll();
		}
	}

	/**
	 * 停止はリエントラントとする。（どこからでも呼び出して良い）
	 */
	public void Stop() {
		// Clearing runFlag first ends each thread's Step loop even before aliveFlag changes.
		runFlag = false; // まず停止フラグを立てる
		if (aliveFlag) {
			// Only the first call does the shutdown work. Pending tasks are discarded so nothing
			// queued earlier runs, then one DUMMY_TASK per thread unblocks any thread waiting in
			// Take.
			aliveFlag = false;
			// キューを空にする
			tasks.clear();
			for (Thread thread : threads) {
				Offer(DUMMY_TASK);
			}
			// Threads parked in wait see aliveFlag false and leave the outer loop, reaching
			// OnFinished.
			synchronized (this) {
				notifyAll();
			}
		}
	}

	private static final Runnable DUMMY_TASK = new Runnable() {
		@Override
		public void run() {
		}
	};

	@Override
	public void run() {
		OnStart();
		while (aliveFlag) {
			try {
				synchronized (this) {
					// Waiting in a loop tolerates spurious wakeups. It exits when running resumes
					// or when stopping.
					while (!runFlag && aliveFlag) {
						wait();
					}
				}
				if (aliveFlag) {
					OnResume();
					// runFlag is read only between tasks, so a thread blocked in Take needs a
					// queued task before Pause or Stop takes effect.
					while (runFlag) {
						Step();
					}
					OnPaused();
				}
			} catch (InterruptedException e) {
				// An interrupt is only logged, and the outer loop then rechecks aliveFlag.
				Log.e("LoopThread", e);
			}
		}
		OnFinished();
	}

	@SuppressWarnings("static-access")
	protected void Step() {
		assert App.gameThread != null;
		assert App.updateThread != null;
		try {
			Runnable task = Take();
			Log.v("Tasks", name + " takes:" + tasks.size() + ":" + task.toString());
			task.run();
		} catch (RuntimeException e) {
			// A RuntimeException caused by an ApiException goes to App's handler, and every other
			// throwable is logged. A failing task therefore never ends the worker thread.
			if (e.getCause() instanceof ApiException) {
				App.Exception(e);
			} else {
				Log.e("LoopThread", e);
			}
		} catch (Throwable e) {
			Log.e("UnhandledException", e);
		}
	}

	protected void OnFinished() {
	}

	protected void OnPaused() {
	}

	protected void OnResume() {
	}

	protected void OnStart() {
	}

	/**
	 * Same as start; the extra notifyAll runs while the monitor is already held.
	 */
	synchronized public void Start() {
		start();
		notifyAll();
	}

	public boolean IsRun() {
		return runFlag;
	}

	/**
	 * 割り込みを無視するスリープ。割り込みはログに出力するのみ。
	 * 
	 * @param time　スリープする時間
	 */
	public static void sleepIgnoreInterrupt(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			Log.e("Sleep", e);
		}
	}

}
