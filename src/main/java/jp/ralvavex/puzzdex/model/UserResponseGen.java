/*
 * Converts UserResponse objects to and from JSON with a pull parser. Every get and getList
 * overload builds a parser from a string or stream and ends in the parser-based version, which
 * checks the opening token, reads keys one by one and hands each to parseValue. parseValue reads
 * the User key through UserGen and passes any other key on to ApiResponseGen. Encoding runs the
 * other way: encode and encodeList choose how null is written, then encodeNullToNull wraps
 * encodeValue in braces. The optional listener is told about each finished object, and about null
 * when the input is JSON null.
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

public class UserResponseGen {
	// # utility method

	/** JSONデータをパースする
	 */
	public static List<UserResponse> getList(String jsonData) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(jsonData), null);
	}

	/** JSONデータをパースする
	 */
	public static List<UserResponse> getList(String jsonData, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(jsonData);
		return getList(parser, listener);
	}

	/** JSONデータをパースする
	 */
	public static List<UserResponse> getList(InputStream is) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(is), null);
	}

	/** JSONデータをパースする
	 */
	public static List<UserResponse> getList(InputStream is, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(is);
		return getList(parser, listener);
	}

	/** JSONデータをパースする
	 */
	public static List<UserResponse> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/** JSONデータをパースする
	 */
	public static List<UserResponse> getList(JsonPullParser parser, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		// The list is built before the null check, but on JSON null it is replaced by null, so
		// callers must handle a null return as well as an empty list.
		List<UserResponse> list = new ArrayList<UserResponse>();

		State eventType = parser.getEventType();
		if (eventType == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			list = null;
		} else {
			if (eventType != State.START_ARRAY) {
				if (eventType == State.START_HASH) {
					throw new JsonFormatException("not started '['!, Do you want the json hash?");
				}
				throw new JsonFormatException("not started '['!");
			}

			// lookAhead peeks without consuming, so each element's opening token is still there
			// for get to read. For "[]" the loop never runs and an empty list comes back, and
			// elements that are JSON null are added as null entries.
			while (parser.lookAhead() != State.END_ARRAY) {
				UserResponse tmp = get(parser, listener);
				list.add(tmp);

			}

			// Consumes the END_ARRAY so the parser sits just past the array, ready for whatever
			// follows in an enclosing document.
			eventType = parser.getEventType();// pop END_ARRAY
		}

		return list;
	}

	/** JSONデータをパースする
	 */
	public static UserResponse get(String jsonData) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(jsonData), null);
	}

	/** JSONデータをパースする
	 */
	public static UserResponse get(String jsonData, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(jsonData);
		return get(parser, listener);
	}

	/** JSONデータをパースする
	 */
	public static UserResponse get(InputStream is) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(is), null);
	}

	/** JSONデータをパースする
	 */
	public static UserResponse get(InputStream is, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(is);
		return get(parser, listener);
	}

	/** JSONデータをパースする
	 */
	public static UserResponse get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/** JSONデータをパースする
	 */
	public static UserResponse get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {
		UserResponse obj = new UserResponse();

		State eventType = parser.getEventType();
		if (eventType == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			obj = null;
		} else {
			if (eventType != State.START_HASH) {
				if (eventType == State.START_ARRAY) {
					throw new JsonFormatException("not started '{'! Do you want the json array?");
				}
				throw new JsonFormatException("not started '{'!");
			}

			// Each pass reads one KEY, and parseValue then consumes that key's value. If
			// parseValue returns false, discardValue skips the value, so unknown keys are ignored
			// rather than rejected. The loop consumes the END_HASH it stops on, leaving the parser
			// after the object.
			for (eventType = parser.getEventType(); eventType != State.END_HASH; eventType = parser
					.getEventType()) {

				if (eventType != State.KEY) {
					throw new JsonFormatException("expect KEY. we got unexpected value. " + eventType);
				}
				String key = parser.getValueString();
				if (parseValue(parser, listener, key, obj) == false) {
					parser.discardValue();
				}
			}

			// The listener hears about this object only after all its keys, including the nested
			// User, have been read.
			if (listener != null) {
				listener.onAdd(obj);
			}
		}

		return obj;
	}

	// # parse

	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key,
			UserResponse obj) throws IOException, JsonFormatException {
		// The nested value is read with the same parser and listener, and the result is stored
		// even when it is null.
		if ("User".equals(key)) {
			User tmp = UserGen.get(parser, listener);
			obj.setUser(tmp);
		} else {
			// Keys other than User are left to ApiResponseGen, and its result decides whether get
			// discards the value.
			return ApiResponseGen.parseValue(parser, listener, key, obj) == true;
		}
		return true;
	}

	// # generate

	/** JSONデータを生成する
	 */
	public static void encodeList(OutputStream os, List<? extends UserResponse> list) throws IOException {
		// The stream is wrapped in a writer using the parser's default charset. It is flushed but
		// never closed, so the caller still owns it.
		OutputStreamWriter writer = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	/** JSONデータを生成する
	 */
	public static void encodeList(Writer writer, List<? extends UserResponse> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/** JSONデータを生成する
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends UserResponse> list) throws IOException {
		// A null list is written as an empty array, unlike encodeListNullToNull, which writes the
		// literal null.
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	/** JSONデータを生成する
	 */
	public static void encodeListNullToNull(Writer writer, List<? extends UserResponse> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);

			int size = list.size();
			// A separator follows every element but the last, so two elements give [a,b] and one
			// gives [a]. Null elements are written as null.
			for (int i = 0; i < size; i++) {
				encodeNullToNull(writer, list.get(i));
				if (i + 1 < size) {
					JsonUtil.addSeparator(writer);
				}
			}

			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	/** JSONデータを生成する
	 */
	public static void encode(OutputStream os, UserResponse obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	/** JSONデータを生成する
	 */
	public static void encode(Writer writer, UserResponse obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/** JSONデータを生成する
	 */
	public static void encodeNullToBlank(Writer writer, UserResponse obj) throws IOException {
		// A null object becomes an empty hash {} here, whereas encodeNullToNull would write null.
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/** JSONデータを生成する
	 */
	public static void encodeNullToNull(Writer writer, UserResponse obj) throws IOException {
		if (obj == null) {
			writer.write("null");
		} else {
			JsonUtil.startHash(writer);
			encodeValue(writer, obj);
			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	/** JSONデータを生成する
	 */
	public static boolean encodeValue(Writer writer, UserResponse obj) throws IOException {
		// A separator is written only when the ApiResponse part reports that it wrote fields. This
		// puts the comma between those fields and User, so it never leads the hash.
		if (ApiResponseGen.encodeValue(writer, obj) == true) {
			JsonUtil.addSeparator(writer);
		}

		// User is always written last, after any inherited fields.
		JsonUtil.putKey(writer, "User");
		UserGen.encodeNullToNull(writer, obj.getUser());

		return true;
	}
}
