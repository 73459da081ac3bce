/*
 * Converts CardEvolutionConditions objects to and from JSON with a pull parser. The String,
 * InputStream and parser-only overloads of getList and get forward to the parser-and-listener
 * versions. Those versions walk one array or hash and hand each key to parseValue. Nested pattern
 * lists go to CardEvolutionPatternInfoGen and the result card goes to CardInfoGen, on the same
 * parser, so each call must leave the parser just past its own value. Encoding mirrors this: a
 * null root becomes an empty array or hash, while nested values go through the NullToNull
 * variants, with encodeValue writing the three keys in fixed order.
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
 * Every member is static and keeps no state of its own, so the parser or writer passed in carries
 * all position state.
 */
public class CardEvolutionConditionsGen {

	/**
	 * Convenience overloads build a parser over the whole input and pass a null listener, so no
	 * onAdd callbacks fire for this object or its nested values.
	 */
	public static List<CardEvolutionConditions> getList(String json) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}

	public static List<CardEvolutionConditions> getList(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<CardEvolutionConditions> getList(InputStream stream) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(stream), null);
	}

	public static List<CardEvolutionConditions> getList(InputStream stream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return getList(parser, listener);
	}

	public static List<CardEvolutionConditions> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * Expects the parser before an array or a null. A JSON null gives a null list, not an empty
	 * one, after reporting null to the listener; a hash or any other token throws
	 * JsonFormatException.
	 */
	public static List<CardEvolutionConditions> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		List<CardEvolutionConditions> list = new ArrayList<CardEvolutionConditions>();

		State eventType = parser.getEventType();
		if (eventType == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			list = null;
		} else if (eventType == State.START_ARRAY) {
			// lookAhead only peeks, so the loop stops on END_ARRAY without consuming it; each get
			// call consumes one element, so [{...},null] yields two entries, the second one null.
			while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
				CardEvolutionConditions tmp = get(parser, listener);
				list.add(tmp);
			}
			// Consumes the END_ARRAY that lookAhead left in place, so an enclosing parser resumes
			// at the token after the array.
			eventType = parser.getEventType();

		} else if (eventType == State.START_HASH) {
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}

		return list;
	}

	public static CardEvolutionConditions get(String json) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	public static CardEvolutionConditions get(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static CardEvolutionConditions get(InputStream stream) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(stream), null);
	}

	public static CardEvolutionConditions get(InputStream stream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return get(parser, listener);
	}

	public static CardEvolutionConditions get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * The parser must sit before START_HASH or VALUE_NULL; null returns null after telling the
	 * listener, and an array throws with a hint that getList was wanted.
	 */
	public static CardEvolutionConditions get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {
		CardEvolutionConditions obj = new CardEvolutionConditions();

		State eventType = parser.getEventType();
		if (eventType == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (eventType == State.START_HASH) {
			// START_HASH
			while (true) {

				// Each pass advances one token, expecting a KEY or the closing END_HASH; after a
				// key, parseValue or discardValue must consume the whole value, or the next pass
				// lands on a value and throws.
				eventType = parser.getEventType();
				if (eventType == State.END_HASH) {
					break;
				} else if (eventType == State.KEY) {
					String key = parser.getValueString();

					if (parseValue(parser, listener, key, obj)) {
						continue;
					}

					// Keys parseValue does not recognise are skipped together with their value,
					// nested or not, so extra fields in the input are ignored.
					parser.discardValue();
				} else {
					throw new JsonFormatException("expect KEY. we got unexpected value. " + eventType);
				}
			}

			// The listener gets the object only after all its keys are read, so pattern infos
			// parsed with the same listener are reported before it.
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
	 * Returns true once the value for Cost, CardEvolutionPatternInfo or CardEvolutionResultInfo
	 * has been consumed and stored on obj; false leaves the value unread for get to discard. Keys
	 * match case-sensitively.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, CardEvolutionConditions obj) throws IOException,
			JsonFormatException {

		if ("Cost".equals(key)) {

			// Advances onto the number token; the returned state is not needed because
			// getValueLong reads the current token.
			parser.getEventType();
			// The long is narrowed to int, keeping only its low 32 bits, so 4294967301 becomes 5.
			obj.setCost((int) parser.getValueLong());

			return true;
		}

		if ("CardEvolutionPatternInfo".equals(key)) {

			// A JSON null here leaves the list null rather than empty.
			List<CardEvolutionPatternInfo> tmp = CardEvolutionPatternInfoGen.getList(parser, listener);
			obj.setCardEvolutionPatternInfo(tmp);

			return true;
		}

		if ("CardEvolutionResultInfo".equals(key)) {

			CardInfo tmp = CardInfoGen.get(parser, listener);
			obj.setCardEvolutionResultInfo(tmp);

			return true;
		}

		return false;
	}

	/**
	 * Wraps out in an OutputStreamWriter using the parser's default charset and never closes it;
	 * the flush at the end of encoding pushes the bytes through, and out stays with the caller.
	 */
	public static void encodeList(OutputStream out, List<? extends CardEvolutionConditions> list) throws IOException {
		OutputStreamWriter writer;
		writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);

		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends CardEvolutionConditions> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * A null list at the top level is written as [] so the output still reads back as an array.
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends CardEvolutionConditions> list) throws IOException {

		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	/**
	 * Used for nested lists, where null must stay null. Separators go only between neighbours:
	 * size 3 puts one after elements 0 and 1, and size 0 writes just the brackets.
	 */
	public static void encodeListNullToNull(Writer writer, List<? extends CardEvolutionConditions> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);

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

	public static void encode(OutputStream out, CardEvolutionConditions obj) throws IOException {
		OutputStreamWriter writer;
		writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);

		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, CardEvolutionConditions obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * A null object at the top level is written as {} instead of null.
	 */
	public static void encodeNullToBlank(Writer writer, CardEvolutionConditions obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * A null object writes the literal null without flushing; a non-null one is wrapped in a hash
	 * around encodeValue and then flushed.
	 */
	public static void encodeNullToNull(Writer writer, CardEvolutionConditions obj) throws IOException {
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
	 * Writes the keys in the order parseValue accepts them, with a separator after each but the
	 * last, and returns true in every case. Nested values use NullToNull, so an absent list or
	 * card is written as null and reads back as null.
	 */
	public static boolean encodeValue(Writer writer, CardEvolutionConditions obj) throws IOException {

		JsonUtil.putKey(writer, "Cost");
		JsonUtil.put(writer, obj.getCost());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "CardEvolutionPatternInfo");
		CardEvolutionPatternInfoGen.encodeListNullToNull(writer, obj.getCardEvolutionPatternInfo());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "CardEvolutionResultInfo");
		CardInfoGen.encodeNullToNull(writer, obj.getCardEvolutionResultInfo());

		return true;
	}
}
