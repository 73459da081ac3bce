/*
 * Reads and writes QuestLogInfo objects as JSON with the JsonPullParser library. Every getList and
 * get overload builds a parser from a string, stream or existing parser and passes it on to
 * getList(parser, listener) or get(parser, listener). getList calls get once per array element,
 * and get hands each key to parseValue, which consumes the value for the eight keys it knows.
 * Writing runs the other way: encode and encodeList choose how a top-level null is written, then
 * encodeNullToNull wraps the key/value pairs from encodeValue in braces. All steps share one
 * parser, so each must leave it just past the value it read.
 */
package jp.ralvavex.puzzdex.model;

import static net.vvakame.util.jsonpullparser.JsonPullParser.State.END_ARRAY;
import static net.vvakame.util.jsonpullparser.JsonPullParser.State.END_HASH;
import static net.vvakame.util.jsonpullparser.JsonPullParser.State.KEY;
import static net.vvakame.util.jsonpullparser.JsonPullParser.State.START_ARRAY;
import static net.vvakame.util.jsonpullparser.JsonPullParser.State.START_HASH;
import static net.vvakame.util.jsonpullparser.JsonPullParser.State.VALUE_NULL;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.util.JsonParseUtil;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/**
 * {@link QuestLogInfo}用のgeneratorです。
 */
public class QuestLogInfoGen {

