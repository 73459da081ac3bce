package jp.brilavia.android;

import jp.brilavia.core.Action;

/**
 * Logging facade of the engine and the game; every call goes to android.util.Log.
 */
public class Log {

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}

	public static void v(String tag, String msg, Throwable t) {
		android.util.Log.v(tag, msg, t);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable t) {
		android.util.Log.d(tag, msg, t);
	}

	/**
	 * Builds the message only when debug logging is on for the tag.
	 */
	public static void d(String tag, Action.F0<String> msg) {
		if (android.util.Log.isLoggable(tag, android.util.Log.DEBUG)) {
			android.util.Log.d(tag, msg.Exec());
		}
	}

	public static void dFormat(String tag, String format, Object... args) {
		d(tag, String.format(format, args));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void w(String tag, Throwable t) {
		android.util.Log.w(tag, t.toString(), t);
	}

	public static void w(String tag, String msg, Throwable t) {
		android.util.Log.w(tag, msg, t);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void e(String tag, Throwable t) {
		android.util.Log.e(tag, t.toString(), t);
	}

	public static void e(String tag, String msg, Throwable t) {
		android.util.Log.e(tag, msg, t);
	}

	/**
	 * Marks a place that is not implemented yet.
	 */
	public static void ToDo(String msg) {
		android.util.Log.w("ToDo", msg);
	}
}
