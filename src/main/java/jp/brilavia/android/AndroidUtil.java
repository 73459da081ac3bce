/*
 * Static helpers for an Android app: a device identifier with fallbacks, the package signature, a
 * first-launch marker file, a home-screen shortcut, notifications, a connectivity check, and a
 * cache of JPEG bitmaps named after URLs. Two static fields hold state shared by every caller: the
 * set of ANDROID_ID values that GetUDID rejects, and the running notification id. SaveBitmap
 * writes to the path that GetCacheFileName builds. That method takes its directories from the
 * activity returned by App.GetActivity, so that activity must exist before either is called.
 */
package jp.brilavia.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.OpenGLSurfaceActivity;

public class AndroidUtil {
	/**
	 * ANDROID_ID values that GetUDID will not use; the static block fills it, and AddInvalidIds
	 * resets and extends it.
	 */
	static private HashSet<String> InvalidIds = new HashSet<String>();
	static {
		InitInvalidIds();
	}
	/**
	 * Last id passed to notify; it is incremented before use, so the first notification gets 1.
	 */
	static private int notifyId = 0;

	static private void InitInvalidIds() {
		InvalidIds.clear();
		InvalidIds.add("9774d56d682e549c");
		InvalidIds.add("7893c9b86f9f9cae");
		InvalidIds.add("16b3bd0de453e646");
		InvalidIds.add("1e8ee2b8625728a6");
		InvalidIds.add("a20f3e7dcae8683c");
		InvalidIds.add("d8dd36b4f6159f54");
		InvalidIds.add("b02018277b3fdd7e");
		InvalidIds.add("cdd0ae710b2eb1b3");
	}

	/**
	 * Resets to the built-in list before adding, so only the latest collection's extras are kept
	 * alongside the built-ins.
	 */
	public static void AddInvalidIds(Collection<String> invalids) {
		InitInvalidIds();
		InvalidIds.addAll(invalids);
	}

	/**
	 * The prefix records the source: "a:" for ANDROID_ID, "m:" for the Wi-Fi MAC, "r:" for a
	 * random UUID plus the model. The random form is not stored, so each call falls through to a
	 * new value. A null ANDROID_ID is not in the set and yields "a:null".
	 */
	public static String GetUDID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (!InvalidIds.contains(id)) {
			return ("a:" + id);
		}

		id = GetWifiMacAddress(context);
		if (id != null) {
			return ("m:" + id);
		}

		id = GetRandom();
		return ("r:" + id);
	}

	private static String GetRandom() {
		return UUID.randomUUID().toString() + "-" + android.os.Build.MODEL;
	}

	/**
	 * Any RuntimeException from the service or the connection info gives null, so GetUDID moves on
	 * to the random id.
	 */
	private static String GetWifiMacAddress(Context context) {
		String macAddress = null;
		try {
			WifiManager wifiMgr = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			macAddress = wifiInfo.getMacAddress();

			if (macAddress == null) {
				return null;
			}
		} catch (RuntimeException e) {
			return null;
		}

		return macAddress;
	}

	/**
	 * Returns the first signing certificate as the hex text from toCharsString; the asserts only
	 * run when assertions are enabled.
	 */
	public static String GetPackageSignature(Context context)
			throws NameNotFoundException {
		PackageManager manager = context.getPackageManager();
		assert (manager != null);
		PackageInfo info = manager.getPackageInfo(context.getPackageName(),
				PackageManager.GET_SIGNATURES);
		assert (info.signatures != null);
		Signature sign = info.signatures[0];
		String signature = sign.toCharsString();
		return signature;
	}

	public static void AppUpdate(String url, int version) {

		String.format("%s_%d.apk", url, version);


	}

	/**
	 * True only on the call that creates the "firstBoot" marker in the files dir. If creation
	 * fails, it logs, returns false, and retries on the next call.
	 */
	public static boolean IsFirstBoot(Activity act) {
		boolean ret = false;
		File dir = act.getFilesDir();
		String name = dir.getAbsolutePath() + "/firstBoot";
		File file = new File(name);
		if (!file.exists()) {
			try {
				file.createNewFile();
				ret = true;
			} catch (IOException e) {
				Log.e("IsFirstBoot", e.getMessage());
			}
		}
		return ret;
	}

	/**
	 * Broadcasts the launcher install-shortcut intent; the shortcut relaunches the calling
	 * activity's class with ACTION_MAIN.
	 */
	public static void MakeShortCut(Activity act, String name, int resId) {
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setClassName(act, act.getClass().getName());

		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		Parcelable iconRes = Intent.ShortcutIconResource.fromContext(act,
		        resId);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		act.sendBroadcast(intent);
	}

	/**
	 * Each call takes a new id, so notifications add up instead of replacing each other; the
	 * returned id identifies the posted notification.
	 */
	public static int SendNotification(Activity act, String tickerText, String contentTitle,
	        String contentText, int iconResource) {
		NotificationManager nm = (NotificationManager) act
		        .getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		PendingIntent contentIntent = PendingIntent.getActivity(act, 0, intent, 0);

		n.icon = iconResource;
		n.tickerText = tickerText;
		n.setLatestEventInfo(act, contentTitle, contentText, contentIntent);
		notifyId++;
		nm.notify(notifyId, n);
		return notifyId;
	}

	/**
	 * No active network counts as not connected.
	 */
	public static boolean IsNetworkConnected(Activity act) {
		ConnectivityManager cm = (ConnectivityManager) act
		        .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			return false;
		}

		if (cm.getActiveNetworkInfo().isConnected()) {
			return true;
		}

		return false;
	}

	/**
	 * Uses external cache when storage is mounted, else internal. getExternalCacheDir can return
	 * null, hence the second fallback.
	 */
	public static File GetCacheFileName(String url) throws IOException {
		
		String stateSD = Environment.getExternalStorageState();
		OpenGLSurfaceActivity act = jp.brilavia.opengl.App.GetActivity();
		File cache = null;
		if (stateSD.equals(Environment.MEDIA_MOUNTED)) {
			cache = act.getExternalCacheDir();
		} else {
			cache = act.getCacheDir();
		}
		
		
		
		if (cache == null) {
			cache = act.getCacheDir();
		}
		
		assert(cache != null);
		if (!cache.exists()) {
			cache.createNewFile();
		}
		
		// Marks the directory so media scanners skip cached images; a failure here is ignored.
		File noMedia = new File(cache, ".nomedia");
		if (!noMedia.exists()) {
			try {
				noMedia.createNewFile();
			} catch (IOException e) {
			}
		}
		
		String name = url.replace(File.separator, "_");
		File old = new File(cache.getPath() + File.separator + name);
		name = name.replace("*", "_");
		File file = new File(cache.getPath() + File.separator + name);

		try {
			if (old.exists()) {
				old.renameTo(file);
			}
		} catch (Exception e) {
		}
		
		return file;
	}

	/**
	 * Writes JPEG at quality 30 over any existing cache file; the stream closes in finally, and
	 * IOExceptions go to App.Exception.
	 */
	public static void SaveBitmap(Bitmap bitmap, String url) {
		try {
			Log.d("TextureInfo", "GenerationId(SaveBitmap):" + url + "-"
							+ bitmap.toString() + ":" + bitmap.getGenerationId());

			File cache = GetCacheFileName(url);
			
			FileOutputStream fos = new FileOutputStream(cache);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			App.Exception(e);
		}
	}
};
