/*
 * Converts MissionInfo objects to and from JSON text with the jsonpullparser streaming API. The
 * String and InputStream overloads each build a parser and pass it to the parser-taking get or
 * getList. get walks the keys of one object and hands each to parseValue, which reads four integer
 * fields and the nested "Mission" object through MissionMasterGen. Keys that parseValue does not
 * know are skipped. Encoding writes the same five keys in a fixed order, so encoded output reads
 * back into equal field values. A listener, when given, is told about each finished or null
 * object.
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

public class MissionInfoGen {
	public static List<MissionInfo> getList(String src) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(src);
		return getList(parser, null);
	}

	public static List<MissionInfo> getList(String src, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(src);
		return getList(parser, listener);
	}

	public static List<MissionInfo> getList(InputStream src) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(src);
		return getList(parser, null);
	}

	public static List<MissionInfo> getList(InputStream src, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(src);
		return getList(parser, listener);
	}

	public static List<MissionInfo> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * Reads a JSON array of MissionInfo objects. A JSON null returns null and "[]" returns an
	 * empty list. A '{' start is rejected with a hint, and any other start is rejected plainly.
	 * For "[{...},{...}]" each element is read by get, and the listener hears onAdd once for each
	 * of them.
	 */
	public static List<MissionInfo> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		List<MissionInfo> list = new ArrayList<MissionInfo>();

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

		// lookAhead only peeks, so get still sees each element's opening '{' or null.
		while (parser.lookAhead() != State.END_ARRAY) {
			MissionInfo tmp = MissionInfoGen.get(parser, listener);
			list.add(tmp);
		}

		// Consumes the closing ']' so the parser is left just past the array.
		token = parser.getEventType();

		return list;
	}

	public static MissionInfo get(String src) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(src);
		return get(parser, null);
	}

	public static MissionInfo get(String src, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(src);
		return get(parser, listener);
	}

	public static MissionInfo get(InputStream src) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(src);
		return get(parser, null);
	}

	public static MissionInfo get(InputStream src, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(src);
		return get(parser, listener);
	}

	public static MissionInfo get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Reads one object; a null token returns null after calling onAdd(null) on the listener.
	 */
	public static MissionInfo get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException,
			JsonFormatException {
		MissionInfo obj = new MissionInfo();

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
		// Each pass must consume one key and its whole value, either in parseValue or through
		// discardValue; otherwise the next token would not be a KEY and the loop would throw.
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
		// The listener is called only after the closing '}', so it always gets a fully filled
		// object.
		if (listener != null) {
			listener.onAdd(obj);
		}
		return obj;
	}

	/**
	 * Has no parent encoder to try, so any key other than these five returns false and its value
	 * is discarded by get.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, MissionInfo obj) throws IOException,
			JsonFormatException {
		boolean hit;
		hit = true;
		if ("mission_master_id".equals(key)) {
			// Moves to the number token. getValueLong is then narrowed to int, which keeps only
			// the low 32 bits, so 4294967297 becomes 1.
			parser.getEventType();
			obj.setMissionMasterId((int) parser.getValueLong());
		} else if ("can_challenge".equals(key)) {
			parser.getEventType();
			obj.setCanChallenge((int) parser.getValueLong());
		} else if ("chalenge_count".equals(key)) {
			parser.getEventType();
			obj.setChallengeCount((int) parser.getValueLong());
		} else if ("clear_count".equals(key)) {
			parser.getEventType();
			obj.setClearCount((int) parser.getValueLong());
		} else if ("Mission".equals(key)) {
			MissionMaster tmp = null;
			tmp = MissionMasterGen.get(parser, listener);
			obj.setMission(tmp);
		} else {
			hit = false;
		}
		return hit;
	}

	/**
	 * The writer uses the parser's default charset and is flushed but never closed, so out stays
	 * open.
	 */
	public static void encodeList(OutputStream out, List<? extends MissionInfo> src) throws IOException {
		final OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, src);
	}

	public static void encodeList(Writer writer, List<? extends MissionInfo> src) throws IOException {
		encodeListNullToBlank(writer, src);
	}

	/**
	 * A null list is written as "[]" rather than "null".
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends MissionInfo> src) throws IOException {
		if (src == null) {
			writer.write("[]");
			writer.flush();
			return;
		}

		encodeListNullToNull(writer, src);
	}

	/**
	 * Commas go only between elements: with three elements, one follows index 0 and one follows
	 * index 1, so there is no trailing comma.
	 */
	public static void encodeListNullToNull(Writer writer, List<? extends MissionInfo> src) throws IOException {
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

	public static void encode(OutputStream out, MissionInfo src) throws IOException {
		final OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, src);
	}

	public static void encode(Writer writer, MissionInfo src) throws IOException {
		encodeNullToBlank(writer, src);
	}

	/**
	 * A null object is written as "{}" rather than "null".
	 */
	public static void encodeNullToBlank(Writer writer, MissionInfo src) throws IOException {
		if (src == null) {
			writer.write("{}");
			writer.flush();
			return;
		}

		encodeNullToNull(writer, src);
	}

	/**
	 * Writes "null" without flushing; in list output, the flush after ']' writes it out.
	 */
	public static void encodeNullToNull(Writer writer, MissionInfo src) throws IOException {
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
	 * Writes the five fields in a fixed order with commas only between them. The int fields are
	 * primitives and always written, so an unset field comes out as 0. Returns true because at
	 * least one field is always written.
	 */
	public static boolean encodeValue(Writer writer, MissionInfo src) throws IOException {
		JsonUtil.putKey(writer, "mission_master_id");
		JsonUtil.put(writer, src.getMissionMasterId());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "can_challenge");
		JsonUtil.put(writer, src.getCanChallenge());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "chalenge_count");
		JsonUtil.put(writer, src.getChallengeCount());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "clear_count");
		JsonUtil.put(writer, src.getClearCount());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "Mission");
		// A missing mission is passed to the null-to-null variant.
		MissionMasterGen.encodeNullToNull(writer, src.getMission());
		return true;
	}

}
