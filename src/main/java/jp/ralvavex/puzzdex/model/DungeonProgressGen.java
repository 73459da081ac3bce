/*
 * Converts DungeonProgress objects to and from JSON with a pull parser. Each read overload builds
 * a parser from a string or stream and hands it to get(JsonPullParser, listener) or
 * getList(JsonPullParser, listener). get walks one JSON object key by key and passes each key to
 * parseValue, which fills Progress and User through ProgressGen and UserGen and leaves any other
 * key to ApiResponseGen. Writing runs the other way: encode and encodeList wrap an OutputStream in
 * a writer using the parser's default charset, and the NullToBlank and NullToNull variants decide
 * what a null object or list becomes before encodeValue writes the fields. When a listener is
 * given, it is told of each finished object, nulls included.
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

public class DungeonProgressGen {
	public static List<DungeonProgress> getList(String jsonStr)
			throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(jsonStr), null);
	}

	public static List<DungeonProgress> getList(String jsonStr,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser p = JsonPullParser.newParser(jsonStr);
		return getList(p, listener);
	}

	public static List<DungeonProgress> getList(InputStream jsonStream)
			throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(jsonStream), null);
	}

	public static List<DungeonProgress> getList(InputStream jsonStream,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser p = JsonPullParser.newParser(jsonStream);
		return getList(p, listener);
	}

	public static List<DungeonProgress> getList(JsonPullParser p)
			throws IOException, JsonFormatException {
		return getList(p, null);
	}

	/**
	 * The parser must be positioned before the start of an array. A JSON null returns null, not an
	 * empty list, after the listener is told of null. A hash, or any other start, throws
	 * JsonFormatException.
	 */
	public static List<DungeonProgress> getList(JsonPullParser p,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		List<DungeonProgress> list = new ArrayList<DungeonProgress>();

		State state = p.getEventType();

		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (state != State.START_ARRAY) {
			if (state == State.START_HASH) {
				throw new JsonFormatException(
						"not started '['!, Do you want the json hash?");
			}
			throw new JsonFormatException("not started '['!");
		}

		// lookAhead peeks without consuming, so each element's opening event is left for get to
		// read. For "[{...},{...}]" the loop runs twice and stops when the peek sees ']'.
		while (p.lookAhead() != State.END_ARRAY) {
			DungeonProgress tmp = get(p, listener);

			list.add(tmp);
		}
		// Consumes the closing ']' so the parser sits just after the array for whatever reads
		// next.
		p.getEventType();

		return list;
	}

	public static DungeonProgress get(String jsonStr) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(jsonStr), null);
	}

	public static DungeonProgress get(String jsonStr,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser p = JsonPullParser.newParser(jsonStr);
		return get(p, listener);
	}

	public static DungeonProgress get(InputStream jsonStream)
			throws IOException, JsonFormatException {

		return get(JsonPullParser.newParser(jsonStream), null);
	}

	public static DungeonProgress get(InputStream jsonStream,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		JsonPullParser p = JsonPullParser.newParser(jsonStream);
		return get(p, listener);
	}

	public static DungeonProgress get(JsonPullParser p) throws IOException,
			JsonFormatException {

		return get(p, null);
	}

	/**
	 * Reads one object: a JSON null returns null, '{' proceeds, and '[' or anything else throws.
	 * Keys are read until '}', and each value is consumed either by parseValue or by discardValue,
	 * so the parser ends just past the closing brace. The listener hears of the object only after
	 * all its keys are filled.
	 */
	public static DungeonProgress get(JsonPullParser p,
			OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {

		DungeonProgress obj = new DungeonProgress();

		State state = p.getEventType();

		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (state == State.START_HASH) {
		} else if (state == State.START_ARRAY) {
			throw new JsonFormatException(
					"not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		while (true) {
			state = p.getEventType();
			if (state == State.END_HASH) {
				break;
			}

			// Anything other than a key or '}' at this point means the object body is malformed.
			if (state != State.KEY) {
				throw new JsonFormatException("expect KEY. we got unexpected value. "
						+ state);
			}

			String key = p.getValueString();

			// An unrecognised key's value must still be consumed; otherwise the next getEventType
			// would land on that value instead of the next key.
			if (!parseValue(p, listener, key, obj)) {
				p.discardValue();
			}
		}

		if (listener != null) {
			listener.onAdd(obj);
		}

		return obj;
	}

	/**
	 * Returns true only when the key was consumed here or by ApiResponseGen. obj is passed to
	 * ApiResponseGen so it can fill the fields it knows.
	 */
	public static boolean parseValue(JsonPullParser p,
			OnJsonObjectAddListener listener,
			String key,
			DungeonProgress obj)
					throws IOException,
					JsonFormatException {

		boolean used = false;

		if ("Progress".equals(key)) {
			Progress tmp = ProgressGen.get(p, listener);
			obj.setProgress(tmp);

			used = true;
		}
		else if ("User".equals(key)) {
			User tmp = UserGen.get(p, listener);
			obj.setUser(tmp);

			used = true;
		}
		else if(ApiResponseGen.parseValue(p, listener, key, obj)) {
			used = true;
		}
		return used;
	}

	public static void encodeList(OutputStream out, List<? extends DungeonProgress> list)
			throws IOException {
		OutputStreamWriter jsonWriter = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);

		encodeListNullToBlank(jsonWriter, list);
	}

	public static void encodeList(Writer out, List<? extends DungeonProgress> list)
			throws IOException {
		
		encodeListNullToBlank(out, list);
	}

	/**
	 * A null list becomes "[]" here, while encodeListNullToNull writes "null" for the same input.
	 */
	public static void encodeListNullToBlank(Writer out,
			List<? extends DungeonProgress> list)
					throws IOException {

		if (list == null) {
			out.write("[]");
			out.flush();
		} else {
			encodeListNullToNull(out, list);
		}
	}

	public static void encodeListNullToNull(Writer out,
			List<? extends DungeonProgress> list)
					throws IOException {

		if (list == null) {
			out.write("null");
			out.flush();
			return;
		}

		JsonUtil.startArray(out);

		int size = list.size();

		// Separators go only between elements, so a list of 3 writes element, ",", element, ",",
		// element, with no trailing comma.
		for (int i = 0; i < size; i++) {

			// Null elements are written as null rather than {}, so each position in the list is
			// kept.
			DungeonProgressGen.encodeNullToNull(out, list.get(i));

			if (i + 1 < size) {
				JsonUtil.addSeparator(out);
			}
		}

		JsonUtil.endArray(out);
		out.flush();
	}

	public static void encode(OutputStream out, DungeonProgress obj)
			throws IOException {
		OutputStreamWriter jsonWriter = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);

		encodeNullToBlank(jsonWriter, obj);
	}

	public static void encode(Writer out, DungeonProgress obj)
			throws IOException {
		encodeNullToBlank(out, obj);
	}

	public static void encodeNullToBlank(Writer out, DungeonProgress obj)
			throws IOException {

		if (obj == null) {
			out.write("{}");
			out.flush();
			return;
		}

		encodeNullToNull(out, obj);
	}

	/**
	 * A null object writes "null" without flushing here; only the non-null path flushes.
	 */
	public static void encodeNullToNull(Writer out, DungeonProgress obj)
			throws IOException {

		if (obj == null) {
			out.write("null");
			return;
		}

		JsonUtil.startHash(out);

		encodeValue(out, obj);

		JsonUtil.endHash(out);
		out.flush();
	}

	public static boolean encodeValue(Writer out, DungeonProgress obj)
			throws IOException {

		// A separator is added only when ApiResponseGen reports that it wrote something, so the
		// output never starts with a comma. If it wrote nothing, the result is
		// {"Progress":...,"User":...}.
		if (ApiResponseGen.encodeValue(out, obj)) {
			JsonUtil.addSeparator(out);
		}

		JsonUtil.putKey(out, "Progress");
		ProgressGen.encodeNullToNull(out, obj.getProgress());

		JsonUtil.addSeparator(out);
		JsonUtil.putKey(out, "User");
		UserGen.encodeNullToNull(out, obj.getUser());

		// Returns true because both keys are always written, which tells a caller that embeds
		// these fields that a separator is needed before anything it appends.
		return true;
	}
}
