/*
 * Converts JSON to FeverSkillMaster objects and back with a pull parser: getList reads an array
 * through get, get walks each object's keys through parseValue, and encode or encodeList reach
 * encodeValue through encodeNullToNull. Six snake_case keys are read and written, and
 * fever_skill_type is stored through setSkillType rather than a setter of matching name. Unknown
 * keys are skipped when reading, and encodeValue writes all six keys under the names parseValue
 * reads, so the output parses back with get.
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
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class FeverSkillMasterGen  {

	static public List<FeverSkillMaster> getList(String json)
			throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json));
	}

	static public List<FeverSkillMaster> getList(String json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		return getList(JsonPullParser.newParser(json), listener);
	}

	static public List<FeverSkillMaster> getList(InputStream json)
			throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json));
	}

	static public List<FeverSkillMaster> getList(InputStream json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		return getList(JsonPullParser.newParser(json), listener);
	}

	static public List<FeverSkillMaster> getList(JsonPullParser parser)
			throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * Returns null for a JSON null, after telling the listener with onAdd(null); otherwise the
	 * parser must start on [ or a JsonFormatException is thrown, with a hint when a hash was
	 * found.
	 */
	static public List<FeverSkillMaster> getList(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		List<FeverSkillMaster> result = new ArrayList<FeverSkillMaster>();
		JsonPullParser.State state = parser.getEventType();
		if (state == JsonPullParser.State.VALUE_NULL) {
			if (listener!=null) {
				listener.onAdd(null);
			}
			return null;
		} else if (state == JsonPullParser.State.START_ARRAY) {

			// lookAhead peeks without consuming, so END_ARRAY is left for the getEventType after
			// the loop; each get reads one element in full.
			while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
				FeverSkillMaster e = get(parser, listener);
				result.add(e);
			}

			parser.getEventType(); // end array

		} else if (state == JsonPullParser.State.START_HASH) {
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}
		return result;
	}

	static public FeverSkillMaster get(String json) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(json));
	}

	static public FeverSkillMaster get(String json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(json), listener);
	}

	static public FeverSkillMaster get(InputStream json) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(json));
	}

	static public FeverSkillMaster get(InputStream json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(json), listener);
	}

	static public FeverSkillMaster get(JsonPullParser parser)
			throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Reads tokens until END_HASH, requiring a KEY before each value; keys absent from the JSON
	 * leave those fields as new FeverSkillMaster() set them, and a repeated key keeps its last
	 * value.
	 */
	static public FeverSkillMaster get(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {
		FeverSkillMaster obj = new FeverSkillMaster();

		JsonPullParser.State state = parser.getEventType();

		if (state == JsonPullParser.State.VALUE_NULL) {
			if (listener!=null) {
				listener.onAdd(null);
			}
			return null;
		} else if (state == JsonPullParser.State.START_HASH) {
			// skip
		} else if (state == JsonPullParser.State.START_ARRAY) {
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		while (true) {
			state = parser.getEventType();
			if (state == JsonPullParser.State.END_HASH) {
				break;
			}

			// first token is KEY
			if (state != JsonPullParser.State.KEY) {
				throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
			}
			String key = parser.getValueString();

			// parseValue leaves the value of an unknown key unread, so it is discarded here to
			// bring the parser back to the next KEY or END_HASH.
			if (parseValue(parser, listener, key, obj) == false) {
				parser.discardValue();
			}
		}

		// The listener is called only once the whole object has been read, so it never sees a
		// partly filled object.
		if (listener!=null) {
			listener.onAdd(obj);
		}

		return obj;
	}

	/**
	 * Each known key first calls getEventType to step onto its value and then reads it as a long
	 * narrowed to int, or as a string for description and detail; returns false for any other key
	 * without touching the parser.
	 */
	static public boolean parseValue(JsonPullParser parser,
			OnJsonObjectAddListener listener, String key,
			FeverSkillMaster obj) throws IOException, JsonFormatException {

		if ("fever_skill_master_id".equals(key)) {

			parser.getEventType();
			int tmp = (int) parser.getValueLong();
			obj.setFeverSkillMasterId(tmp);

		} else if ("description".equals(key)) {

			parser.getEventType();
			String tmp = parser.getValueString();
			obj.setDescription(tmp);

		} else if ("detail".equals(key)) {

			parser.getEventType();
			String tmp = parser.getValueString();
			obj.setDetail(tmp);

		} else if ("fever_skill_type".equals(key)) {

			parser.getEventType();
			int tmp = (int) parser.getValueLong();
			obj.setSkillType(tmp);

		} else if ("param".equals(key)) {

			parser.getEventType();
			int tmp = (int) parser.getValueLong();
			obj.setParam(tmp);

		} else if ("turn".equals(key)) {

			parser.getEventType();
			int tmp = (int) parser.getValueLong();
			obj.setTurn(tmp);

		} else {

			// failed.
			return false;
		}

		return true;
	}

	static public void encodeList(final OutputStream os,
			final List<? extends FeverSkillMaster> list) throws IOException {
		OutputStreamWriter w = new OutputStreamWriter(os,
				JsonPullParser.DEFAULT_CHARSET);

		encodeListNullToBlank(w, list);
	}

	static public void encodeList(final Writer w,
			final List<? extends FeverSkillMaster> list) throws IOException {
		encodeListNullToBlank(w, list);
	}

	static public void encodeListNullToBlank(final Writer w,
			final List<? extends FeverSkillMaster> list) throws IOException {
		if (list == null) {
			w.write("[]");
			w.flush();
		} else {
			encodeListNullToNull(w, list);
		}
	}

	/**
	 * A null list writes null and each null element writes null through encodeNullToNull; for a
	 * single element no separator is written.
	 */
	static public void encodeListNullToNull(final Writer w,
			final List<? extends FeverSkillMaster> list) throws IOException {
		if (list == null) {
			w.write("null");
			w.flush();
		} else {
			JsonUtil.startArray(w);

			int length = list.size();
			for(int i=0; i<length; i++) {
				encodeNullToNull(w, list.get(i));
				if(i+1 < length) {
					JsonUtil.addSeparator(w);
				}
			}
			JsonUtil.endArray(w);
			w.flush();
		}
	}

	/**
	 * Wraps os in a writer using JsonPullParser.DEFAULT_CHARSET; the writer is not closed, and
	 * encodeNullToBlank flushes it before returning.
	 */
	static public void encode(final OutputStream os, final FeverSkillMaster obj)
			throws IOException {
		OutputStreamWriter w = new OutputStreamWriter(os,
				JsonPullParser.DEFAULT_CHARSET);

		encodeNullToBlank(w, obj);
	}

	static public void encode(final Writer w, final FeverSkillMaster obj)
			throws IOException {
		encodeNullToBlank(w, obj);
	}

	/**
	 * Writes {} for a null object so the output is always a JSON object, where encodeNullToNull
	 * would write null.
	 */
	static public void encodeNullToBlank(final Writer w,
			final FeverSkillMaster obj) throws IOException {
		if (obj == null) {
			w.write("{}");
			w.flush();
		} else {
			encodeNullToNull(w, obj);
		}
	}

	/**
	 * Writes the braces around encodeValue's fields; for a null object it writes null but does not
	 * flush, leaving that to the caller.
	 */
	static public void encodeNullToNull(final Writer w,
			final FeverSkillMaster obj) throws IOException {
		if (obj == null) {
			w.write("null");
		} else {
			JsonUtil.startHash(w);

			encodeValue(w, obj);

			JsonUtil.endHash(w);
			w.flush();
		}
	}

	/**
	 * Writes the fields of obj. Returns true if a field was written.
	 */
	static public boolean encodeValue(final Writer w, final FeverSkillMaster obj)
			throws IOException {

		// All six keys are written every time, in the order fever_skill_master_id, description,
		// detail, fever_skill_type, param, turn, with one separator between each pair, five in
		// all; returning true lets a caller put a separator before any fields it adds after these.
		boolean writeComma = false;
		JsonUtil.putKey(w, "fever_skill_master_id");
		JsonUtil.put(w, obj.getFeverSkillMasterId());
		JsonUtil.addSeparator(w);
		JsonUtil.putKey(w, "description");
		JsonUtil.put(w, obj.getDescription());
		JsonUtil.addSeparator(w);
		JsonUtil.putKey(w, "detail");
		JsonUtil.put(w, obj.getDetail());
		JsonUtil.addSeparator(w);
		JsonUtil.putKey(w, "fever_skill_type");
		JsonUtil.put(w, obj.getSkillType());
		JsonUtil.addSeparator(w);
		JsonUtil.putKey(w, "param");
		JsonUtil.put(w, obj.getParam());
		JsonUtil.addSeparator(w);
		JsonUtil.putKey(w, "turn");
		JsonUtil.put(w, obj.getTurn());
		writeComma = true;
		return writeComma;
	}

}
