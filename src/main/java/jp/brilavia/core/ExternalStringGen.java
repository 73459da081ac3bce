/*
 * Converts ExternalString objects to and from JSON, using a pull parser for reading and JsonUtil
 * writers for output. Every read overload builds a JsonPullParser from a String or InputStream and
 * ends in getList(parser, listener) or get(parser, listener). getList walks an array and hands
 * each element to get, which reads one object key by key and lets parseValue fill the two known
 * fields. Writing mirrors this: encodeList and encode decide how a null input is written, then
 * encodeListNullToNull and encodeNullToNull emit brackets and braces around encodeValue. An
 * optional listener is told of each object, or of null, once it is finished.
 */
package jp.brilavia.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import jp.brilavia.core.ExternalStringManager.ExternalString;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/** 外部文字列 のエンコードデコードユーティリティ */
public class ExternalStringGen {
	/**
	 * JSONをデコードする
	 *
	 * @param json
	 *            JSONの入力
	 * @return デコードされた結果。エンコード時にリストがnullだったばあいはnull
	 * @throws IOException
	 *             入力の読み取り時に何らかの問題が発生
	 * @throws JsonFormatException
	 *             受け取ったJSONフォーマットが異なる
	 */
	public static List<ExternalString> getList(String json) throws IOException, JsonFormatException {
		return ExternalStringGen.getList(JsonPullParser.newParser(json), null);
	}

	/** {@link #getList(String)}参照 */
	public static List<ExternalString> getList(String json, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(json);
		return ExternalStringGen.getList(parser, listener);
	}

	/** {@link #getList(String)}参照 */
	public static List<ExternalString> getList(InputStream in) throws IOException, JsonFormatException {
		return ExternalStringGen.getList(JsonPullParser.newParser(in), null);
	}

	/** {@link #getList(String)}参照 */
	public static List<ExternalString> getList(InputStream in, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(in);
		return ExternalStringGen.getList(parser, listener);
	}

