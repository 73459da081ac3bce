/*
 * Reads and writes CardEvolutionPatternInfo JSON objects, each holding a MaterialInfo card and an
 * EvolutionCardMaster card. Each String and InputStream overload builds a parser and forwards to
 * the parser-based getList or get, which walk the tokens and pass each key to parseValue. Both
 * card values are parsed by CardInfoGen on the same parser and listener.
 * CardEvolutionConditionsGen uses getList and encodeListNullToNull from here for its nested
 * pattern list. On output, root nulls become [] or {}, nested nulls become null, and encodeValue
 * writes the two keys in a fixed order.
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

/**
 * All members are static; parsing position lives only in the JsonPullParser passed through the
 * calls.
 */
public class CardEvolutionPatternInfoGen {

	/**
	 * Overloads without a listener pass null, so neither this object nor the nested cards trigger
	 * onAdd.
	 */
	public static List<CardEvolutionPatternInfo> getList(String json) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}

	public static List<CardEvolutionPatternInfo> getList(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<CardEvolutionPatternInfo> getList(InputStream stream) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(stream), null);
	}

	public static List<CardEvolutionPatternInfo> getList(InputStream stream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return getList(parser, listener);
	}

	public static List<CardEvolutionPatternInfo> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * The parser must be before an array or a null: null gives a null list, not an empty one,
	 * after an onAdd(null), while a hash or any other token throws JsonFormatException.
	 */
	public static List<CardEvolutionPatternInfo> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		List<CardEvolutionPatternInfo> list = new ArrayList<CardEvolutionPatternInfo>();

		State eventType = parser.getEventType();
		if (eventType == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			list = null;
		} else if (eventType == State.START_ARRAY) {
			// lookAhead does not consume, so END_ARRAY stays put while each get call consumes
			// exactly one element, hash or null.
			while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
				CardEvolutionPatternInfo tmp = get(parser, listener);
				list.add(tmp);
			}
			// Consumes the END_ARRAY left by lookAhead; without it the caller, such as
			// CardEvolutionConditionsGen.parseValue, would resume on the array's closing token.
			eventType = parser.getEventType();

		} else if (eventType == State.START_HASH) {
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}

		return list;
	}

	public static CardEvolutionPatternInfo get(String json) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	public static CardEvolutionPatternInfo get(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static CardEvolutionPatternInfo get(InputStream stream) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(stream), null);
	}

	public static CardEvolutionPatternInfo get(InputStream stream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return get(parser, listener);
	}

	public static CardEvolutionPatternInfo get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Returns null for a JSON null, a filled object for a hash, and throws for an array or
	 * anything else.
	 */
	public static CardEvolutionPatternInfo get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {
		CardEvolutionPatternInfo obj = new CardEvolutionPatternInfo();

		State eventType = parser.getEventType();
		if (eventType == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (eventType == State.START_HASH) {
			// START_HASH
			while (true) {

				// Reads the next key or END_HASH; every value after a key has to be fully consumed
				// before looping, otherwise this read meets a value token and throws.
				eventType = parser.getEventType();
				if (eventType == State.END_HASH) {
					break;
				} else if (eventType == State.KEY) {
					String key = parser.getValueString();

					if (parseValue(parser, listener, key, obj)) {
						continue;
					}

					// Unrecognised keys have their whole value skipped, so objects with extra
					// fields still parse.
					parser.discardValue();
				} else {
					throw new JsonFormatException("expect KEY. we got unexpected value. " + eventType);
				}
			}

			// Reported only after the closing brace, so the listener sees the cards parsed inside
			// this hash before the pattern itself.
			if (listener != null) {
				listener.onAdd(obj);
			}

		} else if (eventType == State.START_ARRAY) {
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		return obj;
	}

	/**
	 * Matches MaterialInfo and EvolutionCardMaster case-sensitively; returns false without reading
	 * anything for any other key, leaving get to discard the value.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, CardEvolutionPatternInfo obj) throws IOException,
			JsonFormatException {

		if ("MaterialInfo".equals(key)) {

			// CardInfoGen reads the whole nested value; a JSON null stores null here.
			CardInfo tmp = CardInfoGen.get(parser, listener);
			obj.setMaterialInfo(tmp);

			return true;
		}

		if ("EvolutionCardMaster".equals(key)) {

			// Same handling as MaterialInfo, so either card may be absent independently.
			CardInfo tmp = CardInfoGen.get(parser, listener);
			obj.setEvolutionCardMaster(tmp);

			return true;
		}

		return false;
	}

	/**
	 * The writer created here uses the parser's default charset and is flushed, not closed, so the
	 * stream remains open for the caller.
	 */
	public static void encodeList(OutputStream out, List<? extends CardEvolutionPatternInfo> list) throws IOException {
		OutputStreamWriter writer;
		writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);

		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends CardEvolutionPatternInfo> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * A null root list is written as [] so callers always receive an array.
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends CardEvolutionPatternInfo> list) throws IOException {

		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	/**
	 * Nested lists keep null as null. The separator test i + 1 < size puts commas only between
	 * elements, so two elements give one separator.
	 */
	public static void encodeListNullToNull(Writer writer, List<? extends CardEvolutionPatternInfo> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);

			// size is read once before the loop, so the list must not change while it is being
			// encoded.
			for (int i = 0, size = list.size(); i < size; i++) {
				encodeNullToNull(writer, list.get(i));

				if (i + 1 < size) {
					JsonUtil.addSeparator(writer);
				}
			}

			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	/**
	 * Same wrapping as encodeList: default charset, flushed at the end, never closed.
	 */
	public static void encode(OutputStream out, CardEvolutionPatternInfo obj) throws IOException {
		OutputStreamWriter writer;
		writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);

		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, CardEvolutionPatternInfo obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * A null root object is written as {} instead of null.
	 */
	public static void encodeNullToBlank(Writer writer, CardEvolutionPatternInfo obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * null is written without a flush; a real object is written as a hash around encodeValue and
	 * flushed once closed.
	 */
	public static void encodeNullToNull(Writer writer, CardEvolutionPatternInfo obj) throws IOException {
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
	 * Writes MaterialInfo then EvolutionCardMaster with one separator between them and returns
	 * true in every case; a missing card is written as null, which get reads back as null.
	 */
	public static boolean encodeValue(Writer writer, CardEvolutionPatternInfo obj) throws IOException {

		JsonUtil.putKey(writer, "MaterialInfo");
		CardInfoGen.encodeNullToNull(writer, obj.getMaterialInfo());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "EvolutionCardMaster");
		CardInfoGen.encodeNullToNull(writer, obj.getEvolutionCardMaster());

		return true;
	}
}
