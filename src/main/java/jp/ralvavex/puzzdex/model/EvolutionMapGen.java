/*
 * Converts JSON to EvolutionMap objects and back with a pull parser. getList reads an array by
 * calling get per element, get walks each object's keys and passes every one to parseValue, and
 * unknown keys are skipped. The JSON keys differ from the field names: Id holds base and Max holds
 * maxRarity, and encodeValue writes the same keys, so its output reads back through get. A
 * listener, when given, is told of each finished object or of a JSON null.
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

public class EvolutionMapGen {

	static public List<EvolutionMap> getList(String json)
			throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json));
	}

	static public List<EvolutionMap> getList(String json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		return getList(JsonPullParser.newParser(json), listener);
	}

	static public List<EvolutionMap> getList(InputStream json)
			throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json));
	}

	static public List<EvolutionMap> getList(InputStream json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		return getList(JsonPullParser.newParser(json), listener);
	}

	static public List<EvolutionMap> getList(JsonPullParser parser)
			throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * A JSON null gives null and a listener call with null, [] gives an empty list, and a hash at
	 * the top throws with a hint to use get instead.
	 */
	static public List<EvolutionMap> getList(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		List<EvolutionMap> result = new ArrayList<EvolutionMap>();
		JsonPullParser.State state = parser.getEventType();
		if (state == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (state == JsonPullParser.State.START_ARRAY) {

			// Peeks at the next token without consuming it; each get consumes one element, and
			// END_ARRAY is consumed after the loop.
			while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
				EvolutionMap e = get(parser, listener);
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

	static public EvolutionMap get(String json) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(json));
	}

	static public EvolutionMap get(String json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(json), listener);
	}

	static public EvolutionMap get(InputStream json) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(json));
	}

	static public EvolutionMap get(InputStream json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(json), listener);
	}

	static public EvolutionMap get(JsonPullParser parser)
			throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * The parser must sit before an opening brace; a null token returns null, and an array or any
	 * other token throws JsonFormatException. Keys may come in any order, and a key absent from
	 * the JSON leaves its int field at 0.
	 */
	static public EvolutionMap get(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {
		EvolutionMap obj = new EvolutionMap();

		JsonPullParser.State state = parser.getEventType();

		if (state == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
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

			// Unknown keys leave their value unread, so discardValue skips it before the next key
			// is read.
			if (parseValue(parser, listener, key, obj) == false) {
				parser.discardValue();
			}
		}

		if (listener != null) {
			listener.onAdd(obj);
		}

		return obj;
	}

	/**
	 * Returns true after consuming the value of a known key and false, with the value untouched,
	 * for any other key.
	 */
	static public boolean parseValue(JsonPullParser parser,
			OnJsonObjectAddListener listener, String key,
			EvolutionMap obj) throws IOException, JsonFormatException {

		if ("Id".equals(key)) {

			// getEventType advances onto the value token before getValueLong reads it; the long is
			// narrowed to int, so a value above Integer.MAX_VALUE wraps, for example 2147483648
			// becomes -2147483648.
			parser.getEventType();
			int tmp = (int) parser.getValueLong();
			obj.setBase(tmp);

		} else if ("Max".equals(key)) {

			parser.getEventType();
			int tmp = (int) parser.getValueLong();
			obj.setMaxRarity(tmp);

		} else {

			// failed.
			return false;
		}

		return true;
	}

	static public void encodeList(final OutputStream os,
			final List<? extends EvolutionMap> list) throws IOException {
		OutputStreamWriter w = new OutputStreamWriter(os,
				JsonPullParser.DEFAULT_CHARSET);

		encodeListNullToBlank(w, list);
	}

	static public void encodeList(final Writer w,
			final List<? extends EvolutionMap> list) throws IOException {
		encodeListNullToBlank(w, list);
	}

	static public void encodeListNullToBlank(final Writer w,
			final List<? extends EvolutionMap> list) throws IOException {
		if (list == null) {
			w.write("[]");
			w.flush();
		} else {
			encodeListNullToNull(w, list);
		}
	}

	/**
	 * Unlike encodeListNullToBlank, a null list is written as the literal null; each element goes
	 * through encodeNullToNull, so a null element also becomes null, and separators go only
	 * between elements, two for three elements.
	 */
	static public void encodeListNullToNull(final Writer w,
			final List<? extends EvolutionMap> list) throws IOException {
		if (list == null) {
			w.write("null");
			w.flush();
		} else {
			JsonUtil.startArray(w);

			int length = list.size();
			for (int i = 0; i < length; i++) {
				encodeNullToNull(w, list.get(i));
				if (i + 1 < length) {
					JsonUtil.addSeparator(w);
				}
			}
			JsonUtil.endArray(w);
			w.flush();
		}
	}

	/**
	 * The writer encodes with JsonPullParser.DEFAULT_CHARSET and is left open; the inner encoders
	 * flush it so the bytes reach os.
	 */
	static public void encode(final OutputStream os, final EvolutionMap obj)
			throws IOException {
		OutputStreamWriter w = new OutputStreamWriter(os,
				JsonPullParser.DEFAULT_CHARSET);

		encodeNullToBlank(w, obj);
	}

	static public void encode(final Writer w, final EvolutionMap obj)
			throws IOException {
		encodeNullToBlank(w, obj);
	}

	/**
	 * A null object becomes an empty hash {} here, while encodeNullToNull would write null.
	 */
	static public void encodeNullToBlank(final Writer w,
			final EvolutionMap obj) throws IOException {
		if (obj == null) {
			w.write("{}");
			w.flush();
		} else {
			encodeNullToNull(w, obj);
		}
	}

	static public void encodeNullToNull(final Writer w,
			final EvolutionMap obj) throws IOException {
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
	static public boolean encodeValue(final Writer w, final EvolutionMap obj)
			throws IOException {

		// Fields are written in the fixed order Id then Max, so base 3 and maxRarity 5 come out as
		// Id with 3 followed by Max with 5; writeComma is set true without a condition.
		boolean writeComma = false;
		JsonUtil.putKey(w, "Id");
		JsonUtil.put(w, obj.getBase());
		JsonUtil.addSeparator(w);
		JsonUtil.putKey(w, "Max");
		JsonUtil.put(w, obj.getMaxRarity());
		writeComma = true;
		return writeComma;
	}

}
