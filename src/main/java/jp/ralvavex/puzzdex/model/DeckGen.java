/*
 * Converts between JSON text and Deck objects with a pull parser. The String and InputStream
 * overloads only build a parser and pass it to get(parser, listener) or getList(parser, listener),
 * which read events token by token. Each object is read as a hash of keys: only "Cards" is mapped,
 * by handing the parser to CardInfoGen, and every other key's value is skipped. Encoding runs the
 * other way, wrapping encodeValue's single "Cards" entry in braces, and list encoding joins such
 * objects with separators. The listener, when given, is told of each finished Deck and of each
 * JSON null met where a Deck or list was expected.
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

public class DeckGen {

	/** @see Deck */
	public static List<Deck> getList(String str) throws IOException,
			JsonFormatException {
		return getList(JsonPullParser.newParser(str), null);
	}

	/** @see Deck */
	public static List<Deck> getList(String str,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(str);
		return getList(parser, listener);
	}

	/** @see Deck */
	public static List<Deck> getList(InputStream in) throws IOException,
			JsonFormatException {
		return getList(JsonPullParser.newParser(in), null);
	}

	/** @see Deck */
	public static List<Deck> getList(InputStream in, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, listener);
	}

	/** @see Deck */
	public static List<Deck> getList(JsonPullParser parser) throws IOException,
			JsonFormatException {
		return getList(parser, null);
	}

	/** @see Deck */
	public static List<Deck> getList(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		List<Deck> list = new ArrayList<Deck>();

		// The parser must sit just before the value, and this call consumes its first token, so a
		// null literal yields a null list rather than an empty one, and any token other than '['
		// is rejected.
		State state = parser.getEventType();

		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			list = null;
		} else if (state == State.START_ARRAY) {
			// lookAhead peeks without consuming, which leaves each element's opening token for get
			// to read; for "[{},null]" the loop runs twice and adds a Deck and then a null.
			while (parser.lookAhead() != State.END_ARRAY) {
				Deck tmp = get(parser, listener);
				list.add(tmp);
			}
			// Consumes the closing ']' so the parser ends up past the array for whatever read
			// follows.
			parser.getEventType();
		} else if (state == State.START_HASH) {
			throw new JsonFormatException(
					"not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}

		return list;
	}

	/** @see Deck */
	public static Deck get(String str) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(str), null);
	}

	/** @see Deck */
	public static Deck get(String str, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(str);
		return get(parser, listener);
	}

	/** @see Deck */
	public static Deck get(InputStream in) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(in), null);
	}

	/** @see Deck */
	public static Deck get(InputStream in, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, listener);
	}

	/** @see Deck */
	public static Deck get(JsonPullParser parser) throws IOException,
			JsonFormatException {
		return get(parser, null);
	}

	/** @see Deck */
	public static Deck get(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {

		Deck obj = new Deck();

		State state = parser.getEventType();

		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			obj = null;
		} else if (state == State.START_HASH) {
			// Each pass must start on a KEY, because the previous value was fully consumed by
			// parseValue or discardValue; the loop ends at the matching '}'.
			LOOP: while (true) {
				state = parser.getEventType();

				if (state == State.END_HASH) {
					break LOOP;
				}

				if (state != State.KEY) {
					throw new JsonFormatException(
							"expect KEY. we got unexpected value. " + state);
				}
				String key = parser.getValueString();

				// An unmapped key such as "Name" has its whole value skipped, nested or not, so
				// the next event is again a key or '}'.
				if (parseValue(parser, listener, key, obj) == false) {
					parser.discardValue();
				}
			}

			// Runs only after every field is set, so the listener sees the complete Deck; the same
			// listener went into CardInfoGen, so any calls made there come before this one.
			if (listener != null) {
				listener.onAdd(obj);
			}
		} else if (state == State.START_ARRAY) {
			throw new JsonFormatException(
					"not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		return obj;
	}

	/** @see Deck */
	public static boolean parseValue(JsonPullParser parser,
			OnJsonObjectAddListener listener, String key, Deck obj)
			throws IOException, JsonFormatException {
		// Returns false for any key but "Cards", leaving that value unread for get to discard.
		boolean handled = false;

		do {
			if ("Cards".equals(key) == true) {
				obj.setCards(CardInfoGen.getList(parser, listener));
				handled = true;
				break;
			}
		} while (false);

		return handled;
	}

	/** @see Deck */
	public static void encodeList(OutputStream os, List<? extends Deck> list)
			throws IOException {

		// The writer wraps os with the parser library's default charset and is not closed here;
		// encodeListNullToBlank flushes it on both paths so the bytes reach os.
		OutputStreamWriter writer = new OutputStreamWriter(os,
				JsonPullParser.DEFAULT_CHARSET);

		encodeListNullToBlank(writer, list);
	}

	/** @see Deck */
	public static void encodeList(Writer writer, List<? extends Deck> list)
			throws IOException {

		encodeListNullToBlank(writer, list);
	}

	/** @see Deck */
	public static void encodeListNullToBlank(Writer writer, List<? extends Deck> list)
			throws IOException {

		// A null list is written as "[]" here, whereas encodeListNullToNull writes "null".
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	/** @see Deck */
	public static void encodeListNullToNull(Writer writer, List<? extends Deck> list)
			throws IOException {

		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);

			int size = list.size();
			for (int i = 0; i < size; i++) {
				// A null element is written as "null" in place; separators go only between
				// elements, so three decks get two commas.
				encodeNullToNull(writer, list.get(i));

				if ((i + 1) < size) {
					JsonUtil.addSeparator(writer);
				}
			}

			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	/** @see Deck */
	public static void encode(OutputStream os, Deck obj) throws IOException {

		OutputStreamWriter writer = new OutputStreamWriter(os,
				JsonPullParser.DEFAULT_CHARSET);

		encodeNullToBlank(writer, obj);
	}

	/** @see Deck */
	public static void encode(Writer writer, Deck obj) throws IOException {

		encodeNullToBlank(writer, obj);
	}

	/** @see Deck */
	public static void encodeNullToBlank(Writer writer, Deck obj) throws IOException {

		// A null deck becomes "{}" here but "null" in encodeNullToNull.
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/** @see Deck */
	public static void encodeNullToNull(Writer writer, Deck obj) throws IOException {

		if (obj == null) {
			// Writes without flushing, so output reaches the stream when the caller or an
			// enclosing list encoder flushes.
			writer.write("null");
		} else {
			JsonUtil.startHash(writer);

			encodeValue(writer, obj);

			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	/** @see Deck */
	public static boolean encodeValue(Writer writer, Deck obj) throws IOException {

		// Always writes the "Cards" key and always returns true, whatever the card list holds.
		JsonUtil.putKey(writer, "Cards");

		CardInfoGen.encodeListNullToNull(writer, obj.getCards());

		return true;
	}

}
