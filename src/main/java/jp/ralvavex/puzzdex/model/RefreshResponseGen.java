package jp.ralvavex.puzzdex.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import jp.brilavia.core.ApiResponseGen;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/**
 * RefreshResponseクラス用のJSONメッセージ解析・出力を行うGenerator。
 */
public class RefreshResponseGen {

	/**
	 * JSONの配列形式のメッセージを {@link java.util.ArrayList} 形式で取り出します。
	 * @param jsonMsg 解析対象のJSONメッセージ
	 * @return 解析が済んだ結果の {@link java.util.ArrayList} 形式のデータ
	 * @throws IOException IO例外
	 * @throws JsonFormatException JSON形式例外
	 */
	public static List<RefreshResponse> getList(String jsonMsg) throws IOException, JsonFormatException {
		return getList(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(jsonMsg));
	}

	/**
	 * JSONの配列形式のメッセージを {@link java.util.ArrayList} 形式で取り出します。
	 * @param jsonMsg 解析対象のJSONメッセージ
	 * @param listener {@link net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener} の実装クラス
	 * @return 解析が済んだ結果の {@link java.util.ArrayList} 形式のデータ
	 * @throws IOException IO例外
	 * @throws JsonFormatException JSON形式例外
	 */
	public static List<RefreshResponse> getList(String jsonMsg, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(jsonMsg);
		return getList(parser, listener);
	}

	/**
	 * JSONの配列形式のメッセージを {@link java.util.ArrayList} 形式で取り出します。
	 * @param is 解析対象のJSONメッセージを含むストリーム
	 * @return 解析が済んだ結果の {@link java.util.ArrayList} 形式のデータ
	 * @throws IOException IO例外
	 * @throws JsonFormatException JSON形式例外
	 */
	public static List<RefreshResponse> getList(InputStream is) throws IOException, JsonFormatException {
		return getList(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(is));
	}

	/**
	 * JSONの配列形式のメッセージを {@link java.util.ArrayList} 形式で取り出します。
	 * @param is 解析対象のJSONメッセージを含むストリーム
	 * @param listener {@link net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener} の実装クラス
	 * @return 解析が済んだ結果の {@link java.util.ArrayList} 形式のデータ
	 * @throws IOException IO例外
	 * @throws JsonFormatException JSON形式例外
	 */
	public static List<RefreshResponse> getList(InputStream is, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(is);
		return getList(parser, listener);
	}

	/**
	 * JSONの配列形式のメッセージを {@link java.util.ArrayList} 形式で取り出します。
	 * @param parser JSONPullParserのインスタンス
	 * @return 解析が済んだ結果の {@link java.util.ArrayList} 形式のデータ
	 * @throws IOException IO例外
	 * @throws JsonFormatException JSON形式例外
	 */
	public static List<RefreshResponse> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * JSONの配列形式のメッセージを {@link java.util.ArrayList} 形式で取り出します。
	 * @param parser JSONPullParserのインスタンス
	 * @param listener {@link net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener} の実装クラス
	 * @return 解析が済んだ結果の {@link java.util.ArrayList} 形式のデータ
	 * @throws IOException IO例外
	 * @throws JsonFormatException JSON形式例外
	 */
	public static List<RefreshResponse> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		// check current state.
		List<RefreshResponse> targets = new ArrayList<RefreshResponse>();
		State firstState = parser.getEventType();
		// A JSON null yields a null list rather than an empty one, and the listener still receives
		// onAdd(null).
		if (firstState == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			targets = null;
		} else {
			if (firstState != State.START_ARRAY) {
				if (firstState == State.START_HASH) {
					throw new JsonFormatException("not started '['!, Do you want the json hash?");
				}
				throw new JsonFormatException("not started '['!");
			}
			// lookAhead does not consume, so get() sees each element's opening event itself. "[]"
			// gives an empty list, and a null element is stored as null.
			while (parser.lookAhead() != State.END_ARRAY) {
				RefreshResponse value = RefreshResponseGen.get(parser, listener);
				targets.add(value);
			}

			/* END_ARRAY を読み飛ばす */
			parser.getEventType();
		}