	/** {@link #getList(String)}参照 */
	public static List<ExternalString> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return ExternalStringGen.getList(parser, null);
	}

	/** {@link #getList(String)}参照 */
	public static List<ExternalString> getList(JsonPullParser parser, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		// The list is created up front, but a top-level JSON null returns null instead, so callers
		// must handle both an empty list and null.
		List<ExternalString> list = new ArrayList<ExternalString>();
		// not started.
		State state = parser.getEventType();
		// getEventType consumes the first token, so the parser must sit before the array. Anything
		// other than null or '[' is rejected, with a hint when an object was given instead.
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (state == State.START_ARRAY) {
			// good
		} else if (state == State.START_HASH) {
			// I want the json array!
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			// I want the json array!
			throw new JsonFormatException("not started '['!");
		}

		while (true) {
			// lookAhead peeks without consuming, so when the next token is not ']' get still finds
			// the element's opening token with its own getEventType call.
			State val = parser.lookAhead();
			if (val == State.END_ARRAY) {
				break;
			}

			// Each element must be an object or null. A null element is added to the list as null
			// and also reported to the listener, so [{"text":"a"},null] gives one object and one
			// null.
			ExternalString tmp = ExternalStringGen.get(parser, listener);
			list.add(tmp);
		}

		// finished.(lost ']')
		state = parser.getEventType();

		// The closing ']' was consumed by the getEventType call just above, and the state it
		// returned is not checked.
		return list;
	}

	/** {@link #getList(String)}参照 */
	public static ExternalString get(String json) throws IOException, JsonFormatException {
		return ExternalStringGen.get(JsonPullParser.newParser(json), null);
	}

	/** {@link #getList(String)}参照 */
	public static ExternalString get(String json, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(json);
		return ExternalStringGen.get(parser, listener);
	}

	/** {@link #getList(String)}参照 */
	public static ExternalString get(InputStream in) throws IOException, JsonFormatException {
		return ExternalStringGen.get(JsonPullParser.newParser(in), null);
	}

	/** {@link #getList(String)}参照 */
	public static ExternalString get(InputStream in, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(in);
		return ExternalStringGen.get(parser, listener);
	}

	/** {@link #getList(String)}参照 */
	public static ExternalString get(JsonPullParser parser) throws IOException, JsonFormatException {
		return ExternalStringGen.get(parser, null);
	}

	/** {@link #getList(String)}参照 */
	public static ExternalString get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {
		// The object is filled in place by parseValue. It is allocated before the null check, but
		// a JSON null returns null instead of it.
		ExternalString obj = new ExternalString();

		State state = parser.getEventType();
		// not started.
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (state == State.START_HASH) {
			// good job
		} else if (state == State.START_ARRAY) {
			// I want the json hash!
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		} else {
			// I want the json hash!
			throw new JsonFormatException("not started '{'!");
		}

		while (true) {
			// Each pass consumes one key. After that key's value is consumed, the next call yields
			// either the next key or '}', which ends the loop.
			state = parser.getEventType();

			// finished.
			if (state == State.END_HASH) {
				break;
			} else if (state == State.KEY) {
				// good
			} else {
				// Reaching here means a value or other token appeared where a key was expected.
				throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
			}

			// get filed name
			final String key = parser.getValueString();

			// get field val
			if (!ExternalStringGen.parseValue(parser, listener, key, obj)) {
				// Keys that parseValue does not handle have their value skipped with discardValue,
				// so extra fields are ignored rather than rejected.
				parser.discardValue();
			}
		}

		if (listener != null) {
			// The listener sees the object only after all its keys are read, so it receives the
			// filled instance.
			listener.onAdd(obj);
		}

		return obj;
	}

	/**
	 * Reads the value for one key into obj and reports whether it did. False leaves the value
	 * unread, so the caller must discard it. The listener parameter is not used here.
	 */
	public static boolean parseValue(final JsonPullParser parser, @SuppressWarnings("unused") OnJsonObjectAddListener listener,
			final String key, ExternalString obj) throws IOException, JsonFormatException {
		if ("external_string_master_id".equals(key)) {

			// get field val
			@SuppressWarnings("unused")
			State state = parser.getEventType();
			// getEventType advances the parser onto the value token without its state being
			// inspected, and getValueString then reads that token as a string. For
			// "external_string_master_id":"title_1" the id becomes title_1.
			obj.setExternalStringMasterId(parser.getValueString());

			return true;
		} else if ("text".equals(key)) {

			// get field val
			@SuppressWarnings("unused")
			State state = parser.getEventType();
			// Same two-step read as for the id: advance onto the value, then take it as a string.
			obj.setText(parser.getValueString());

			return true;
		}
		// Any other key, such as "id", falls through to here.
		return false;
	}

	/** {@link #encodeListNullToNull(Writer, List)}参照 */
	public static void encodeList(OutputStream out, List<? extends ExternalString> list) throws IOException {
		// The writer uses the parser's default charset and is flushed but not closed, so the
		// caller still owns and closes the stream.
		final Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		ExternalStringGen.encodeListNullToBlank(writer, list);
	}

	/** {@link #encodeListNullToNull(Writer, List)}参照 */
	public static void encodeList(Writer writer, List<? extends ExternalString> list) throws IOException {
		ExternalStringGen.encodeListNullToBlank(writer, list);
	}

	/** {@link #encodeListNullToNull(Writer, List)}参照 */
	public static void encodeListNullToBlank(Writer writer, List<? extends ExternalString> list) throws IOException {
		// A null list is written as the empty array "[]" here, whereas encodeListNullToNull writes
		// the literal null.
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			ExternalStringGen.encodeListNullToNull(writer, list);
		}
	}

	/**
	 * listをエンコードする
	 *
	 * @param writer
	 *            出力先、プリミティブ型等のwrite()はこの関数で閉じないこと
	 * @param list
	 * @throws IOException
	 *             出力時に何らかの問題が発生
	 */
	public static void encodeListNullToNull(Writer writer, List<? extends ExternalString> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);

			final int size = list.size();
			// A separator goes only between elements. For three elements, i=0 and i=1 pass the i +
			// 1 < size test and i=2 does not, giving two separators.
			for (int i = 0; i < size; i++) {
				// Null elements are written as JSON null, so getList reads them back as null
				// entries.
				ExternalStringGen.encodeNullToNull(writer, list.get(i));
				if (i + 1 < size) {
					JsonUtil.addSeparator(writer);
				}
			}

			JsonUtil.endArray(writer);
			// One flush after the closing bracket pushes out the whole array, including null
			// elements, whose own branch does not flush.
			writer.flush();
		}
	}

	/** {@link #encodeNullToNull(Writer, ExternalString)}参照 */
	public static void encode(OutputStream out, ExternalString obj) throws IOException {
		// As with encodeList, the stream is not closed. A null object goes through
		// encodeNullToBlank and is written as "{}".
		final Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		ExternalStringGen.encodeNullToBlank(writer, obj);
	}

	/** {@link #encodeNullToNull(Writer, ExternalString)}参照 */
	public static void encode(Writer writer, ExternalString obj) throws IOException {
		ExternalStringGen.encodeNullToBlank(writer, obj);
	}

	/** {@link #encodeNullToNull(Writer, ExternalString)}参照 */
	public static void encodeNullToBlank(Writer writer, ExternalString obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			ExternalStringGen.encodeNullToNull(writer, obj);
		}
	}

	/**
	 * objをエンコードする
	 *
	 * @param writer
	 *            出力先、プリミティブ型等のwrite()はこの関数で閉じないこと
	 * @param obj
	 * @throws IOException
	 *             出力時に何らかの問題が発生
	 */
	public static void encodeNullToNull(Writer writer, ExternalString obj) throws IOException {
		if (obj == null) {
			// This branch does not flush. Inside encodeListNullToNull the flush after the closing
			// bracket covers it; a direct caller flushes the writer itself.
			writer.write("null");
		} else {
			JsonUtil.startHash(writer);

			ExternalStringGen.encodeValue(writer, obj);

			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	/**
	 * Writes the two fields as key/value pairs without the surrounding braces, which
	 * encodeNullToNull supplies. It always returns true.
	 */
	public static boolean encodeValue(final Writer writer, ExternalString obj) throws IOException {

		JsonUtil.putKey(writer, "external_string_master_id");
		JsonUtil.put(writer, obj.getExternalStringMasterId());
		// The separator sits only between the two pairs, so nothing follows the last value before
		// the closing brace.
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "text");
		JsonUtil.put(writer, obj.getText());

		return true;
	}
}
