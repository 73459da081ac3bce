/*
 * Converts Achievements objects to and from JSON with a pull parser. The string, stream and parser
 * overloads of getList and get all lead into the parser-and-listener forms, which read one object
 * or an array of objects. parseValue maps each key onto the model and hands the nested statuses to
 * AchievementStatusGen. On output, the encode wrappers choose how a null model or list is written,
 * then encodeNullToNull and encodeValue write the braces and the single "Achieved" field. The
 * parser is shared across nested calls, so each reader must leave it just after the value it
 * consumed.
 */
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

public class AchievementsGen {

	/**
	 * JSON形式の文字列をリストにパースする
	 */
	public static List<Achievements> getList(final String jsonString) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(jsonString), null);
	}

	/**
	 * JSON形式の文字列をリストにパースする
	 */
	public static List<Achievements> getList(final String jsonString, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(jsonString);
		return getList(parser, listener);
	}

	/**
	 * JSON形式の文字列をリストにパースする
	 */
	public static List<Achievements> getList(final InputStream in) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(in), null);
	}

	/**
	 * JSON形式の文字列をリストにパースする
	 */
	public static List<Achievements> getList(final InputStream in, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, listener);
	}

	/**
	 * JSON形式の文字列をリストにパースする
	 */
	public static List<Achievements> getList(final JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * JSON形式の文字列をリストにパースする
	 */
	public static List<Achievements> getList(final JsonPullParser parser, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		// The list is created up front but is replaced by null when the JSON value is null, so
		// callers must tell a null result apart from an empty array.
		List<Achievements> list = new ArrayList<Achievements>();

		final State state = parser.getEventType();

		// A JSON null still fires the listener, with null, so listeners get one notification for
		// this value.
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			list = null;
		} else if (state == State.START_ARRAY) {
			// Each pass parses one element with get, which consumes that whole object. The loop
			// stops once the next event is the closing bracket, so "[]" gives an empty list, and a
			// null element adds a null entry.
			while (parser.lookAhead() != State.END_ARRAY) {
				final Achievements tmp = get(parser, listener);
				list.add(tmp);
			}
			// Consumes the closing bracket so that the shared parser is left after the array for
			// any enclosing reader.
			parser.getEventType();
		} else if (state == State.START_HASH) {
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}

		return list;
	}

	/**
	 * JSON形式の文字列をモデルにパースする
	 */
	public static Achievements get(final String jsonString) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(jsonString), null);
	}

	/**
	 * JSON形式の文字列をモデルにパースする
	 */
	public static Achievements get(final String jsonString, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(jsonString);
		return get(parser, listener);
	}

	/**
	 * JSON形式の文字列をモデルにパースする
	 */
	public static Achievements get(final InputStream in) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(in), null);
	}

	/**
	 * JSON形式の文字列をモデルにパースする
	 */
	public static Achievements get(final InputStream in, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, listener);
	}

	/**
	 * JSON形式の文字列をモデルにパースする
	 */
	public static Achievements get(final JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * JSON形式の文字列をモデルにパースする
	 */
	public static Achievements get(final JsonPullParser parser, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException, IllegalStateException {
		// The model is built before the first event is read; for a JSON null it is dropped and
		// null is returned.
		final Achievements obj = new Achievements();

		State state = parser.getEventType();

		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		}

		String key;

		if (state == State.START_HASH) {
			// Reads key/value pairs until the closing brace; anything other than a key in key
			// position is a format error.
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
				// Values of keys that parseValue does not recognise are skipped, so the next event
				// read is the following key or the closing brace.
				if (!rv) {
					parser.discardValue();
				}
			}
		} else if (state == State.START_ARRAY) {
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		// The listener is told only after all fields are read, so nested statuses notified through
		// AchievementStatusGen reach it before their enclosing object.
		if (listener != null) {
			listener.onAdd(obj);
		}

		return obj;
	}

	/**
	 * Returns true only when the key is "Achieved" and its value has been consumed here. Any other
	 * key returns false and leaves the value for the caller to discard.
	 */
	public static boolean parseValue(final JsonPullParser parser, final OnJsonObjectAddListener listener, final String key, final Achievements obj) throws IOException, JsonFormatException {
		boolean rv = false;

		if ("Achieved".equals(key)) {
			rv = true;
			obj.setAchievementStatuses(AchievementStatusGen.getList(parser, listener));
		}

		return rv;
	}


	/**
	 * リストモデルをJSON形式でエンコードする
	 */
	public static void encodeList(final OutputStream out, final List<? extends Achievements> list) throws IOException {
		// The writer uses the parser's default charset. The encode path flushes it but never
		// closes it, so the stream stays open for the caller.
		final OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);

		encodeListNullToBlank(writer, list);
	}

	/**
	 * リストモデルをJSON形式でエンコードする
	 */
	public static void encodeList(final Writer writer, final List<? extends Achievements> list) throws IOException {

		encodeListNullToBlank(writer, list);
	}

	/**
	 * リストモデルをJSON形式でエンコードする
	 * @param writer その出力先
	 * @param list 対象のリスト
	 * @throws IOException 何かエラーが起きたら
	 */
	public static void encodeListNullToBlank(final Writer writer, final List<? extends Achievements> list) throws IOException {
		// A null list is written as an empty array, whereas encodeListNullToNull writes the
		// literal null.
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
	public static void encodeListNullToNull(final Writer writer, final List<? extends Achievements> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);

			final int LEN = list.size();
			// A comma follows every element except the last. For three elements, separators go
			// after indexes 0 and 1, giving [a,b,c]; an empty list gives [].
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
	public static void encode(final OutputStream out, final Achievements obj) throws IOException {
		final OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);

		encodeNullToBlank(writer, obj);
	}

	/**
	 * モデルをJSON形式でエンコードする
	 */
	public static void encode(final Writer writer, final Achievements obj) throws IOException {

		encodeNullToBlank(writer, obj);
	}

	/**
	 * モデルをJSON形式でエンコードする
	 * @param writer その出力先
	 * @param obj 対象のモデル
	 * @throws IOException 何かエラーが起きたら
	 */
	public static void encodeNullToBlank(final Writer writer, final Achievements obj) throws IOException {

		// A null model becomes an empty object here instead of the literal null.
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
	public static void encodeNullToNull(final Writer writer, final Achievements obj) throws IOException {

		// Null elements inside a list reach this branch and are written as null.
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
	public static boolean encodeValue(final Writer writer, final Achievements obj) throws IOException {

		// The key is always written, and a null status list is written as null rather than left
		// out.
		JsonUtil.putKey(writer, "Achieved");
		AchievementStatusGen.encodeListNullToNull(writer, obj.getAchievementStatuses());

		return true;
	}
}
