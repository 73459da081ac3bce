/*
 * Reads and writes ActiveAreaResponse objects as JSON, where an "AreaList" array of area masters
 * sits alongside the fields handled by ApiResponseGen. All getList and get overloads end in the
 * parser-and-listener versions, which walk the pull parser's events and hand each key to
 * parseValue. That method sends AreaList to AreaMasterGen and every other key to ApiResponseGen.
 * Encoding mirrors this: the null-handling wrappers choose how nulls are written, encodeNullToNull
 * adds the braces, and encodeValue writes the ApiResponseGen fields before AreaList. The same
 * parser and listener are passed through every nested call.
 */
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

public class ActiveAreaResponseGen {

	/**
	 * JSON形式の文字列をリストにパースする
	 */
	public static List<ActiveAreaResponse> getList(final String jsonString) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(jsonString), null);
	}

	/**
	 * JSON形式の文字列をリストにパースする
	 */
	public static List<ActiveAreaResponse> getList(final String jsonString, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(jsonString);
		return getList(parser, listener);
	}

	/**
	 * JSON形式の文字列をリストにパースする
	 */
	public static List<ActiveAreaResponse> getList(final InputStream in) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(in), null);
	}

	/**
	 * JSON形式の文字列をリストにパースする
	 */
	public static List<ActiveAreaResponse> getList(final InputStream in, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, listener);
	}

	/**
	 * JSON形式の文字列をリストにパースする
	 */
	public static List<ActiveAreaResponse> getList(final JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * JSON形式の文字列をリストにパースする
	 */
	public static List<ActiveAreaResponse> getList(final JsonPullParser parser, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		// An empty list is prepared first, and a JSON null swaps it for null. A null return
		// therefore means the input was null, not an empty array.
		List<ActiveAreaResponse> list = new ArrayList<ActiveAreaResponse>();

		final State state = parser.getEventType();

		// The listener receives null for a JSON null, just as it does for a null single object.
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			list = null;
		} else if (state == State.START_ARRAY) {
			// Peeks for the closing bracket before each element so that get never consumes it. For
			// [{...},{...}] two responses are added, and a null element is stored as a null entry.
			while (parser.lookAhead() != State.END_ARRAY) {
				final ActiveAreaResponse tmp = get(parser, listener);
				list.add(tmp);
			}
			// Reads past the closing bracket so the parser is positioned after the array.
			parser.getEventType();
		} else if (state == State.START_HASH) {
			// An object where an array was expected gets its own message, pointing the caller to
			// get.
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}

		return list;
	}

	/**
	 * JSON形式の文字列をモデルにパースする
	 */
	public static ActiveAreaResponse get(final String jsonString) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(jsonString), null);
	}

	/**
	 * JSON形式の文字列をモデルにパースする
	 */
	public static ActiveAreaResponse get(final String jsonString, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(jsonString);
		return get(parser, listener);
	}

	/**
	 * JSON形式の文字列をモデルにパースする
	 */
	public static ActiveAreaResponse get(final InputStream in) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(in), null);
	}

	/**
	 * JSON形式の文字列をモデルにパースする
	 */
	public static ActiveAreaResponse get(final InputStream in, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, listener);
	}

	/**
	 * JSON形式の文字列をモデルにパースする
	 */
	public static ActiveAreaResponse get(final JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * JSON形式の文字列をモデルにパースする
	 */
	public static ActiveAreaResponse get(final JsonPullParser parser, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException, IllegalStateException {
		final ActiveAreaResponse obj = new ActiveAreaResponse();

		State state = parser.getEventType();

		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		}

		String key;

		// Each loop pass must start on a key. The closing brace ends the object, and any other
		// event is rejected.
		if (state == State.START_HASH) {
			for (;;) {
				state = parser.getEventType();
				if (state == State.END_HASH) {
					break;
				}
				if (state != State.KEY) {
					throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
				}
				key = parser.getValueString();
				final boolean rv = parseValue(parser, listener, key, obj);
				// parseValue returns false for keys that neither it nor ApiResponseGen handles.
				// Those values are skipped to keep the parser aligned on the next key.
				if (!rv) {
					parser.discardValue();
				}
			}
		} else if (state == State.START_ARRAY) {
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		// The listener is told only after every field, including each nested area master, has been
		// read.
		if (listener != null) {
			listener.onAdd(obj);
		}

		return obj;
	}

	/**
	 * AreaList is handled here. All other keys are passed to ApiResponseGen.parseValue, and its
	 * result becomes this method's result.
	 */
	public static boolean parseValue(final JsonPullParser parser, final OnJsonObjectAddListener listener, final String key, final ActiveAreaResponse obj) throws IOException, JsonFormatException {
		boolean rv = false;

		if ("AreaList".equals(key)) {
			rv = true;
			obj.setAreaList(AreaMasterGen.getList(parser, listener));
		} else {
			rv = ApiResponseGen.parseValue(parser, listener, key, obj);
		}

		return rv;
	}


	/**
	 * リストモデルをJSON形式でエンコードする
	 */
	public static void encodeList(final OutputStream out, final List<? extends ActiveAreaResponse> list) throws IOException {
		// Wraps the stream in a writer using the parser's default charset. The writer is flushed
		// through the encode path but is not closed.
		final OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);

		encodeListNullToBlank(writer, list);
	}

	/**
	 * リストモデルをJSON形式でエンコードする
	 */
	public static void encodeList(final Writer writer, final List<? extends ActiveAreaResponse> list) throws IOException {

		encodeListNullToBlank(writer, list);
	}

	/**
	 * リストモデルをJSON形式でエンコードする
	 * @param writer その出力先
	 * @param list 対象のリスト
	 * @throws IOException 何かエラーが起きたら
	 */
	public static void encodeListNullToBlank(final Writer writer, final List<? extends ActiveAreaResponse> list) throws IOException {
		// On this path null becomes []; encodeListNullToNull would write null instead.
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	/**
	 * リストモデルをJSON形式でエンコードする
	 * @param writer その出力先
	 * @param list 対象のリスト
	 * @throws IOException 何かエラーが起きたら
	 */
	public static void encodeListNullToNull(final Writer writer, final List<? extends ActiveAreaResponse> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);

			final int LEN = list.size();
			// Separators go between elements only. Two responses give [r0,r1], and an empty list
			// gives just [].
			for (int i = 0 ; i < LEN ; i++) {
				encodeNullToNull(writer, list.get(i));
				if (i + 1 < LEN) {
					JsonUtil.addSeparator(writer);
				}
			}

			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	/**
	 * モデルをJSON形式でエンコードする
	 */
	public static void encode(final OutputStream out, final ActiveAreaResponse obj) throws IOException {
		final OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);

		encodeNullToBlank(writer, obj);
	}

	/**
	 * モデルをJSON形式でエンコードする
	 */
	public static void encode(final Writer writer, final ActiveAreaResponse obj) throws IOException {

		encodeNullToBlank(writer, obj);
	}

	/**
	 * モデルをJSON形式でエンコードする
	 * @param writer その出力先
	 * @param obj 対象のモデル
	 * @throws IOException 何かエラーが起きたら
	 */
	public static void encodeNullToBlank(final Writer writer, final ActiveAreaResponse obj) throws IOException {

		// A null response is written as {}, so the output is still a JSON object.
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * モデルをJSON形式でエンコードする
	 * @param writer その出力先
	 * @param obj 対象のモデル
	 * @throws IOException 何かエラーが起きたら
	 */
	public static void encodeNullToNull(final Writer writer, final ActiveAreaResponse obj) throws IOException {

		// Null list elements also reach this branch and are written as the literal null.
		if (obj == null) {
			writer.write("null");
		} else {
			JsonUtil.startHash(writer);

			encodeValue(writer, obj);

			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	/**
	 * モデルのフィールド値をJSON形式でエンコードする
	 * @param writer その出力先
	 * @param obj 対象のモデル
	 * @throws IOException 何かエラーが起きたら
	 */
	public static boolean encodeValue(final Writer writer, final ActiveAreaResponse obj) throws IOException {

		// The ApiResponseGen fields come first. The comma before AreaList is written only when
		// that call returns true.
		if (ApiResponseGen.encodeValue(writer, obj)) {
			JsonUtil.addSeparator(writer);
		}
		JsonUtil.putKey(writer, "AreaList");
		// The key is present either way, and a null area list is written as null.
		AreaMasterGen.encodeListNullToNull(writer, obj.getAreaList());

		return true;
	}
}
