/*
 * Converts between JSON text and SpecialSkillMaster objects. The String and InputStream overloads
 * build a pull parser and forward to the parser-taking getList and get. get checks for an opening
 * brace, then feeds each key to parseValue, which fills one field or declines so that the value is
 * skipped. Encoding goes the other way: encode and encodeList choose how a null top-level value is
 * written, encodeNullToNull frames an object in braces, and encodeValue writes all five fields
 * under the key names parseValue reads.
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

public class SpecialSkillMasterGen {
	public static List<SpecialSkillMaster> getList(final String json) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}

	public static List<SpecialSkillMaster> getList(final String json, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<SpecialSkillMaster> getList(final InputStream in) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(in), null);
	}

	public static List<SpecialSkillMaster> getList(final InputStream in, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, listener);
	}

	public static List<SpecialSkillMaster> getList(final JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * Returns null for a JSON null and an empty list for []; any other token but an array start
	 * throws JsonFormatException, with a hint when an object was found instead.
	 */
	public static List<SpecialSkillMaster> getList(final JsonPullParser parser, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		List<SpecialSkillMaster> result = new ArrayList<SpecialSkillMaster>();

		State type = parser.getEventType();
		if (type == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (type != State.START_ARRAY) {
			if (type == State.START_HASH) {
				throw new JsonFormatException("not started '['!, Do you want the json hash?");
			}
			throw new JsonFormatException("not started '['!");
		}

		// lookAhead only peeks, leaving each element's opening token for get; a null element is
		// added as null.
		while(parser.lookAhead() != State.END_ARRAY) {
			SpecialSkillMaster tmp = get(parser, listener);
			result.add(tmp);
		}

		// Consumes the closing END_ARRAY so the parser is left after the array; the returned state
		// is not needed.
		type = parser.getEventType();
		return result;
	}


	public static SpecialSkillMaster get(final String json) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	public static SpecialSkillMaster get(final String json, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static SpecialSkillMaster get(final InputStream in) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(in), null);
	}

	public static SpecialSkillMaster get(final InputStream in, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, listener);
	}

	public static SpecialSkillMaster get(final JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Unknown keys are skipped with discardValue, missing keys leave the field at 0 or null, and a
	 * key seen twice keeps its last value. The listener is told of the object only after its
	 * END_HASH.
	 */
	public static SpecialSkillMaster get(final JsonPullParser parser, final OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {
		final SpecialSkillMaster obj = new SpecialSkillMaster();

		State type = parser.getEventType();
		if (type == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (type != State.START_HASH) {
			if (type == State.START_ARRAY) {
				throw new JsonFormatException("not started '{'! Do you want the json array?");
			}
			throw new JsonFormatException("not started '{'!");
		}

		for(type = parser.getEventType(); type != State.END_HASH; type = parser
				.getEventType()) {
			// Only a key can appear here, because parseValue and discardValue each consume a whole
			// value; anything else means the input is malformed.
			if (type != State.KEY) {
				throw new JsonFormatException("expect KEY. we got unexpected value. "
						+ type);
			}
			final String key = parser.getValueString();

			final boolean parsed = parseValue(parser, listener, key, obj);
			if (!parsed) {
				parser.discardValue();
			}
		}

		if (listener != null) {
			listener.onAdd(obj);
		}
		return obj;
	}

	/**
	 * Keys must match exactly, including case and underscores. For each known key, getEventType
	 * first moves onto the value token so that the following getValue call reads it.
	 */
	public static boolean parseValue(final JsonPullParser parser, final OnJsonObjectAddListener listener, final String key, final SpecialSkillMaster obj) throws IOException, JsonFormatException {
		if ("special_skill_master_id".equals(key)) {
			parser.getEventType();
			// Numbers are read as long and narrowed to int, keeping only the low 32 bits:
			// 4294967297 (2^32 + 1) becomes 1. The same holds for skill_type and param.
			obj.setSpecialSkillMasterId((int) parser.getValueLong());
		} else if ("description".equals(key)) {
			parser.getEventType();
			obj.setDescription(parser.getValueString());
		} else if ("detail".equals(key)) {
			parser.getEventType();
			obj.setDetail(parser.getValueString());
		} else if ("skill_type".equals(key)) {
			parser.getEventType();
			obj.setSkillType((int) parser.getValueLong());
		} else if ("param".equals(key)) {
			parser.getEventType();
			obj.setParam((int) parser.getValueLong());
		} else {
			return false;
		}
		return true;
	}


	/**
	 * Flushes but never closes the wrapping writer, so the caller keeps ownership of the stream.
	 */
	public static void encodeList(final OutputStream out, final List<? extends SpecialSkillMaster> list) throws IOException {
		final OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(final Writer writer, final List<? extends SpecialSkillMaster> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * A null list becomes [] here, while encodeListNullToNull writes null.
	 */
	public static void encodeListNullToBlank(final Writer writer, final List<? extends SpecialSkillMaster> list) throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	public static void encodeListNullToNull(final Writer writer, final List<? extends SpecialSkillMaster> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);
			final int size = list.size();
			// Commas go between elements only: with size 2, a single separator follows i = 0.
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

	public static void encode(final OutputStream out, final SpecialSkillMaster obj) throws IOException {
		final OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(final Writer writer, final SpecialSkillMaster obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * A null object becomes {} here, while encodeNullToNull writes null.
	 */
	public static void encodeNullToBlank(final Writer writer, final SpecialSkillMaster obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	public static void encodeNullToNull(final Writer writer, final SpecialSkillMaster obj) throws IOException {
		if (obj == null) {
			// Not flushed; when called from encodeListNullToNull, the list's final flush covers
			// it.
			writer.write("null");
		} else {
			JsonUtil.startHash(writer);
				encodeValue(writer, obj);
			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	/**
	 * Emits the five fields in a fixed order with no trailing separator; a null description or
	 * detail goes to JsonUtil.put as it is. Always returns true.
	 */
	public static boolean encodeValue(final Writer writer, final SpecialSkillMaster obj) throws IOException {
		JsonUtil.putKey(writer, "special_skill_master_id");
		JsonUtil.put(writer, obj.getSpecialSkillMasterId());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "description");
		JsonUtil.put(writer, obj.getDescription());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "detail");
		JsonUtil.put(writer, obj.getDetail());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "skill_type");
		JsonUtil.put(writer, obj.getSkillType());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "param");
		JsonUtil.put(writer, obj.getParam());

		return true;
	}
}
