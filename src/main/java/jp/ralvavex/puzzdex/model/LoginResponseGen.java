/*
 * Converts LoginResponse objects to and from JSON text with the jsonpullparser streaming API. The
 * String and InputStream overloads each build a parser and pass it to the parser-taking get or
 * getList. get walks the keys of one object and hands each to parseValue, which fills SessionKey
 * and User itself and passes any other key to ApiResponseGen, so inherited fields are read as
 * well. Encoding runs the other way: encode and encodeList choose how a null input is written,
 * then encodeValue writes the inherited fields, SessionKey and User in that order.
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

public class LoginResponseGen {
	public static List<LoginResponse> getList(String src) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(src);
		return getList(parser, null);
	}

	public static List<LoginResponse> getList(String src, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(src);
		return getList(parser, listener);
	}

	public static List<LoginResponse> getList(InputStream src) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(src);
		return getList(parser, null);
	}

	public static List<LoginResponse> getList(InputStream src, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(src);
		return getList(parser, listener);
	}

	public static List<LoginResponse> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * Reads a JSON array of objects, returning null for a JSON null and an empty list for "[]".
	 * Any other start is rejected, with a hint when an object was found. For "[{...},null]" the
	 * list holds two entries, the second null, and the listener hears onAdd(obj) and then
	 * onAdd(null).
	 */
	public static List<LoginResponse> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		List<LoginResponse> list = new ArrayList<LoginResponse>();

		State token = parser.getEventType();
		if (token == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		}
		if (token != State.START_ARRAY) {
			if (token == State.START_HASH) {
				throw new JsonFormatException("not started '['!, Do you want the json hash?");
			}
			throw new JsonFormatException("not started '['!");
		}

		// lookAhead only peeks, so each element's opening token is still unread when get is
		// called, and get consumes it itself.
		while (parser.lookAhead() != State.END_ARRAY) {
			LoginResponse tmp = LoginResponseGen.get(parser, listener);
			list.add(tmp);
		}

		// Consumes the closing ']' that lookAhead left in place, so the parser ends up past the
		// array and a caller can keep reading.
		token = parser.getEventType();

		return list;
	}

	public static LoginResponse get(String src) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(src);
		return get(parser, null);
	}

	public static LoginResponse get(String src, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(src);
		return get(parser, listener);
	}

	public static LoginResponse get(InputStream src) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(src);
		return get(parser, null);
	}

	public static LoginResponse get(InputStream src, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(src);
		return get(parser, listener);
	}

	public static LoginResponse get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Reads one object whose first token must be '{' or null; for null the listener hears
	 * onAdd(null) and null is returned.
	 */
	public static LoginResponse get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException,
			JsonFormatException {
		LoginResponse obj = new LoginResponse();

		State token;
		token = parser.getEventType();
		if (token == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		}
		if (token != State.START_HASH) {
			if (token == State.START_ARRAY) {
				throw new JsonFormatException("not started '{'! Do you want the json array?");
			}
			throw new JsonFormatException("not started '{'!");
		}
		// Each pass reads one key, and parseValue or discardValue must consume that key's whole
		// value; otherwise the next getEventType would land on a value and the KEY check would
		// throw.
		for (;;) {
			token = parser.getEventType();
			if (token == State.END_HASH) {
				break;
			}
			if (token != State.KEY) {
				throw new JsonFormatException("expect KEY. we got unexpected value. " + token);
			}
			String key = parser.getValueString();
			boolean hit = false;
			hit = parseValue(parser, listener, key, obj);
			if (!hit) {
				parser.discardValue();
			}
		}
		// The listener hears about the object only after its closing '}', so it always gets a
		// fully filled object.
		if (listener != null) {
			listener.onAdd(obj);
		}
		return obj;
	}

	/**
	 * Returns true when the key was recognised and its value consumed; false leaves the value
	 * unread for get to discard.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, LoginResponse obj) throws IOException,
			JsonFormatException {
		boolean hit;
		hit = true;
		if ("SessionKey".equals(key)) {
			// Moves from the key to its value token before the string is read.
			parser.getEventType();
			obj.setSessionKey(parser.getValueString());
		} else if ("User".equals(key)) {
			User tmp = null;
			tmp = UserGen.get(parser, listener);
			obj.setUser(tmp);
		} else if (!ApiResponseGen.parseValue(parser, listener, key, obj)) {
			hit = false;
		}
		return hit;
	}

	public static void encodeList(OutputStream out, List<? extends LoginResponse> src) throws IOException {
		// The writer uses the parser's default charset and is flushed but never closed, so out
		// stays open for the caller.
		final OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, src);
	}

	public static void encodeList(Writer writer, List<? extends LoginResponse> src) throws IOException {
		encodeListNullToBlank(writer, src);
	}

	/**
	 * A null list is written as "[]" rather than "null".
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends LoginResponse> src) throws IOException {
		if (src == null) {
			writer.write("[]");
			writer.flush();
			return;
		}

		encodeListNullToNull(writer, src);
	}

	public static void encodeListNullToNull(Writer writer, List<? extends LoginResponse> src) throws IOException {
		if (src == null) {
			writer.write("null");
			writer.flush();
			return;
		}

		JsonUtil.startArray(writer);
		int size = src.size();
		for (int i = 0; i < size; i++) {
			encodeNullToNull(writer, src.get(i));
			if (i + 1 < size) {
				JsonUtil.addSeparator(writer);
			}
		}
		JsonUtil.endArray(writer);
		writer.flush();
	}

	public static void encode(OutputStream out, LoginResponse src) throws IOException {
		final OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, src);
	}

	public static void encode(Writer writer, LoginResponse src) throws IOException {
		encodeNullToBlank(writer, src);
	}

	/**
	 * A null object is written as "{}" rather than "null".
	 */
	public static void encodeNullToBlank(Writer writer, LoginResponse src) throws IOException {
		if (src == null) {
			writer.write("{}");
			writer.flush();
			return;
		}

		encodeNullToNull(writer, src);
	}

	/**
	 * Writes "null" for a null object without flushing; inside list output, the flush after the
	 * closing bracket writes it out.
	 */
	public static void encodeNullToNull(Writer writer, LoginResponse src) throws IOException {
		if (src == null) {
			writer.write("null");
			return;
		}

		JsonUtil.startHash(writer);
		encodeValue(writer, src);
		JsonUtil.endHash(writer);
		writer.flush();
	}

	/**
	 * ApiResponseGen.encodeValue returns true when it wrote inherited fields, and only then is a
	 * comma needed before SessionKey. For a response with session key "abc" and no user, the
	 * output ends with "SessionKey":"abc","User":null}.
	 */
	public static boolean encodeValue(Writer writer, LoginResponse src) throws IOException {
		if (ApiResponseGen.encodeValue(writer, src)) {
			JsonUtil.addSeparator(writer);
		}
		JsonUtil.putKey(writer, "SessionKey");
		JsonUtil.put(writer, src.getSessionKey());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "User");
		// The null-to-null variant is used here, so a missing user is written as null and not as
		// {}.
		UserGen.encodeNullToNull(writer, src.getUser());
		return true;
	}

}
