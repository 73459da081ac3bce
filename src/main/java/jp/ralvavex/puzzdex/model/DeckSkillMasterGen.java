/*
 * Reads and writes DeckSkillMaster as JSON. Text or streams are turned into a JsonPullParser;
 * getList reads an array by calling get for each element, get reads a hash key by key, and
 * parseValue fills the matching field. The encode methods go the other way: the list and
 * null-handling wrappers all lead to encodeNullToNull, which wraps the six fields written by
 * encodeValue in braces. An optional listener is given each object once it is fully read, or null
 * for a JSON null.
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
import net.vvakame.util.jsonpullparser.util.JsonParseUtil;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/**
 * DeckSkillMaster の JSON Decode / Encode
 */
public class DeckSkillMasterGen {
	public static List<DeckSkillMaster> getList(final String jsonStr) throws IOException, JsonFormatException {
		final List<DeckSkillMaster> list = getList(JsonPullParser.newParser(jsonStr), null);
		return list;
	}

	public static List<DeckSkillMaster> getList(final String jsonStr, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(jsonStr);
		return getList(parser, listener);
	}

	public static List<DeckSkillMaster> getList(final InputStream is) throws IOException, JsonFormatException {
		final List<DeckSkillMaster> list = getList(JsonPullParser.newParser(is), null);
		return list;
	}

	public static List<DeckSkillMaster> getList(final InputStream is, final OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(is);
		return getList(parser, listener);
	}

	public static List<DeckSkillMaster> getList(final JsonPullParser parser) throws IOException, JsonFormatException {
		final List<DeckSkillMaster> list = getList(parser, null);
		return list;
	}

