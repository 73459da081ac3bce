/*
 * Stand-in for the Android host (device, window system and GL surface). It runs inside Robolectric and
 * does only the host's part: it builds MainActivity the way Android launches it, calls the renderer's
 * surface callbacks and a frame at a steady rate on the GL thread, idles the main looper, turns taps,
 * keys and text into the activity's input events, and reports page changes, dialogs, notifications
 * and the activities the app starts.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.brilavia.android.Device;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.Vector2;
import jp.ralvavex.puzzdex.MainActivity;
import jp.ralvavex.puzzdex.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.StubServer;

public class Host {
	/** Frame period of the host, in milliseconds. */
	public static final long FRAME_MS = 33;
	/** Time a dragging finger stays at each of its points, in milliseconds. */
	private static final long DRAG_STEP_MS = 150;
	private static final int SURFACE_WIDTH = 640;
	private static final int SURFACE_HEIGHT = 1136;

	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	private final PrintStream out;
	private String lastPath = "";
	private Dialog lastDialog;
	/** Also print the log, from this level up (android.util.Log.INFO and so on); 0 prints none. */
	public int logLevel = 0;

	private static StubServer server;

	/**
	 * Starts the stand-in server on a free port of this machine and points the game's server and web page
	 * settings at it. The game reads the settings once, so one server serves the whole process; they are
	 * the JVM's, which other processes (sandboxes) share, so each call points them at this one's server.
	 */
	public static synchronized StubServer StartServer() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
		}
		String url = "http://127.0.0.1:" + server.getPort() + "/";
		System.setProperty("puzzdex.api", url);
		System.setProperty("puzzdex.cdn", url);
		System.setProperty("puzzdex.web", url);
		return server;
	}

	/**
	 * Puts a device that the server knows on this device: the file the game keeps its auth code and
	 * device id in. Call before the Host is made.
	 */
	public static void UseDevice(long deviceId, String authCode) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "device.dat");
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(authCode + "\n" + deviceId + "\n");
		}
	}

	/**
	 * Launches MainActivity and gives the renderer its surface.
	 */
	public Host(PrintStream out) {
		this.out = out;
		// An installed package is signed; this one by a key made up for the stand-in.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 0x30, 0x01, 0x00 }) };
		AddMediaFiles(RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(MainActivity.class);
		ReadDevice(controller.get());
		controller.create().start().resume().visible();
		controller.windowFocusChanged(true);
		activity = controller.get();
		final GLRenderer renderer = activity.GetRenderer();
		OnGLThread(new Runnable() {
			@Override
			public void run() {
				renderer.onSurfaceCreated(null, null);
				renderer.onSurfaceChanged(null, SURFACE_WIDTH, SURFACE_HEIGHT);
			}
		});
	}

	/**
	 * The device's media player knows each raw sound of the app by the name MediaPlayer.create(context,
	 * id) gives it, with the length its WAV header tells, so the game's music plays.
	 */
	private static void AddMediaFiles(Context context) {
		for (Field field : R.raw.class.getFields()) {
			try (InputStream in = context.getResources().openRawResource(field.getInt(null))) {
				ShadowMediaPlayer.addMediaInfo(
						DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + field.getInt(null)),
						new ShadowMediaPlayer.MediaInfo(WavLength(in.readAllBytes()), 0));
			} catch (IOException | IllegalAccessException e) {
				throw new IllegalStateException(field.getName(), e);
			}
		}
	}

	/**
	 * The length of a WAV file in milliseconds: its data chunk's size over the bytes a second that
	 * its fmt chunk gives.
	 */
	private static int WavLength(byte[] wav) {
		ByteBuffer chunks = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		int bytesPerSecond = 0;
		for (int at = 12; at + 8 <= wav.length; at += 8 + ((chunks.getInt(at + 4) + 1) & ~1)) {
			String id = new String(wav, at, 4, StandardCharsets.US_ASCII);
			if (id.equals("fmt ")) {
				bytesPerSecond = chunks.getInt(at + 16);
			} else if (id.equals("data")) {
				return (int) (chunks.getInt(at + 4) * 1000L / bytesPerSecond);
			}
		}
		throw new IllegalArgumentException("no data chunk");
	}

	/**
	 * Each launch is a new process: the game's device is read again from this device's file, not kept
	 * from an earlier launch in the same JVM (another device, or one a test registered).
	 */
	private static void ReadDevice(MainActivity activity) {
		App.SetActivity(activity);
		try {
			java.lang.reflect.Constructor<Device> read = Device.class.getDeclaredConstructor();
			read.setAccessible(true);
			java.lang.reflect.Field instance = Device.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, read.newInstance());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void OnGLThread(Runnable runnable) {
		final CountDownLatch done = new CountDownLatch(1);
		final Runnable task = runnable;
		activity.QueueGLEvent(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					done.countDown();
				}
			}
		});
		try {
			done.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * One frame: draws on the GL thread, runs the main looper, reports what changed.
	 */
	public void Frame() {
		final GLRenderer renderer = activity.GetRenderer();
		OnGLThread(new Runnable() {
			@Override
			public void run() {
				renderer.onDrawFrame(null);
			}
		});
		// The main thread's clock moves on with the frame, so delayed messages (a confirmed tap) come due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
		RunStartedServices();
		Report();
		try {
			Thread.sleep(FRAME_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Runs the services the app has started, as Android would (Robolectric only records a start): each
	 * is created and handed its intent.
	 */
	private void RunStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				Robolectric.buildService(type, intent).create().startCommand(0, ++serviceStarts);
			} catch (ClassNotFoundException | NullPointerException e) {
				out.println("service not found: " + intent);
			}
		}
	}

	private int serviceStarts;

	/**
	 * Runs frames for the given time.
	 */
	public void Run(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			Frame();
		}
	}

	/**
	 * Runs frames until the page path starts with the prefix; false after the timeout.
	 */
	public boolean WaitFor(String prefix, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			Frame();
			if (Path().startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A tap at the middle of an object of the current page (its position and size as laid out).
	 */
	public void TapObject(String name) {
		jp.brilavia.opengl.object.Object2D object = App.GetState().getStoredObject(name);
		Vector2 pos = object.GetPos();
		Vector2 size = object.GetSize();
		Tap(pos.getX() + size.getX() / 2, pos.getY() + size.getY() / 2);
	}

	public String Path() {
		return App.getCurrentPagePath();
	}

	private void Report() {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (logLevel > 0 && item.type >= logLevel) {
				out.println("log: " + item.tag + ": " + item.msg);
				if (item.throwable != null) {
					StackTraceElement[] trace = item.throwable.getStackTrace();
					for (int i = 0; i < Math.min(4, trace.length); i++) {
						out.println("log:     at " + trace[i]);
					}
				}
			}
		}
		ShadowLog.clear();
		String path = Path();
		if (!path.equals(lastPath)) {
			lastPath = path;
			out.println("page: " + path);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
			lastDialog = dialog;
			out.println("dialog: " + DialogText(dialog));
		}
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			if (notified.add(notification)) {
				out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
						+ notification.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		for (Intent intent : StartedActivities()) {
			if (notified.add(intent)) {
				out.println("activity: " + intent.getAction() + " " + intent.getData() + " " + intent.getComponent());
			}
		}
	}

	/**
	 * The activities the app has started, read without taking them from the list that the tests read.
	 */
	@SuppressWarnings("unchecked")
	private static List<Intent> StartedActivities() {
		try {
			Field started = ShadowInstrumentation.class.getDeclaredField("startedActivities");
			started.setAccessible(true);
			return (List<Intent>) started.get(shadowOf(ShadowInstrumentation.getInstrumentation()));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The notifications and started activities already reported. */
	private final Set<Object> notified = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

	/**
	 * A push message, handed to the app the way the push service does: the app's GCMIntentService is
	 * started with the message.
	 */
	public void Push(String message) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.setClassName(activity, activity.getPackageName() + ".GCMIntentService");
		intent.putExtra("message", message);
		activity.startService(intent);
		Frame();
	}

	/**
	 * The next alarm the app has set goes off now. False when none is set.
	 */
	public boolean Alarm() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		if (alarm == null) {
			return false;
		}
		alarms.fireAlarm(alarm);
		Frame();
		return true;
	}

	private static String DialogText(Dialog dialog) {
		TextView message = dialog.findViewById(android.R.id.message);
		return message != null ? String.valueOf(message.getText()) : dialog.toString();
	}

	/**
	 * The native dialog on screen, or null.
	 */
	public Dialog ShownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/**
	 * A tap at a point of the game's 640x1136 screen.
	 */
	public void Tap(float x, float y) {
		Vector2 px = activity.getWindowMetrics().GLPos2DevicePixcel(x, y);
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, px.getX(), px.getY(), 0));
		Frame();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, px.getX(), px.getY(), 0));
		Frame();
	}

	/**
	 * A drag from one point of the game's screen to another, in steps, at a finger's pace: the
	 * game's update thread sees each point (a puzzle panel follows the finger one cell a frame).
	 */
	public void Drag(float x0, float y0, float x1, float y1) {
		Vector2 from = activity.getWindowMetrics().GLPos2DevicePixcel(x0, y0);
		Vector2 to = activity.getWindowMetrics().GLPos2DevicePixcel(x1, y1);
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from.getX(), from.getY(), 0));
		Run(DRAG_STEP_MS);
		for (int i = 1; i <= 5; i++) {
			float x = from.getX() + (to.getX() - from.getX()) * i / 5;
			float y = from.getY() + (to.getY() - from.getY()) * i / 5;
			activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
			Run(DRAG_STEP_MS);
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to.getX(), to.getY(), 0));
		Frame();
	}

	public void Key(int keyCode) {
		activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		Frame();
	}

	/**
	 * Types the text as the device's keyboard does: into the text field while it shows and takes
	 * input, and only what its keyboard has keys for (digits on a number field's). Returns why
	 * nothing was typed, or null.
	 */
	public String Type(String text) {
		EditText field = activity.GetEditText();
		String refused = !field.isShown() ? "the text field is not on screen"
				: !field.isEnabled() ? "the text field takes no input"
				: (field.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER && !text.matches("[0-9]*")
						? "the text field's keyboard has digits only" : null;
		if (refused == null) {
			Text(text);
		}
		return refused;
	}

	/**
	 * Sets the on-screen text field's text, whatever its state.
	 */
	public void Text(String text) {
		activity.GetEditText().setText(text);
		Frame();
	}

	/**
	 * Presses the button of the native dialog on screen (AlertDialog.BUTTON_POSITIVE and so on).
	 */
	public void DialogButton(int which) {
		Dialog dialog = ShownDialog();
		if (dialog instanceof android.app.AlertDialog) {
			((android.app.AlertDialog) dialog).getButton(which).performClick();
		}
		Frame();
	}

	/**
	 * The string a text object of the current page shows, or null when there is none.
	 */
	public String ShownText(String name) throws ReflectiveOperationException {
		Object text = jp.brilavia.opengl.object.Text.getText(name);
		return text == null ? null : TextOf(text);
	}

	/**
	 * The string a text object shows.
	 */
	public static String TextOf(Object text) throws ReflectiveOperationException {
		java.lang.reflect.Field field = jp.brilavia.opengl.object.Text.class.getDeclaredField("drawingText");
		field.setAccessible(true);
		return (String) field.get(text);
	}

	/**
	 * The number a number object of the current page shows.
	 */
	public int ShownNumber(String name) {
		return jp.brilavia.opengl.object.Number.getNumber(name).GetNum();
	}

	public void Close() {
		controller.pause().stop().destroy();
	}
}
