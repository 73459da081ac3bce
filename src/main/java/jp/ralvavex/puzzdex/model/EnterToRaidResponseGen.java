/*
 * Converts JSON to EnterToRaidResponse objects and back with a pull parser. Parsing runs from
 * getList or get down to parseValue, which fills RaidBattle and RaidHistoryId and passes any other
 * key to ApiResponseGen for the inherited fields; keys neither side knows are skipped. Encoding
 * runs from encode or encodeList through encodeNullToNull to encodeValue, which writes the
 * inherited fields before the two own fields. A listener, when given, is told of each finished
 * object, or of null for a JSON null.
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
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class EnterToRaidResponseGen {

	static public List<EnterToRaidResponse> getList(String json)
			throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json));
	}

	static public List<EnterToRaidResponse> getList(String json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		return getList(JsonPullParser.newParser(json), listener);
	}

	static public List<EnterToRaidResponse> getList(InputStream json)
			throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json));
	}

	static public List<EnterToRaidResponse> getList(InputStream json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		return getList(JsonPullParser.newParser(json), listener);
	}

	static public List<EnterToRaidResponse> getList(JsonPullParser parser)
			throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * The parser must sit before the opening token of an array. A JSON null yields null rather
	 * than an empty list, while [] yields an empty list; a null element is added to the list as
	 * null, since get returns null for it.
	 */
	static public List<EnterToRaidResponse> getList(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		List<EnterToRaidResponse> result = new ArrayList<EnterToRaidResponse>();
		JsonPullParser.State state = parser.getEventType();
		if (state == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (state == JsonPullParser.State.START_ARRAY) {

			// lookAhead only peeks, so the loop stops without consuming the closing bracket; each
			// get call consumes one whole element from its opening brace to its closing brace.
			while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
				EnterToRaidResponse e = get(parser, listener);
				result.add(e);
			}

			// Consumes the END_ARRAY token so the parser is left just after the array for a caller
			// that reads further.
			parser.getEventType(); // end array

		} else if (state == JsonPullParser.State.START_HASH) {
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}
		return result;
	}

	static public EnterToRaidResponse get(String json) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(json));
	}

	static public EnterToRaidResponse get(String json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(json), listener);
	}

	static public EnterToRaidResponse get(InputStream json) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(json));
	}

	static public EnterToRaidResponse get(InputStream json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(json), listener);
	}

	static public EnterToRaidResponse get(JsonPullParser parser)
			throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Reads one object token by token; a key seen twice keeps its last value, because each
	 * occurrence calls the setter again.
	 */
	static public EnterToRaidResponse get(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {
		EnterToRaidResponse obj = new EnterToRaidResponse();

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

			// parseValue returns false without reading the value of an unknown key, so
			// discardValue must skip it here; otherwise the next getEventType would meet a value
			// instead of KEY or END_HASH and throw.
			if (parseValue(parser, listener, key, obj) == false) {
				parser.discardValue();
			}
		}

		// The listener hears of this object only after all its fields, the nested RaidBattle
		// included, have been read.
		if (listener != null) {
			listener.onAdd(obj);
		}

		return obj;
	}

	/**
	 * Returns true when it consumed the value for key and false when the value is still unread.
	 * For RaidBattle the nested parser reads its own opening token, so no getEventType call comes
	 * first, unlike the number case where getEventType steps onto the value.
	 */
	static public boolean parseValue(JsonPullParser parser,
			OnJsonObjectAddListener listener, String key,
			EnterToRaidResponse obj) throws IOException, JsonFormatException {

		boolean result = true;

		if ("RaidBattle".equals(key)) {

			RaidBattle tmp = RaidBattleGen.get(parser, listener);
			obj.setRaidBattle(tmp);

		} else if ("RaidHistoryId".equals(key)) {

			parser.getEventType();
			long tmp = parser.getValueLong();
			obj.setRaidHistoryId(tmp);

		} else {

			// fields of the super class
			if (ApiResponseGen.parseValue(parser, listener, key, obj)) {
				return true;
			}

			// failed
			result = false;
		}

		return result;
	}

	/**
	 * The writer is left open; output reaches os because encodeListNullToBlank flushes it on every
	 * path.
	 */
	static public void encodeList(final OutputStream os,
			final List<? extends EnterToRaidResponse> list) throws IOException {
		OutputStreamWriter w = new OutputStreamWriter(os,
				JsonPullParser.DEFAULT_CHARSET);

		encodeListNullToBlank(w, list);
	}

	static public void encodeList(final Writer w,
			final List<? extends EnterToRaidResponse> list) throws IOException {
		encodeListNullToBlank(w, list);
	}

	static public void encodeListNullToBlank(final Writer w,
			final List<? extends EnterToRaidResponse> list) throws IOException {
		if (list == null) {
			w.write("[]");
			w.flush();
		} else {
			encodeListNullToNull(w, list);
		}
	}

	static public void encodeListNullToNull(final Writer w,
			final List<? extends EnterToRaidResponse> list) throws IOException {
		if (list == null) {
			w.write("null");
			w.flush();
		} else {
			JsonUtil.startArray(w);

			// Separators go only between elements: a list of three writes two, and an empty list
			// writes just the brackets.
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

	static public void encode(final OutputStream os, final EnterToRaidResponse obj)
			throws IOException {
		OutputStreamWriter w = new OutputStreamWriter(os,
				JsonPullParser.DEFAULT_CHARSET);

		encodeNullToBlank(w, obj);
	}

	static public void encode(final Writer w, final EnterToRaidResponse obj)
			throws IOException {
		encodeNullToBlank(w, obj);
	}

	static public void encodeNullToBlank(final Writer w,
			final EnterToRaidResponse obj) throws IOException {
		if (obj == null) {
			w.write("{}");
			w.flush();
		} else {
			encodeNullToNull(w, obj);
		}
	}

	/**
	 * A null object writes null without a flush; inside a list the flush after endArray pushes it
	 * out.
	 */
	static public void encodeNullToNull(final Writer w,
			final EnterToRaidResponse obj) throws IOException {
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
	 * Writes the fields of obj, the super class fields first. Returns true if a field was written.
	 */
	static public boolean encodeValue(final Writer w, final EnterToRaidResponse obj)
			throws IOException {

		// writeComma ends true whatever was written, so a caller that adds its own fields after
		// these can put a separator first, the same way this method checks
		// ApiResponseGen.encodeValue for the inherited fields.
		boolean writeComma = false;
		if (ApiResponseGen.encodeValue(w, obj)) {
			JsonUtil.addSeparator(w);
		}
		JsonUtil.putKey(w, "RaidBattle");
		// A null RaidBattle is written as the literal null, so the key is always present.
		RaidBattleGen.encodeNullToNull(w, obj.getRaidBattle());
		JsonUtil.addSeparator(w);
		JsonUtil.putKey(w, "RaidHistoryId");
		JsonUtil.put(w, obj.getRaidHistoryId());
		writeComma = true;
		return writeComma;
	}

}
