/*
 * Converts CacheInfo objects to and from JSON. Every read overload builds a JsonPullParser from a
 * String or stream and delegates to get or getList with a parser. get walks one object key by key
 * and hands each key to parseValue, which reads imageName, files and hash. Values under other keys
 * are discarded. The optional listener is called once per finished object, or with null for a JSON
 * null. On the write side, the NullToBlank variants render a null argument as {} or [], the
 * NullToNull variants as null. encodeValue always writes all three keys in a fixed order.
 */
package jp.brilavia.android;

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
import net.vvakame.util.jsonpullparser.util.JsonParseUtil;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class CacheInfoGen {

	/**
	 * These overloads only create the parser; a null listener means no callbacks.
	 */
	public static List<CacheInfo> getList(String json) throws IOException, JsonFormatException {
		return CacheInfoGen.getList(JsonPullParser.newParser(json), null);
	}

	public static List<CacheInfo> getList(String json, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return CacheInfoGen.getList(parser, listener);
	}

	public static List<CacheInfo> getList(InputStream stream)
			throws IOException, JsonFormatException {
		return CacheInfoGen.getList(JsonPullParser.newParser(stream), null);
	}

	public static List<CacheInfo> getList(InputStream stream, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return CacheInfoGen.getList(parser, listener);
	}

	public static List<CacheInfo> getList(JsonPullParser parser)
			throws IOException, JsonFormatException {
		return CacheInfoGen.getList(parser, null);
	}

	/**
	 * A top-level null returns null rather than an empty list. Any start other than '[' throws.
	 */
	public static List<CacheInfo> getList(JsonPullParser parser, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		List<CacheInfo> list;
		list = new ArrayList<CacheInfo>();

		State state;

		state = parser.getEventType();

		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			list = null;
		} else if (state == State.START_ARRAY) {
			// lookAhead peeks without consuming, so the closing ']' is still pending after the
			// loop.
			while (parser.lookAhead() != State.END_ARRAY) {
				CacheInfo tmp;
					tmp = CacheInfoGen.get(parser, listener);
				list.add(tmp);
			}
			// Consumes the closing ']' so the parser is left at whatever follows the array.
			parser.getEventType();
		} else if (state == State.START_HASH) {
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}

		return list;
	}

	public static CacheInfo get(String json) throws IOException, JsonFormatException {
		return CacheInfoGen.get(JsonPullParser.newParser(json), null);
	}

	public static CacheInfo get(String json, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return CacheInfoGen.get(parser, listener);
	}

	public static CacheInfo get(InputStream stream) throws IOException, JsonFormatException {
		return CacheInfoGen.get(JsonPullParser.newParser(stream), null);
	}

	public static CacheInfo get(InputStream stream, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return CacheInfoGen.get(parser, listener);
	}

	public static CacheInfo get(JsonPullParser parser) throws IOException, JsonFormatException {
		return CacheInfoGen.get(parser, null);
	}

	/**
	 * For {"imageName":"x","extra":[1,2],"hash":5}, imageName and hash are set, "extra" is skipped
	 * whole, and files keeps its default. The listener sees the object only after its closing
	 * brace.
	 */
	public static CacheInfo get(JsonPullParser parser, OnJsonObjectAddListener listener)
			throws IOException, IllegalStateException, JsonFormatException {
		CacheInfo obj = new CacheInfo();

		State state;

		state = parser.getEventType();
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		}

		// START_HASH is the only accepted start and needs no action.
		if (state == State.START_HASH) {
		} else if (state == State.START_ARRAY) {
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		while (true) {
			// After each value the next event must be KEY or END_HASH.
			state = parser.getEventType();
			if (state == State.END_HASH) {
				break;
			} else if (state != State.KEY) {
				throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
			}
			String key = parser.getValueString();
			if (CacheInfoGen.parseValue(parser, listener, key, obj)) {
				continue;
			}

			parser.discardValue();
		}

		if (listener != null) {
			listener.onAdd(obj);
		}

		return obj;
	}

	/**
	 * Keys are matched case-sensitively. Returns true once the value is consumed; false leaves it
	 * unread so get discards it.
	 */
	public static boolean parseValue(net.vvakame.util.jsonpullparser.JsonPullParser parser,
			net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener, java.lang.String key, jp.brilavia.android.CacheInfo obj)
			throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {

		if ("imageName".equals(key)) {

			// Advances to the value event before reading it.
			parser.getEventType();
			obj.setImageName(parser.getValueString());
		} else if ("files".equals(key)) {
			// The list helper advances the parser itself, so no getEventType call precedes it.
			obj.setFiles(JsonParseUtil.parserStringList(parser));
		} else if ("hash".equals(key)) {

			parser.getEventType();
			obj.setHash(parser.getValueLong());
		} else {
			return false;
		}
		return true;
	}

	public static void encodeList(OutputStream out, List<? extends CacheInfo> list)
			throws IOException {
		// The writer uses the parser's default charset; it is flushed by the callee, and the
		// stream stays open for the caller.
		Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends CacheInfo> list)
			throws IOException {
		encodeListNullToBlank(writer, list);
	}

	public static void encodeListNullToBlank(Writer writer, List<? extends CacheInfo> list)
			throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
			return;
		}

		encodeListNullToNull(writer, list);
	}

	/**
	 * Elements go through encodeNullToNull, so a null element is written as null.
	 */
	public static void encodeListNullToNull(Writer writer, List<? extends CacheInfo> list)
			throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
			return;
		}

		JsonUtil.startArray(writer);

		int last = list.size();
		for (int i = 0; i < last; i++) {
			encodeNullToNull(writer, list.get(i));
			// Separators go only between elements: with 3 elements, commas follow indexes 0 and 1.
			if (i + 1 < last) {
				JsonUtil.addSeparator(writer);
			}
		}

		JsonUtil.endArray(writer);
		writer.flush();
	}

	public static void encode(OutputStream out, CacheInfo obj) throws IOException {
		Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, CacheInfo obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	public static void encodeNullToBlank(Writer writer, CacheInfo obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
			return;
		}

		encodeNullToNull(writer, obj);
	}

	/**
	 * The null branch does not flush; within a list, the final flush after ']' covers it.
	 */
	public static void encodeNullToNull(Writer writer, CacheInfo obj) throws IOException {
		if (obj == null) {
			writer.write("null");
			return;
		}

		{
			JsonUtil.startHash(writer);
			encodeValue(writer, obj);
			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	/**
	 * Writes "imageName", "files" and "hash" with separators between them and none trailing; the
	 * result is always true.
	 */
	public static boolean encodeValue(Writer writer, CacheInfo obj) throws IOException {
		JsonUtil.putKey(writer, "imageName");
		JsonUtil.put(writer, obj.getImageName());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "files");
		JsonUtil.putStringList(writer, obj.getFiles());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "hash");
		JsonUtil.put(writer, obj.getHash());

		return true;
	}
}
