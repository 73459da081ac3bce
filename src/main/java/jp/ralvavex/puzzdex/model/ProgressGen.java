/*
 * Converts Progress objects to and from JSON with a pull parser, one object or a JSON array of
 * them at a time. Reading goes from any getList overload into the two-argument getList, which
 * calls get for each element; get reads keys and hands each to parseValue, which fills the five
 * known fields. Writing runs the other way: encodeList into encodeListNullToNull, then
 * encodeNullToNull per element, then encodeValue. The optional listener is told about every object
 * as soon as it is finished.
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

public class ProgressGen {

	/**
	 * The String, InputStream and parser overloads only build a parser and, if none is given, pass
	 * a null listener to the two-argument form.
	 */
	public static List<Progress> getList(String json)
			throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}

	public static List<Progress> getList(String json,
			OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<Progress> getList(InputStream in)
			throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(in), null);
	}

	public static List<Progress> getList(InputStream in,
			OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, listener);
	}

	public static List<Progress> getList(JsonPullParser parser)
			throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * The parser must be positioned before the array: the first event read decides the case. JSON
	 * null gives a null list and one onAdd(null), and "[]" gives an empty list.
	 */
	public static List<Progress> getList(JsonPullParser parser,
			OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		List<Progress> list = new ArrayList<Progress>();

		State state = parser.getEventType();
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			list = null;
		} else if (state == State.START_ARRAY) {
			// lookAhead only peeks, so the closing bracket is not consumed until the loop ends and
			// it is read below. A null element inside the array is added to the list as null.
			while (!(parser.lookAhead() == State.END_ARRAY)) {
				Progress tmp = get(parser, listener);
				list.add(tmp);
			}

			// ']'
			state = parser.getEventType();
		} else if (state == State.START_HASH) {
			// A top-level object is rejected, and the message points the caller to get.
			throw new JsonFormatException("not started '['!"
					+ ", Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}

		return list;
	}

	public static Progress get(String json)
			throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	public static Progress get(String json,
			OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static Progress get(InputStream in)
			throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(in), null);
	}

	public static Progress get(InputStream in,
			OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, listener);
	}

	public static Progress get(JsonPullParser parser)
			throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Reads one object from its opening brace. Keys may come in any order, a repeated key
	 * overwrites the earlier value, and a missing key leaves the field as a new Progress has it.
	 * The listener is called only after the closing brace has been read.
	 */
	public static Progress get(JsonPullParser parser,
			OnJsonObjectAddListener listener)
			throws IOException, IllegalStateException, JsonFormatException {
		Progress obj = new Progress();

		State state = parser.getEventType();
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			obj = null;
		} else if (state == State.START_HASH) {
			do {
				state = parser.getEventType();
				if (state == State.END_HASH) {
					break;
				} else if (state != State.KEY) {
					throw new JsonFormatException(
							"expect KEY. we got unexpected value. " + state);
				}

				String keyName = parser.getValueString();

				// An unknown key is tolerated: its value, nested or not, is skipped so that the
				// next event is again a key or the closing brace.
				boolean hit = parseValue(parser, listener, keyName, obj);
				if (!hit) {
					parser.discardValue();
				}

				// ',' or '}'
			} while (true);

			if (listener != null) {
				listener.onAdd(obj);
			}
		} else if (state == State.START_ARRAY) {
			throw new JsonFormatException("not started '{'!"
					+ " Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		return obj;
	}

	/**
	 * Returns false for any key other than the five it knows, and that tells get to discard the
	 * value.
	 */
	public static boolean parseValue(JsonPullParser parser,
			OnJsonObjectAddListener listener, String keyName, Progress obj)
			throws IOException, JsonFormatException {
		boolean hit = false;

		if ("QuestMasterId".equals(keyName)) {
			hit = true;
			// This read moves the parser onto the value event so that getValueLong reads the value
			// of this key.
			@SuppressWarnings("unused")
			State state = parser.getEventType();
			obj.setQuestMasterId(parser.getValueLong());
		} else if ("user_id".equals(keyName)) {
			hit = true;
			@SuppressWarnings("unused")
			State state = parser.getEventType();
			obj.setUserId(parser.getValueLong());
		} else if ("floor".equals(keyName)) {
			hit = true;
			@SuppressWarnings("unused")
			State state = parser.getEventType();
			obj.setFloor(parser.getValueLong());
		} else if ("score".equals(keyName)) {
			hit = true;
			@SuppressWarnings("unused")
			State state = parser.getEventType();
			obj.setScore(parser.getValueLong());
		} else if ("round".equals(keyName)) {
			hit = true;
			@SuppressWarnings("unused")
			State state = parser.getEventType();
			// The value is read as a long and narrowed to int, so anything outside int range
			// wraps. For example, 4294967297 becomes 1.
			obj.setRound((int)parser.getValueLong());
		}
		return hit;
	}

	/**
	 * Wraps the stream in a writer with the parser's default charset. The writer is flushed but
	 * never closed, so the stream stays open for the caller.
	 */
	public static void encodeList(OutputStream out, List<? extends Progress> list)
			throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out,
				JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends Progress> list)
			throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * A null list is written as an empty array rather than as null.
	 */
	public static void encodeListNullToBlank(Writer writer,
			List<? extends Progress> list) throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	/**
	 * Elements are separated only between neighbours: for three items the separators go after
	 * index 0 and index 1 only.
	 */
	public static void encodeListNullToNull(Writer writer,
			List<? extends Progress> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);
			final int size = list.size();
			for (int i = 0; i < size; i++) {
				Progress obj = list.get(i);

				encodeNullToNull(writer, obj);

				if (i + 1 < size) {
					JsonUtil.addSeparator(writer);
				}
			}
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	public static void encode(OutputStream out, Progress obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out,
				JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, Progress obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	public static void encodeNullToBlank(Writer writer, Progress obj)
			throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * The null branch does not flush. When this method is called from the list encoder, that
	 * encoder's closing flush covers it.
	 */
	public static void encodeNullToNull(Writer writer, Progress obj)
			throws IOException {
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
	 * Writes the fields in a fixed order, QuestMasterId, user_id, floor, score and round, with a
	 * separator after every field but the last. It always returns true.
	 */
	public static boolean encodeValue(Writer writer, Progress obj)
			throws IOException {
		boolean addSeparator = false;

		JsonUtil.putKey(writer, "QuestMasterId");
		JsonUtil.put(writer, obj.getQuestMasterId());
		JsonUtil.addSeparator(writer);
		addSeparator = true;

		JsonUtil.putKey(writer, "user_id");
		JsonUtil.put(writer, obj.getUserId());
		JsonUtil.addSeparator(writer);
		addSeparator = true;

		JsonUtil.putKey(writer, "floor");
		JsonUtil.put(writer, obj.getFloor());
		JsonUtil.addSeparator(writer);
		addSeparator = true;

		JsonUtil.putKey(writer, "score");
		JsonUtil.put(writer, obj.getScore());
		JsonUtil.addSeparator(writer);
		addSeparator = true;

		JsonUtil.putKey(writer, "round");
		JsonUtil.put(writer, obj.getRound());
		addSeparator = true;
		
		return addSeparator;
	}
}
