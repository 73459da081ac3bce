/*
 * Static hub for the running app. It holds the current activity, the current page State and its
 * factory, and the voice, game and update threads that other code posts work to. InitThread builds
 * the threads while startCount is zero, and Start launches them on the first call. Pause and
 * Resume halt and wake them, and Stop shuts them down once every Start is matched. SetState either
 * changes scene inside the current SceneBasedState or asks the StateFactory for a new State under
 * the update thread's lock.
 */
package jp.brilavia.opengl;

import android.content.pm.PackageManager;

import jp.ralvavex.puzzdex.lib.GameApi;
import jp.brilavia.android.AndroidUtil;
import jp.brilavia.android.Device;
import jp.brilavia.android.Log;
import jp.brilavia.android.SoundManager;
import jp.brilavia.core.Action;
import jp.brilavia.core.LoopThread;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Object2D;

public final class App {

	public static final String GameThreadName = "GameThread";
	public static final String VoiceThreadName = "VoiceThread";

	/**
	 * Volatile so every thread sees the activity and state most recently set.
	 */
	private static volatile OpenGLSurfaceActivity act;
	private static volatile State state;
	private static StateFactory stateFactory;

	public static ThreadLocal<Throwable> stackContext = new ThreadLocal<Throwable>();

	/**
	 * ボタンクリック時に呼び出される共通イベント。
	 */
	public static Action.A2<Object2D,Boolean> OnButtonTouch = null;

	public static TexturePart textureNotFound;

	public static TextSettings TextSettings = new TextSettings();

	public static long cacheRev = 0;

	/**
	 * 例外処理ハンドラ
	 */
	public static Action.A1<Throwable> exceptionHandler = null;

	/** Startが呼ばれた回数 */
	private static volatile int startCount;

	private static long startTime = System.currentTimeMillis();

	public static int DefaultBGM;

	public static boolean resumeFlag = false;

	/**
	 * 画面遷移を起こす。アクションから実行される事を前提とする。
	 */
	public static void SetState(String newStateName) {
		SetState(new PagePath(newStateName,null,null));
	}
	public static void SetState(String newStateName, String scene, Object param) {
		SetState(new PagePath(newStateName,scene,param));
	}
	public static void SetState(final PagePath pagePath) {
		// Before any switch, voice playback stops and the touch tracker is re-enabled.
		SoundManager.getInstance().stopVoice();
		GameApi.ActionLog("Trace", "SetState", pagePath.toString());

		Object2D tracker = App.GetActivity().getUserOperations().getTouchTracker();
		if (tracker != null) {
			tracker.SetActive(true);
		}

		// With the same page name and a scene-based state, only the scene changes and the State
		// object is kept.
		if (isState(pagePath.getState()) && App.state instanceof SceneBasedState) {
			SceneBasedState sbs = (SceneBasedState) App.state;
			sbs.ChangeScene(pagePath.getScene(), pagePath.getParam()); // シーン切り替え処理
		} else {
			final OpenGLSurfaceActivity act = App.GetActivity();
			// Activity-side work goes through UIManager's queue rather than running on this
			// thread.
			UIManager.Queue(new Runnable() {
				@Override
				public void run() {
					act.onChangeState();
					act.SetScreenOn(true);
				}
			});

			// Locking on updateThread keeps the swap from interleaving with code holding the same
			// lock. A null result leaves the old state in place.
			synchronized (updateThread) {
				// 画面遷移処理
				State newState = stateFactory.getState(pagePath);
				if (newState != null) {
					state = newState;
				} else {
					Log.e("App", "State not found:" + pagePath); // 例外処理に戻さない
				}
			}
		}
	}

	private static boolean isState(String name) {
		// "card" is compared as "card2", so going to card while on card2 changes only the scene.
		if ("card".equals(name)) {
			name = "card2";
		}
		// False when either the name or the current state is null.
		return name != null && state != null ? state.getPageName().equals(
				name) : false;
	}

	public static final State GetState() {
		return state;
	}

	public static OpenGLSurfaceActivity GetActivity() {
		return act;
	}

	/**
	 * ゲーム終了。アクションから実行される事を前提とする。
	 */
	public static void Finish() {
		Trace("Finish");
		// Clearing state before finishing leaves no page to run.
		state = null;
		act.finish();
	}

	/**
	 * アプリケーションが起動した時に呼び出す
	 */
	public static void Start() {
		Trace("Start");

		// Counts Start against Stop. For example, Start, Start, Stop leaves 1: only the first
		// Start launched the threads, and they keep running.
		startCount++;
		// 初回のみ処理
		if (startCount <= 1) {
			try {
				String sig = AndroidUtil.GetPackageSignature(act);
				Log.d("PuzSig", sig);
			} catch (PackageManager.NameNotFoundException e) {
				UIManager.ErrorDialog(e);
			}

			assert updateThread != null && gameThread != null && voiceThread != null;

			// A state that does not allow reentry is dropped before the threads start.
			if (state != null && !state.isAllowReentrant()) {
				state = null;
			}

			// The voice, game and update threads are started in that order.
			voiceThread.Start();

			gameThread.Start();

			updateThread.Start();
		}
	}