		return targets;
	}

	/**
	 * JSONのオブジェクト形式のメッセージを {@link jp.ralvavex.puzzdex.model.RefreshResponse} 形式で取り出します。
	 * @param jsonMsg 解析対象のJSONメッセージ
	 * @return 解析が済んだ結果の {@link jp.ralvavex.puzzdex.model.RefreshResponse} 形式のデータ
	 * @throws IOException IO例外
	 * @throws JsonFormatException JSON形式例外
	 */
	public static RefreshResponse get(String jsonMsg) throws IOException, JsonFormatException {
		return get(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(jsonMsg));
	}

	/**
	 * JSONのオブジェクト形式のメッセージを {@link jp.ralvavex.puzzdex.model.RefreshResponse} 形式で取り出します。
	 * @param jsonMsg 解析対象のJSONメッセージ
	 * @param listener {@link net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener} の実装クラス
	 * @return 解析が済んだ結果の {@link jp.ralvavex.puzzdex.model.RefreshResponse} 形式のデータ
	 * @throws IOException IO例外
	 * @throws JsonFormatException JSON形式例外
	 */
	public static RefreshResponse get(String jsonMsg, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(jsonMsg);
		return get(parser, listener);
	}

	/**
	 * JSONのオブジェクト形式のメッセージを {@link jp.ralvavex.puzzdex.model.RefreshResponse} 形式で取り出します。
	 * @param is 解析対象のJSONメッセージを含むストリーム
	 * @return 解析が済んだ結果の {@link jp.ralvavex.puzzdex.model.RefreshResponse} 形式のデータ
	 * @throws IOException IO例外
	 * @throws JsonFormatException JSON形式例外
	 */
	public static RefreshResponse get(InputStream is) throws IOException, JsonFormatException {
		return get(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(is));
	}

	/**
	 * JSONのオブジェクト形式のメッセージを {@link jp.ralvavex.puzzdex.model.RefreshResponse} 形式で取り出します。
	 * @param is 解析対象のJSONメッセージを含むストリーム
	 * @param listener {@link net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener} の実装クラス
	 * @return 解析が済んだ結果の {@link jp.ralvavex.puzzdex.model.RefreshResponse} 形式のデータ
	 * @throws IOException IO例外
	 * @throws JsonFormatException JSON形式例外
	 */
	public static RefreshResponse get(InputStream is, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(is);
		return get(parser, listener);
	}

	/**
	 * JSONのオブジェクト形式のメッセージを {@link jp.ralvavex.puzzdex.model.RefreshResponse} 形式で取り出します。
	 * @param parser JSONPullParserのインスタンス
	 * @return 解析が済んだ結果の {@link jp.ralvavex.puzzdex.model.RefreshResponse} 形式のデータ
	 * @throws IOException IO例外
	 * @throws JsonFormatException JSON形式例外
	 */
	public static RefreshResponse get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * JSONのオブジェクト形式のメッセージを {@link jp.ralvavex.puzzdex.model.RefreshResponse} 形式で取り出します。
	 * @param parser JSONPullParserのインスタンス
	 * @param listener {@link net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener} の実装クラス
	 * @return 解析が済んだ結果の {@link jp.ralvavex.puzzdex.model.RefreshResponse} 形式のデータ
	 * @throws IOException IO例外
	 * @throws JsonFormatException JSON形式例外
	 */
	public static RefreshResponse get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {
		// The object is created before the state check and is dropped on null or on a wrong
		// opening event.
		RefreshResponse obj = new RefreshResponse();

		// check current state.
		State state = parser.getEventType();
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}

			return null;
		}
		if (state != State.START_HASH) {
			if (state == State.START_ARRAY) {
				throw new JsonFormatException("not started '{'! Do you want the json array?");
			}
			throw new JsonFormatException("not started '{'!");
		}

		while (true) {
			state = parser.getEventType();
			if (state == State.END_HASH) {
				break;
			}
			if (state != State.KEY) {
				// KEY以外はここでは無効のはず
				throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
			}
			String key = parser.getValueString();

			// A true result means the value was consumed. False leaves it for discardValue. If a
			// branch consumes the wrong amount, the next event is not a KEY and the loop throws. A
			// repeated key overwrites the earlier value.
			boolean hasSetFlag = parseValue(parser, listener, key, obj);
			if (!hasSetFlag) {
				// 未知の要素はスキップ
				parser.discardValue();
			}
		}

		// This object's onAdd runs only after all of its keys, the nested User included, have been
		// read.
		if (listener != null) {
			listener.onAdd(obj);
		}

		return obj;
	}

	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, jp.ralvavex.puzzdex.model.RefreshResponse obj) throws IOException, JsonFormatException {
		boolean hasSetFlag = true;

		// Unlike the plain fields, no getEventType advance precedes this call. The parser is left
		// on the key, and the whole value goes to UserGen.get with the same listener.
		if ("User".equals(key)) {
			final User tmp = UserGen.get(parser, listener);
			obj.setUser(tmp);
		} else if ("Used".equals(key)) {
			// The parser moves from the key to its value before the string is read.
			parser.getEventType();
			obj.setUsed(parser.getValueString());
		} else {
			// Keys not handled here go to ApiResponseGen.parseValue. Its result decides whether
			// get() discards the value as unknown.
			hasSetFlag = ApiResponseGen.parseValue(parser, listener, key, obj);
		}

		return hasSetFlag;
	}

	public static void encodeList(OutputStream os, List<? extends RefreshResponse> list) throws IOException {
		// The writer is left open, so the caller's stream stays open. The callee's flush pushes
		// the text out.
		Writer writer = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends RefreshResponse> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	public static void encodeListNullToBlank(Writer writer, List<? extends RefreshResponse> list) throws IOException {
		// A null list is written as "[]" here, but as "null" by encodeListNullToNull.
		if (list == null) {
			writer.write("[]");
			writer.flush();
			return;
		}

		encodeListNullToNull(writer, list);
	}

	public static void encodeListNullToNull(Writer writer, List<? extends RefreshResponse> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
			return;
		}

		JsonUtil.startArray(writer);
		int size = list.size();
		// Commas go only between elements, so two elements give one comma.
		for(int i = 0; i < size; i++) {
			RefreshResponse obj = list.get(i);
			RefreshResponseGen.encodeNullToNull(writer, obj);
			if (i + 1 < size) {
				JsonUtil.addSeparator(writer);
			}
		}
		JsonUtil.endArray(writer);
		writer.flush();
	}

	public static void encode(OutputStream os, RefreshResponse obj) throws IOException {
		Writer writer = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, RefreshResponse obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	public static void encodeNullToBlank(Writer writer, RefreshResponse obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
			return;
		}

		encodeNullToNull(writer, obj);
	}

	/**
	 * The null branch does not flush. A lone null written directly must be flushed by the caller.
	 */
	public static void encodeNullToNull(Writer writer, RefreshResponse obj) throws IOException {
		if (obj == null) {
			writer.write("null");
			return;
		}

		JsonUtil.startHash(writer);
		RefreshResponseGen.encodeValue(writer, obj);
		JsonUtil.endHash(writer);
		writer.flush();
	}

	public static boolean encodeValue(Writer writer, RefreshResponse obj) throws IOException {

		// Inherited fields are written first. The separator is added only when
		// ApiResponseGen.encodeValue returns true, so User never follows an opening brace with a
		// stray comma.
		if (ApiResponseGen.encodeValue(writer, obj)) {
			JsonUtil.addSeparator(writer);
		}

		JsonUtil.putKey(writer, "User");
		// encodeNullToNull is used so that a null user is written as "null" rather than "{}".
		UserGen.encodeNullToNull(writer, obj.getUser());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Used");
		JsonUtil.put(writer, obj.getUsed());

		return true;
	}

}
