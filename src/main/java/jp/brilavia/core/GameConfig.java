/*
 * Holds game settings in a static Properties object backed by a private file named "options". Init
 * must run first: it either seeds the checkbox defaults from getOptions and writes the file, or
 * loads the existing file. Set and SetFloat change the value in memory at once, queue a save on
 * the game thread, and apply sound-related keys to SoundManager immediately. Get and GetFloat read
 * from memory, with defaults of false and 0.
 */
package jp.brilavia.core;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Properties;

import jp.brilavia.android.SoundManager;
import jp.brilavia.opengl.App;

public class GameConfig {
	public static class OptionItem {
		public final String key;
		public final String disp;
		public final String defValue;

		public OptionItem(String key, String disp, String defValue) {
			this.key = key;
			this.disp = disp;
			this.defValue = defValue;
		}
	}

	public static final int API_MAX_RETRY = 3;
	public static final int API_TIMEOUT = 30 * 1000;
	public static final long API_RETRY_INTERVAL = 100;

	public static final String FILENAME_OPTIONS = "options";

	private static final Properties prop = new Properties();

	/**
	 * Set to true only at the end of Init, after the defaults were saved or the file was loaded.
	 */
	private static boolean isInit = false;

	public static void Init(Context context) {
		File files = context.getFilesDir();
		final File fOption = new File(files.getAbsolutePath() + "/"
				+ FILENAME_OPTIONS);
		// Only the checkbox items from getOptions are seeded here. The float volumes are left to
		// InitFloat, which writes them only when absent.
		if (!fOption.exists()) {
			// 初期値で載せる
			for (OptionItem item : getOptions())
				prop.setProperty(item.key, item.defValue);
			Save(context);
		} else {
			Load(context);
		}

		isInit = true;
	}

	private static void Load(final Context context) {
		// StreamTask closes the opened stream afterwards and turns an IOException into an error
		// dialog, leaving prop with whatever it already held.
		new IOUtil.StreamTask() {

			@Override
			public void Task() throws IOException {
				FileInputStream fis = Using(context
						.openFileInput(FILENAME_OPTIONS));
				prop.load(fis);
			}

		}.run();
	}

	private static void Save(final Context context) {
		new IOUtil.StreamTask() {

			@Override
			public void Task() throws IOException {
				// Mode 0 is Context.MODE_PRIVATE, so each save replaces the whole file with the
				// current properties. All registered streams are closed in reverse order after
				// Task returns.
				FileOutputStream fos = Using(context.openFileOutput(
						FILENAME_OPTIONS, 0));
				OutputStreamWriter osw = Using(new OutputStreamWriter(fos));
				Using(new BufferedWriter(osw));
				prop.store(fos, "GameConfig");
			}

		}.run();
	}

	/**
	 * 設定をセットする。
	 * 
	 * @param name
	 *            設定のキー
	 * @param val
	 *            設定内容
	 */
	public static void Set(final String name, boolean val) {
		// The value is stored as "true" or "false" so that Get can parse it back with
		// Boolean.parseBoolean.
		prop.setProperty(name, Boolean.toString(val));
		// Each queued save writes whatever prop holds when it runs on the game thread, not a
		// snapshot of this change.
		App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {
				Save(App.GetActivity());
			}
		});

		// サウンドに適用
		if (name.equals("BGM"))
			if (val)
				SoundManager.getInstance().replayBGM();
			else
				SoundManager.getInstance().stopBGM();
	}

	/**
	 * 設定を読む。なければ偽。
	 * 
	 * @param name
	 *            設定のキー
	 * @return 設定内容
	 */
	public static boolean Get(String name) {
		// A missing key yields false, and so does any stored value other than "true" in any letter
		// case.
		return Boolean.parseBoolean(prop.getProperty(name, "false"));
	}

	public static void SetFloat(final String name, final float val) {
		prop.setProperty(name, Float.toString(val));
		App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {
				Save(App.GetActivity());
			}
		});

		// サウンドに適用
		if (name.equals("volSE"))
			SoundManager.getInstance().setVolSE(val);
		if (name.equals("volBGM"))
			SoundManager.getInstance().setVolBGM(val);
	}

	/**
	 * 設定がなければvalで設定する。
	 * 
	 * @param name
	 *            設定のキー
	 * @param val
	 *            初期値
	 */
	public static void InitFloat(String name, float val) {
		// Going through SetFloat means a newly seeded value is also saved and, for volSE or
		// volBGM, applied to SoundManager.
		if (prop.getProperty(name) == null) {
			SetFloat(name, val);
		}
	}

	/**
	 * 設定を読む。なければ0。
	 * 
	 * @param name
	 *            設定のキー
	 * @return 設定内容
	 */
	public static float GetFloat(String name) {
		// A missing key yields 0. A stored value that is not a float makes Float.parseFloat throw
		// NumberFormatException.
		return Float.parseFloat(prop.getProperty(name, "0"));
	}

	/**
	 * Builds a new array on every call. Each item pairs a property key with its display label and
	 * its default as a string.
	 */
	public static OptionItem[] getOptions() {
		return new OptionItem[] {
				// 全てチェックボックス項目
				new OptionItem("BGM", "音楽", "true"),
				new OptionItem("SE", "効果音", "true"),
				new OptionItem("Notice_Gekota", "通知：ゲコ太", "false"),
				new OptionItem("Notice_Active", "通知：アクティブ", "false"),
				new OptionItem("Notice_Recover", "通知：体力全快", "false") };
	}

	public static OptionItem[] getFloats() {
		return new OptionItem[] {
				new OptionItem("volBGM", "音楽ボリューム", "0.5"),
				new OptionItem("volSE", "効果音ボリューム", "0.5") };
	}

	public static OptionItem[] getSantaku() {
		return new OptionItem[] { new OptionItem("voice", "音声", "index") };
	}

	public static boolean IsInit() {
		return isInit;
	}
}