	/**
	 * A JSON null returns null and passes null to the listener. A '[' starts a loop that peeks
	 * with lookAhead and hands each element to get until ']', which the final getEventType
	 * consumes. Any other start token throws. For example, "[]" gives an empty list and "[{},{}]"
	 * gives two records with default fields.
	 */
	public static List<DeckSkillMaster> getList(final JsonPullParser parser, final OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		List<DeckSkillMaster> result = new ArrayList<DeckSkillMaster>();
		State state;

		state = parser.getEventType();
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			result = null;
		} else if (state == State.START_ARRAY) {
			while (parser.lookAhead() != State.END_ARRAY) {
				final DeckSkillMaster tmp = get(parser, listener);
				result.add(tmp);
			}
			state = parser.getEventType();

		} else if (state == State.START_HASH) {
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}
		return result;
	}

	public static DeckSkillMaster get(final String jsonStr) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(jsonStr), null);
	}

	public static DeckSkillMaster get(final String jsonStr, final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(jsonStr);
		return get(parser, listener);
	}

	public static DeckSkillMaster get(final InputStream is) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(is), null);
	}

	public static DeckSkillMaster get(final InputStream is, final OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(is);
		return get(parser, listener);
	}

	public static DeckSkillMaster get(final JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Reads one record, starting at its '{'. Each key is passed to parseValue, and unknown keys
	 * are skipped with discardValue so that the next read lands on a key. A token that is neither
	 * a key nor '}' throws. The listener gets the object only after '}', and a JSON null returns
	 * null.
	 */
	public static DeckSkillMaster get(final JsonPullParser parser, final OnJsonObjectAddListener listener)
			throws IOException, IllegalStateException, JsonFormatException {
		final DeckSkillMaster obj = new DeckSkillMaster();
		State state;

		state = parser.getEventType();
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (state == State.START_HASH) {
			while (true) {
				state = parser.getEventType();
				if (state == State.END_HASH) {
					break;
				}
				if (state == State.KEY) {
					final String keyName = parser.getValueString();
					final boolean ret = parseValue(parser, listener, keyName, obj);
					if (!ret) {
						parser.discardValue();
					}
					continue;
				} else {
					throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
				}
			}
			if (listener != null) {
				listener.onAdd(obj);
			}
			return obj;
		} else if (state == State.START_ARRAY) {
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}
	}

	public static boolean parseValue(final JsonPullParser parser, final OnJsonObjectAddListener listener,
			final String keyName, final DeckSkillMaster obj) throws IOException, JsonFormatException {
		// Each scalar branch first calls getEventType to move from the key onto its value before
		// reading it. Numbers are read as a long and cast to int, which keeps only the low 32
		// bits.
		if ("deck_skill_master_id".equals(keyName)) {
			parser.getEventType();
			obj.setDeckSkillMasterId((int) parser.getValueLong());
		} else if ("skill_name".equals(keyName)) {
			parser.getEventType();
			obj.setSkillName(parser.getValueString());
		} else if ("skill_effect".equals(keyName)) {
			parser.getEventType();
			obj.setSkillEffect((int) parser.getValueLong());
		} else if ("chara".equals(keyName)) {
			// parserIntegerList reads the whole value itself, so no getEventType call comes before
			// it.
			obj.setChara(JsonParseUtil.parserIntegerList(parser));
		} else if ("description".equals(keyName)) {
			parser.getEventType();
			obj.setDescription(parser.getValueString());
		} else if ("skill_effect_type".equals(keyName)) {
			parser.getEventType();
			obj.setSkillEffectType((int) parser.getValueLong());
		} else {
			// For an unknown key nothing has been consumed, and get discards the value.
			return false;
		}
		return true;
	}

	/**
	 * The stream is wrapped with JsonPullParser.DEFAULT_CHARSET, and the methods called from here
	 * flush the writer so the bytes reach the stream.
	 */
	public static void encodeList(final OutputStream is, final List<? extends DeckSkillMaster> list) throws IOException {
		final Writer writer = new OutputStreamWriter(is, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(final Writer writer, final List<? extends DeckSkillMaster> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * A null list is written as "[]" so this variant always produces an array, while
	 * encodeListNullToNull writes null.
	 */
	public static void encodeListNullToBlank(final Writer writer, final List<? extends DeckSkillMaster> list)
			throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	public static void encodeListNullToNull(final Writer writer, final List<? extends DeckSkillMaster> list)
			throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);
			final int size = list.size();
			// A comma is written between elements but not after the last one. With two elements,
			// only one separator is written, after index 0.
			for (int i = 0; i < size; i++) {
				final DeckSkillMaster tmp = list.get(i);
				DeckSkillMasterGen.encodeNullToNull(writer, tmp);
				if (i + 1 < size) {
					JsonUtil.addSeparator(writer);
				}
			}
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	public static void encode(final OutputStream is, final DeckSkillMaster obj) throws IOException {
		final Writer writer = new OutputStreamWriter(is, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(final Writer writer, final DeckSkillMaster obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * A null record is written as "{}" rather than the literal null.
	 */
	public static void encodeNullToBlank(final Writer writer, final DeckSkillMaster obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	public static void encodeNullToNull(final Writer writer, final DeckSkillMaster obj) throws IOException {
		if (obj == null) {
			writer.write("null");
		} else {
			JsonUtil.startHash(writer);
			DeckSkillMasterGen.encodeValue(writer, obj);
			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	/**
	 * Writes the six fields without braces, in a fixed order, under the same keys that parseValue
	 * reads, so reading the output back with get fills the same fields. needComma is already true
	 * at every check, so a separator lands between each pair of fields and none follows the last.
	 * No field is skipped, and the return value is always true.
	 */
	public static boolean encodeValue(final Writer writer, final DeckSkillMaster obj) throws IOException {
		boolean needComma = false;

		JsonUtil.putKey(writer, "deck_skill_master_id");
		JsonUtil.put(writer, obj.getDeckSkillMasterId());
		needComma = true;

		if (needComma) {
			JsonUtil.addSeparator(writer);
		}

		JsonUtil.putKey(writer, "skill_name");
		JsonUtil.put(writer, obj.getSkillName());
		needComma = true;

		if (needComma) {
			JsonUtil.addSeparator(writer);
		}

		JsonUtil.putKey(writer, "skill_effect");
		JsonUtil.put(writer, obj.getSkillEffect());
		needComma = true;

		if (needComma) {
			JsonUtil.addSeparator(writer);
		}

		JsonUtil.putKey(writer, "chara");
		// chara is written with putIntegerList, which is the write-side counterpart of
		// parserIntegerList in parseValue.
		JsonUtil.putIntegerList(writer, obj.getChara());
		needComma = true;

		if (needComma) {
			JsonUtil.addSeparator(writer);
		}

		JsonUtil.putKey(writer, "description");
		JsonUtil.put(writer, obj.getDescription());
		needComma = true;

		if (needComma) {
			JsonUtil.addSeparator(writer);
		}

		JsonUtil.putKey(writer, "skill_effect_type");
		JsonUtil.put(writer, obj.getSkillEffectType());
		needComma = true;
		return needComma;
	}
}
