/*
 * Converts Helper objects to and from JSON with a pull parser. Each string or stream overload of
 * getList and get builds a JsonPullParser and hands it to the parser-based version. getList walks
 * an array and calls get for each element; get checks for an object and feeds each key to
 * parseValue, which sets the matching field or reports the key as unknown so its value is skipped.
 * Encoding runs the other way: encodeList and encode pick how null is written, then
 * encodeNullToNull wraps encodeValue in braces, with the Leader card handed to CardInfoGen.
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

public class HelperGen {
	public static List<Helper> getList(String json) throws IOException,
			JsonFormatException {
		return HelperGen.getList(JsonPullParser.newParser(json), null);
	}

	public static List<Helper> getList(String json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<Helper> getList(InputStream json) throws IOException,
			JsonFormatException {
		return HelperGen.getList(JsonPullParser.newParser(json), null);
	}

	public static List<Helper> getList(InputStream json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<Helper> getList(JsonPullParser parser)
			throws IOException, JsonFormatException {
		return HelperGen.getList(parser, null);
	}

	/**
	 * Expects the parser to sit before an array's first token. A JSON null returns null after
	 * telling the listener, and an object or any other token throws JsonFormatException. Elements
	 * are read until lookAhead shows the closing bracket, so [] gives an empty list and a null
	 * element adds a null entry.
	 */
	public static List<Helper> getList(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		List<Helper> list = new ArrayList<Helper>();
		JsonPullParser.State state;

		{
			state = parser.getEventType();
			if (state == State.VALUE_NULL) {
				// listにnullを入れ, onAddを呼ぶ
				if (listener != null) {
					listener.onAdd(null);
				}
				list = null;
				return list;
			} else if (state != State.START_ARRAY) {
				if (state == State.START_HASH) {
					throw new JsonFormatException(
							"not started '['!, Do you want the json hash?");
				}
				throw new JsonFormatException("not started '['!");
			}
		}

		// lookAhead peeks without consuming, so get still reads the element's opening token
		// itself.
		while (parser.lookAhead() != State.END_ARRAY) {
			Helper tmp = get(parser, listener);
			list.add(tmp);
		}
		// Consumes END_ARRAY so the parser is left just past the array for a caller that keeps
		// reading.
		state = parser.getEventType();
		return list;
	}

	public static Helper get(String json) throws IOException,
			JsonFormatException {
		return HelperGen.get(JsonPullParser.newParser(json), null);
	}

	public static Helper get(String json, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static Helper get(InputStream json) throws IOException,
			JsonFormatException {
		return HelperGen.get(JsonPullParser.newParser(json), null);
	}

	public static Helper get(InputStream json, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static Helper get(JsonPullParser parser) throws IOException,
			JsonFormatException {
		return HelperGen.get(parser, null);
	}

	/**
	 * Reads one JSON object into a new Helper. A JSON null returns null and notifies the listener
	 * with null; an array or any other token throws. Keys are taken one at a time until END_HASH,
	 * and a key that parseValue rejects has its value discarded, so extra fields in the reply are
	 * ignored.
	 */
	public static Helper get(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {
		Helper obj = new Helper();
		JsonPullParser.State state;

		{
			state = parser.getEventType();
			if (state == State.VALUE_NULL) {
				// objにnullを入れ, onAddを呼ぶ
				if (listener != null) {
					listener.onAdd(null);
				}
				return null;
			} else if (state != State.START_HASH) {
				if (state == State.START_ARRAY) {
					throw new JsonFormatException(
							"not started '{'! Do you want the json array?");
				}
				throw new JsonFormatException("not started '{'!");
			}
		}

		while (true) {
			state = parser.getEventType();
			if (state == State.END_HASH) {
				break;
			} else if (state != State.KEY) {
				throw new JsonFormatException(
						"expect KEY. we got unexpected value. " + state);
			}

			String key = parser.getValueString();
			// When parseValue returns true it must have consumed the whole value; otherwise the
			// next getEventType would meet a value token where a KEY is required and throw.
			if (!parseValue(parser, listener, key, obj)) {
				parser.discardValue();
			}
		}

		// The listener receives the object only after every field, including the nested Leader,
		// has been filled.
		if (listener != null) {
			listener.onAdd(obj);
		}
		return obj;
	}

	/**
	 * Maps one key to a setter, matching exactly and case-sensitively. For example, "leader" in
	 * lower case returns false and the caller discards its value. Numbers are read as long, and
	 * rank and FriendPoint are narrowed with an int cast, so 4294967297 becomes 1.
	 */
	public static boolean parseValue(JsonPullParser parser,
			OnJsonObjectAddListener listener, String key, Helper obj)
			throws IOException, JsonFormatException {
		if ("user_id".equals(key)) {
			parser.getEventType(); // FETCH VALUE
			obj.setUserId(parser.getValueLong());
		} else if ("name".equals(key)) {
			parser.getEventType(); // FETCH VALUE
			obj.setName(parser.getValueString());
		} else if ("rank".equals(key)) {
			parser.getEventType(); // FETCH VALUE
			obj.setRank((int) parser.getValueLong());
		} else if ("Leader".equals(key)) {
			// No separate fetch here: CardInfoGen.get reads the value's first token itself and is
			// passed the same listener.
			CardInfo tmp = CardInfoGen.get(parser, listener);
			obj.setLeader(tmp);
		} else if ("isFriend".equals(key)) {
			parser.getEventType(); // FETCH VALUE
			obj.setFriend(parser.getValueBoolean());
		} else if ("FriendPoint".equals(key)) {
			parser.getEventType(); // FETCH VALUE
			obj.setFriendPoint((int) parser.getValueLong());
		} else {
			return false;
		}
		return true;
	}

	public static void encodeList(OutputStream os, List<? extends Helper> list)
			throws IOException {
		// The writer uses the parser's default charset and is flushed but never closed, so the
		// stream stays open for the caller.
		OutputStreamWriter writer = new OutputStreamWriter(os,
				JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends Helper> list)
			throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * A null list is written as [] and flushed. A non-null list goes on to encodeListNullToNull,
	 * which would instead write a null list as null.
	 */
	public static void encodeListNullToBlank(Writer writer,
			List<? extends Helper> list) throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
			return;
		}

		encodeListNullToNull(writer, list);
	}

	/**
	 * Each element goes through encodeNullToNull, so a null element appears as null. A separator
	 * goes only between elements, so three items get two commas.
	 */
	public static void encodeListNullToNull(Writer writer,
			List<? extends Helper> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
			return;
		}

		JsonUtil.startArray(writer);
		int len = list.size();
		for (int i = 0; i < len; i++) {
			encodeNullToNull(writer, list.get(i));
			if (i + 1 < len) {
				JsonUtil.addSeparator(writer);
			}
		}
		JsonUtil.endArray(writer);
		writer.flush();
	}

	public static void encode(OutputStream os, Helper obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(os,
				JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, Helper obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	public static void encodeNullToBlank(Writer writer, Helper obj)
			throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
			return;
		}

		encodeNullToNull(writer, obj);
	}

	/**
	 * The null branch writes without flushing. Inside a list, the flush at the end of
	 * encodeListNullToNull pushes it out.
	 */
	public static void encodeNullToNull(Writer writer, Helper obj)
			throws IOException {
		if (obj == null) {
			writer.write("null");
			return;
		}

		JsonUtil.startHash(writer);
		encodeValue(writer, obj);
		JsonUtil.endHash(writer);
		writer.flush();
	}

	/**
	 * Writes all six fields in a fixed order, using the same keys that parseValue accepts. Each
	 * field except the last is followed by a separator, so a field added after FriendPoint needs a
	 * separator added after FriendPoint first. Always returns true.
	 */
	public static boolean encodeValue(Writer writer, Helper obj)
			throws IOException {
		{ // user_id
			JsonUtil.putKey(writer, "user_id");
			JsonUtil.put(writer, obj.getUserId());
			JsonUtil.addSeparator(writer);
		}
		{ // name
			JsonUtil.putKey(writer, "name");
			JsonUtil.put(writer, obj.getName());
			JsonUtil.addSeparator(writer);
		}
		{ // rank
			JsonUtil.putKey(writer, "rank");
			JsonUtil.put(writer, obj.getRank());
			JsonUtil.addSeparator(writer);
		}
		{ // Leader
			JsonUtil.putKey(writer, "Leader");
			// Uses CardInfoGen's null-to-null variant rather than the blank one, so the nested
			// card follows that encoder's rule for null.
			CardInfoGen.encodeNullToNull(writer, obj.getLeader());
			JsonUtil.addSeparator(writer);
		}
		{ // isFriend
			JsonUtil.putKey(writer, "isFriend");
			JsonUtil.put(writer, obj.isFriend());
			JsonUtil.addSeparator(writer);
		}
		{ // FriendPoint
			JsonUtil.putKey(writer, "FriendPoint");
			JsonUtil.put(writer, obj.getFriendPoint());
		}
		return true;
	}
}