	private static void Trace(String s) {
		// The log shows startCount, the update thread's hash code and the activity name, with 0
		// and "" when either is absent.
		int updateHashCode = 0;
		if (updateThread != null)
			updateHashCode = updateThread.hashCode();
		String actName = "";
		if (act != null)
			actName = act.getLocalClassName();
		Log.d("App.Trace", startCount + ":" + s + "\t" + updateHashCode + ":"
				+ actName);
	}

	public static void Restart() {
		Trace("Restart");
		// InitThread rebuilds the threads only when startCount is 0.
		InitThread();
	}

	private static void StopThreads() {

		if (voiceThread != null) {
			voiceThread.Stop();
		}
		if (gameThread != null) {
			gameThread.Stop();
		}
		if (updateThread != null) {
			updateThread.Stop();
		}
	}

	public static volatile LoopThread gameThread;
	public static volatile LoopThread voiceThread;

	/**
	 * アプリケーションが再開した時に呼び出す
	 */
	public static void Resume(OpenGLSurfaceActivity act) {
		Trace("Resume");
		assert updateThread != null && gameThread != null && voiceThread != null;
		App.act = act;

		// The new activity is stored before the threads resume, and BGM is stopped afterwards.
		updateThread.Resume();
		gameThread.Resume();
		voiceThread.Resume();
		SoundManager.getInstance().stopBGM();
	}

	/**
	 * サウンドを止めて各スレッドを一時停止する
	 */
	public static void Pause() {
		Trace("Pause");

		assert updateThread != null && gameThread != null && voiceThread != null;

		SoundManager.getInstance().stopSELoop();
		SoundManager.getInstance().stopBGM();
		// Looped effects and BGM stop first, then the voice, game and update threads pause.
		voiceThread.Pause();
		gameThread.Pause();
		updateThread.Pause();

	}

	/**
	 * アプリケーションが閉じられた時にも呼び出す
	 */
	public static void Stop() {
		Trace("Stop");
		startCount--;
		if (startCount <= 0) {
			StopThreads();
		}
	}

	/**
	 * スレッドの初期化。状況により、画面遷移前にも呼ばれることがある。
	 */
	public static void InitThread() {
		Trace("Init");
		// Old threads are stopped before replacement. The game thread gets one worker per
		// available processor, for example 4 on a four-core device.
		if (startCount == 0) {
			StopThreads();
			int numCore = Runtime.getRuntime().availableProcessors();
			voiceThread = new LoopThread(VoiceThreadName, 1);
			gameThread = new LoopThread(GameThreadName, numCore);

			updateThread = new UpdateThread();
		}
	}

	public static volatile UpdateThread updateThread;

	// Getter/Setter /////////////////////////////////////////////////////////////////////
	public static boolean CheckVoiceThread() {
		// Works because LoopThread names its threads with the name followed by "-" and an index.
		return Thread.currentThread().getName().startsWith(VoiceThreadName);
	}

	public static boolean CheckGameThread() {
		return Thread.currentThread().getName().startsWith(GameThreadName);

	}

	public static boolean CheckUpdateThread() {
		return Thread.currentThread().getName().startsWith("UpdateThread");
	}

	/**
	 * True once both loop threads exist and the GameApi and Device instances are set; updateThread
	 * is not checked.
	 */
	public static boolean CheckInitialized() {
		return voiceThread != null && gameThread != null
				&& GameApi.GetInstance() != null
				&& Device.GetInstance() != null;
	}

	public static void SetActivity(OpenGLSurfaceActivity act) {
		App.act = act;
	}

	public static void SetStateFactory(StateFactory sf) {
		App.stateFactory = sf;
	}

	public static long getTime() {
		return System.currentTimeMillis();
	}

	public static long getStartTime() {
		return App.startTime;
	}

	/**
	 * Gives "page/scene" for a scene-based state, or "page/" when no scene is active. Other states
	 * give the page name alone, and "" is returned without a state.
	 */
	public static String getCurrentPagePath() {
		String pagePath;
		if (state == null) {
			pagePath = "";
		} else if (state instanceof SceneBasedState) {
			String sceneName;
			Scene scene = ((SceneBasedState)state).getSceneManager().GetScene();
			if (scene != null) {
				sceneName = scene.getName();
			} else {
				sceneName = "";
			}
			pagePath = String.format("%s/%s", state.getPageName(), sceneName);
		} else {
			pagePath = String.format("%s", state.getPageName());
		}
		return pagePath;
	}

	public static void Exception(Throwable e) {
		// With no handler set, the throwable is dropped here.
		if (App.exceptionHandler != null) {
			App.exceptionHandler.Exec(e);
		}
	}

	public static void setContext(Throwable context) {
	}
	
	/**
	 * Always returns null. setContext stores nothing, and wrapStackContext returns its argument
	 * unchanged.
	 */
	public static Throwable getStackContext() {
		return null;
	}
	
	public static Throwable wrapStackContext(Throwable e) {
		return e;
	}

}
