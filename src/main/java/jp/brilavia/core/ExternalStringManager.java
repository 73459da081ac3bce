/*
 * Keeps a static lookup from master id to display text. Init fills it from ExternalString records,
 * and get reads it, falling back to the app's Android string resources when an id has no text.
 */
package jp.brilavia.core;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.List;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.OpenGLSurfaceActivity;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * 外部から取得する文字列の管理クラス
 */
public class ExternalStringManager {
	/**
	 * Shared by all callers and never cleared; Init adds entries and overwrites ids already
	 * present.
	 */
	private static HashMap<String, String> dict = new HashMap<String, String>();

	/**
	 * 外部から取得する文字列モデルクラス
	 */
	@JsonModel
	public static class ExternalString {
		/** マスタID */
		private String externalStringMasterId;

		/**
		 * マスタID取得
		 *
		 * @return externalStringMasterId マスタID
		 */
		public String getExternalStringMasterId() {
			return externalStringMasterId;
		}

		/**
		 * マスタID設定
		 *
		 * @param externalStringMasterId マスタID
		 */
		public void setExternalStringMasterId(String externalStringMasterId) {
			this.externalStringMasterId = externalStringMasterId;
		}

		/** テキスト */
		private String text;

		/**
		 * テキスト取得
		 *
		 * @return text テキスト
		 */
		public String getText() {
			return text;
		}

		/**
		 * テキスト設定
		 *
		 * @param text テキスト
		 */
		public void setText(String text) {
			this.text = text;
		}
	}

	public static void Init(List<ExternalString> masters) {
		for (ExternalString _externalString : masters) {
			// For duplicate ids the later record wins. A record with null text stores null, which
			// get treats the same as a missing id.
			dict.put(_externalString.externalStringMasterId,
					_externalString.text);
		}
	}

	public static String get(String id) {
		String val = dict.get(id);
		if (val == null) {
			OpenGLSurfaceActivity activity = App.GetActivity();
			Resources res = activity.getResources();
			// getIdentifier looks for a string resource named exactly like the id and returns 0
			// when none exists; in that case an empty string is returned, not null.
			int resId = res.getIdentifier(id, "string", activity.getPackageName());
			val = resId != 0 ? res.getString(resId) : "";
		}
		return val;
	}
}
