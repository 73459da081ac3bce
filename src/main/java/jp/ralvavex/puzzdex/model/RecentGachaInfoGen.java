package jp.ralvavex.puzzdex.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/**
 * RecentGachaInfoクラス用のJSONメッセージ解析・出力を行うGenerator。
 */
public class RecentGachaInfoGen {

	/**
	 * JSONの配列形式のメッセージを {@link java.util.ArrayList} 形式で取り出します。
	 * @param jsonMsg 解析対象のJSONメッセージ
	 * @return 解析が済んだ結果の {@link java.util.ArrayList} 形式のデータ
	 * @throws IOException IO例外
	 * @throws JsonFormatException JSON形式例外
	 */
	public static List<RecentGachaInfo> getList(String jsonMsg) throws IOException, JsonFormatException {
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
	public static List<RecentGachaInfo> getList(String jsonMsg, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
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
	public static List<RecentGachaInfo> getList(InputStream is) throws IOException, JsonFormatException {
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
	public static List<RecentGachaInfo> getList(InputStream is, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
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
	public static List<RecentGachaInfo> getList(JsonPullParser parser) throws IOException, JsonFormatException {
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
	public static List<RecentGachaInfo> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		// check current state.
		List<RecentGachaInfo> targets = new ArrayList<RecentGachaInfo>();
		State firstState = parser.getEventType();
		// A JSON null yields a null list rather than an empty one, and the listener still receives
		// onAdd(null).
		if (firstState == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			targets = null;
		} else {
			// Anything but '[' is rejected. A '{' gets its own message because get() is the entry
			// point for a single object.
			if (firstState != State.START_ARRAY) {
				if (firstState == State.START_HASH) {
					throw new JsonFormatException("not started '['!, Do you want the json hash?");
				}
				throw new JsonFormatException("not started '['!");
			}
			// lookAhead peeks without consuming, so get() still sees START_HASH or VALUE_NULL as
			// its first event. An empty array "[]" gives an empty list. A null element is added to
			// the list as null. Consuming END_ARRAY afterwards leaves the parser just past the
			// array for any enclosing parse.
			while (parser.lookAhead() != State.END_ARRAY) {
				RecentGachaInfo value = RecentGachaInfoGen.get(parser, listener);
				targets.add(value);
			}

			/* END_ARRAY を読み飛ばす */
			parser.getEventType();
		}

		return targets;
	}

	/**
	 * JSONのオブジェクト形式のメッセージを {@link jp.ralvavex.puzzdex.model.RecentGachaInfo} 形式で取り出します。
	 * @param jsonMsg 解析対象のJSONメッセージ
	 * @return 解析が済んだ結果の {@link jp.ralvavex.puzzdex.model.RecentGachaInfo} 形式のデータ
	 * @throws IOException IO例外
	 * @throws JsonFormatException JSON形式例外
	 */
	public static RecentGachaInfo get(String jsonMsg) throws IOException, JsonFormatException {
		return get(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(jsonMsg));
	}

	/**
	 * JSONのオブジェクト形式のメッセージを {@link jp.ralvavex.puzzdex.model.RecentGachaInfo} 形式で取り出します。
	 * @param jsonMsg 解析対象のJSONメッセージ
	 * @param listener {@link net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener} の実装クラス
	 * @return 解析が済んだ結果の {@link jp.ralvavex.puzzdex.model.RecentGachaInfo} 形式のデータ
	 * @throws IOException IO例外
	 * @throws JsonFormatException JSON形式例外
	 */
	public static RecentGachaInfo get(String jsonMsg, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(jsonMsg);
		return get(parser, listener);
	}

	/**
	 * JSONのオブジェクト形式のメッセージを {@link jp.ralvavex.puzzdex.model.RecentGachaInfo} 形式で取り出します。
	 * @param is 解析対象のJSONメッセージを含むストリーム
	 * @return 解析が済んだ結果の {@link jp.ralvavex.puzzdex.model.RecentGachaInfo} 形式のデータ
	 * @throws IOException IO例外
	 * @throws JsonFormatException JSON形式例外
	 */
	public static RecentGachaInfo get(InputStream is) throws IOException, JsonFormatException {
		return get(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(is));
	}

	/**
	 * JSONのオブジェクト形式のメッセージを {@link jp.ralvavex.puzzdex.model.RecentGachaInfo} 形式で取り出します。
	 * @param is 解析対象のJSONメッセージを含むストリーム
	 * @param listener {@link net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener} の実装クラス
	 * @return 解析が済んだ結果の {@link jp.ralvavex.puzzdex.model.RecentGachaInfo} 形式のデータ
	 * @throws IOException IO例外
	 * @throws JsonFormatException JSON形式例外
	 */
	public static RecentGachaInfo get(InputStream is, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(is);
		return get(parser, listener);
	}

	/**
	 * JSONのオブジェクト形式のメッセージを {@link jp.ralvavex.puzzdex.model.RecentGachaInfo} 形式で取り出します。
	 * @param parser JSONPullParserのインスタンス
	 * @return 解析が済んだ結果の {@link jp.ralvavex.puzzdex.model.RecentGachaInfo} 形式のデータ
	 * @throws IOException IO例外
	 * @throws JsonFormatException JSON形式例外
	 */
	public static RecentGachaInfo get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * JSONのオブジェクト形式のメッセージを {@link jp.ralvavex.puzzdex.model.RecentGachaInfo} 形式で取り出します。
	 * @param parser JSONPullParserのインスタンス
	 * @param listener {@link net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener} の実装クラス
	 * @return 解析が済んだ結果の {@link jp.ralvavex.puzzdex.model.RecentGachaInfo} 形式のデータ
	 * @throws IOException IO例外
	 * @throws JsonFormatException JSON形式例外
	 */
	public static RecentGachaInfo get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {
		// The object is built before the state check and is dropped on null or on a wrong opening
		// event.
		RecentGachaInfo obj = new RecentGachaInfo();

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
			// Between entries the parser must stand on a key. Any other event means the previous
			// parseValue did not consume exactly one value.
			if (state != State.KEY) {
				// KEY以外はここでは無効のはず
				throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
			}
			String key = parser.getValueString();

			// parseValue returns true only after it has consumed the value. False leaves the value
			// unread, so discardValue can skip it, nested objects and arrays included. If a branch
			// reads too little or too much, the next event is not a KEY and the loop throws. A
			// repeated key calls the setter again, so the last value wins.
			boolean hasSetFlag = parseValue(parser, listener, key, obj);
			if (!hasSetFlag) {
				// 未知の要素はスキップ
				parser.discardValue();
			}
		}

		// This object's onAdd runs only after every key has been read, so any listener call made
		// while its values were parsed comes first.
		if (listener != null) {
			listener.onAdd(obj);
		}

		return obj;
	}

	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, jp.ralvavex.puzzdex.model.RecentGachaInfo obj) throws IOException, JsonFormatException {
		boolean hasSetFlag = true;

		if ("CardName".equals(key)) {
			// Each plain field first moves from the KEY to its value. Without this step
			// getValueString would return the key name again, as it does for the key itself.
			parser.getEventType();
			obj.setCardName(parser.getValueString());
		} else if ("CharacterName".equals(key)) {
			parser.getEventType();
			obj.setCharacterName(parser.getValueString());
		} else if ("Rarity".equals(key)) {
			parser.getEventType();
			// The number is read as a long and narrowed to int, so a value outside int range keeps
			// only its low 32 bits.
			obj.setRarity((int) parser.getValueLong());
		} else if ("ThumbnailTextureName".equals(key)) {
			parser.getEventType();
			obj.setThumbnailTextureName(parser.getValueString());
		} else if ("Created".equals(key)) {
			parser.getEventType();
			obj.setCreated(parser.getValueString());
		} else if ("UserName".equals(key)) {
			parser.getEventType();
			obj.setUserName(parser.getValueString());
		} else if ("Id".equals(key)) {
			parser.getEventType();
			obj.setId(parser.getValueLong());
		} else {
			hasSetFlag = false;
		}

		return hasSetFlag;
	}

	public static void encodeList(OutputStream os, List<? extends RecentGachaInfo> list) throws IOException {
		// The writer is not closed, so the caller's stream stays open. The flush in the callee
		// pushes the buffered text out.
		Writer writer = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends RecentGachaInfo> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	public static void encodeListNullToBlank(Writer writer, List<? extends RecentGachaInfo> list) throws IOException {
		// A null list is written as "[]" here, but as "null" by encodeListNullToNull.
		if (list == null) {
			writer.write("[]");
			writer.flush();
			return;
		}

		encodeListNullToNull(writer, list);
	}

	public static void encodeListNullToNull(Writer writer, List<? extends RecentGachaInfo> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
			return;
		}

		JsonUtil.startArray(writer);
		int size = list.size();
		// A separator follows every element but the last, so three elements give two commas. Null
		// elements are written as null.
		for(int i = 0; i < size; i++) {
			RecentGachaInfo obj = list.get(i);
			RecentGachaInfoGen.encodeNullToNull(writer, obj);
			if (i + 1 < size) {
				JsonUtil.addSeparator(writer);
			}
		}
		JsonUtil.endArray(writer);
		writer.flush();
	}

	public static void encode(OutputStream os, RecentGachaInfo obj) throws IOException {
		Writer writer = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, RecentGachaInfo obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * A null object is written as "{}", unlike encodeNullToNull, which writes "null".
	 */
	public static void encodeNullToBlank(Writer writer, RecentGachaInfo obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
			return;
		}

		encodeNullToNull(writer, obj);
	}

	/**
	 * The null branch writes without flushing. A caller writing a lone null must flush itself;
	 * inside encodeListNullToNull the final flush covers it.
	 */
	public static void encodeNullToNull(Writer writer, RecentGachaInfo obj) throws IOException {
		if (obj == null) {
			writer.write("null");
			return;
		}

		JsonUtil.startHash(writer);
		RecentGachaInfoGen.encodeValue(writer, obj);
		JsonUtil.endHash(writer);
		writer.flush();
	}

	/**
	 * obj must not be null. Fields are written in a fixed order with no trailing separator.
	 * Returning true tells an including encoder that fields were written and a separator is needed
	 * before its own.
	 */
	public static boolean encodeValue(Writer writer, RecentGachaInfo obj) throws IOException {

		JsonUtil.putKey(writer, "CardName");
		JsonUtil.put(writer, obj.getCardName());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "CharacterName");
		JsonUtil.put(writer, obj.getCharacterName());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Rarity");
		JsonUtil.put(writer, obj.getRarity());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "ThumbnailTextureName");
		JsonUtil.put(writer, obj.getThumbnailTextureName());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Created");
		JsonUtil.put(writer, obj.getCreated());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "UserName");
		JsonUtil.put(writer, obj.getUserName());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Id");
		JsonUtil.put(writer, obj.getId());

		return true;
	}

}