	public static List<QuestLogInfo> getList(String json) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}

	public static List<QuestLogInfo> getList(String json, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);

		return getList(parser, listener);
	}

	public static List<QuestLogInfo> getList(InputStream in) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(in), null);
	}

	public static List<QuestLogInfo> getList(InputStream in, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, listener);
	}

	public static List<QuestLogInfo> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * Expects the parser before a top-level array or null: JSON null returns null, [] returns an
	 * empty list, and otherwise the list holds one entry per array element, each built by get with
	 * the same listener.
	 */
	public static List<QuestLogInfo> getList(JsonPullParser parser, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		List<QuestLogInfo> result = new ArrayList<QuestLogInfo>();

		JsonPullParser.State eventType;

		eventType = parser.getEventType();
		// A JSON null gives a null list rather than an empty one, and the listener receives null.
		if (eventType == VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			result = null;
		} else if (eventType == START_ARRAY) {
			// lookAhead peeks without consuming, while get consumes each element's own start and
			// end events; for [{...},null] the loop runs twice and adds an object, then null.
			while (parser.lookAhead() != END_ARRAY) {
				QuestLogInfo tmp = get(parser, listener);
				result.add(tmp);
			}

			// Consumes the closing ] so the parser sits after the array, which matters when the
			// list is nested in a larger document.
			parser.getEventType();
		} else if (eventType == START_HASH) {
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}

		return result;
	}

	public static QuestLogInfo get(String json) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	public static QuestLogInfo get(String json, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static QuestLogInfo get(InputStream in) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(in), null);
	}

	public static QuestLogInfo get(InputStream in, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, listener);
	}

	public static QuestLogInfo get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Reads one object or JSON null; null returns null and notifies the listener with null, and an
	 * array or scalar in this position throws JsonFormatException.
	 */
	public static QuestLogInfo get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {
		QuestLogInfo obj = new QuestLogInfo();
		JsonPullParser.State eventType = parser.getEventType();
		if (eventType == VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			obj = null;
		} else if (eventType == START_HASH) {
			// Each pass must start on a KEY; parseValue or discardValue then consumes exactly that
			// key's value, so the next getEventType returns the following key or the closing
			// brace.
			while ((eventType = parser.getEventType()) != END_HASH) {
				if (eventType != KEY) {
					throw new JsonFormatException("expect KEY. we got unexpected value. " + eventType);
				}

				String key = parser.getValueString();

				if (parseValue(parser, listener, key, obj)) {
					continue;
				}
				// Unknown keys are skipped together with their whole value, nested arrays and
				// objects included, so extra input fields do not break parsing.
				parser.discardValue();
			}
			// The listener fires only after every field is set, so it sees the finished object;
			// within getList it is called once per element, in array order.
			if (listener != null) {
				listener.onAdd(obj);
			}
		} else if (eventType == START_ARRAY) {
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		return obj;
	}

	/**
	 * Returns true when the key is known and its value has been consumed into obj, and false when
	 * nothing was read and the caller must discard the value.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key,
			QuestLogInfo obj) throws IOException, JsonFormatException {
		boolean result = true;

		if ("questId".equals(key)) {
			// Advances from the KEY event onto the value; without this call getValueLong would
			// still see the key.
			parser.getEventType();
			obj.setQuestId(parser.getValueLong());
		} else if ("questMasterId".equals(key)) {
			parser.getEventType();
			// The long is narrowed to int, which keeps only the low 32 bits: 4294967297 would
			// become 1.
			obj.setQuestMasterId((int) parser.getValueLong());
		} else if ("cardMasterIds".equals(key)) {
			// JsonParseUtil consumes the whole array itself, so no getEventType call comes first.
			obj.setCardMasterIds(JsonParseUtil.parserIntegerList(parser));
		} else if ("cardRanks".equals(key)) {
			obj.setCardRanks(JsonParseUtil.parserIntegerList(parser));
		} else if ("combos".equals(key)) {
			obj.setCombos(JsonParseUtil.parserIntegerList(parser));
		} else	if ("colors".equals(key)) {
			obj.setColors(JsonParseUtil.parserIntegerList(parser));
		} else if ("totalTurns".equals(key)) {
			parser.getEventType();
			obj.setTotalTurns((int) parser.getValueLong());
		} else	if ("client".equals(key)) {
			parser.getEventType();
			obj.setClient(parser.getValueString());
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * The writer uses the parser's default charset; the flushes in the encode methods push the
	 * text into the stream, which is left open for the caller.
	 */
	public static void encodeList(OutputStream out, List<? extends QuestLogInfo> objlist) throws IOException {
		Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, objlist);
	}

	public static void encodeList(Writer out, List<? extends QuestLogInfo> objlist) throws IOException {
		encodeListNullToBlank(out, objlist);
	}

	public static void encodeListNullToBlank(Writer out, List<? extends QuestLogInfo> objlist) throws IOException {
		if (objlist == null) {
			out.write("[]");
			out.flush();
		} else {
			encodeListNullToNull(out, objlist);
		}
	}

	public static void encodeListNullToNull(Writer out, List<? extends QuestLogInfo> objlist) throws IOException {
		if (objlist == null) {
			out.write("null");
			out.flush();
		} else {
			JsonUtil.startArray(out);

			int size = objlist.size();
			for (int i = 0; i < size; i++) {
				QuestLogInfo obj = objlist.get(i);

				// Elements use the null-to-null form, so a null entry appears as null inside the
				// array rather than as {}.
				encodeNullToNull(out, obj);

				// With three elements, separators follow indices 0 and 1 only.
				if ((i + 1) < size) {
					JsonUtil.addSeparator(out);
				}
			}

			JsonUtil.endArray(out);
			out.flush();
		}
	}

	public static void encode(OutputStream out, QuestLogInfo obj) throws IOException {
		Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer out, QuestLogInfo obj) throws IOException {
		encodeNullToBlank(out, obj);
	}

	/**
	 * The encode entry points write a null object as {}; callers who need a literal null use
	 * encodeNullToNull.
	 */
	public static void encodeNullToBlank(Writer out, QuestLogInfo obj) throws IOException {
		if (obj == null) {
			out.write("{}");
			out.flush();
		} else {
			encodeNullToNull(out, obj);
		}
	}

	public static void encodeNullToNull(Writer out, QuestLogInfo obj) throws IOException {
		// This branch does not flush, unlike the object branch, so the text may stay buffered
		// until a later flush.
		if (obj == null) {
			out.write("null");
		} else {
			JsonUtil.startHash(out);

			encodeValue(out, obj);

			JsonUtil.endHash(out);
			out.flush();
		}
	}

	/**
	 * Writes all eight fields in a fixed order with a separator between each pair and none after
	 * client; always returns true.
	 */
	public static boolean encodeValue(Writer out, QuestLogInfo obj) throws IOException {
		JsonUtil.putKey(out, "questId");
		JsonUtil.put(out, obj.getQuestId());
		JsonUtil.addSeparator(out);
		JsonUtil.putKey(out, "questMasterId");
		JsonUtil.put(out, obj.getQuestMasterId());
		JsonUtil.addSeparator(out);
		JsonUtil.putKey(out, "cardMasterIds");
		JsonUtil.putIntegerList(out, obj.getCardMasterIds());
		JsonUtil.addSeparator(out);
		JsonUtil.putKey(out, "cardRanks");
		JsonUtil.putIntegerList(out, obj.getCardRanks());
		JsonUtil.addSeparator(out);
		JsonUtil.putKey(out, "combos");
		JsonUtil.putIntegerList(out, obj.getCombos());
		JsonUtil.addSeparator(out);
		JsonUtil.putKey(out, "colors");
		JsonUtil.putIntegerList(out, obj.getColors());
		JsonUtil.addSeparator(out);
		JsonUtil.putKey(out, "totalTurns");
		JsonUtil.put(out, obj.getTotalTurns());
		JsonUtil.addSeparator(out);
		JsonUtil.putKey(out, "client");
		JsonUtil.put(out, obj.getClient());

		return true;
	}
}
