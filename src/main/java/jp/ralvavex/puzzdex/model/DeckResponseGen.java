/*
 * Converts Deck.DeckResponse objects between JSON and Java, reading with a JsonPullParser and
 * writing with JsonUtil. The String and InputStream overloads only build a parser and pass it to
 * the parser-based getList or get. Those methods walk the tokens and hand each key to parseValue,
 * which sends "Decks" to DeckGen and every other key to ApiResponseGen. Encoding runs the other
 * way: encodeList and encode choose how a null is written, encodeNullToNull adds the braces, and
 * encodeValue writes ApiResponseGen's fields followed by "Decks". An optional listener is given
 * each object once it has been read in full.
 */
package jp.ralvavex.puzzdex.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import jp.ralvavex.puzzdex.model.Deck.DeckResponse;
import jp.brilavia.core.ApiResponseGen;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/**
 * Deck.DeckResponse の JSON Decode / Encode
 */
public class DeckResponseGen {
	public static List<DeckResponse> getList(final String jsonStr)
			throws IOException, JsonFormatException {
		final List<DeckResponse> list = getList(
				JsonPullParser.newParser(jsonStr), null);
		return list;
	}

	public static List<DeckResponse> getList(final String jsonStr,
			final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(jsonStr);
		return getList(parser, listener);
	}

	public static List<DeckResponse> getList(final InputStream is)
			throws IOException, JsonFormatException {
		final List<DeckResponse> list = getList(JsonPullParser.newParser(is),
				null);
		return list;
	}

	public static List<DeckResponse> getList(final InputStream is,
			final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(is);
		return getList(parser, listener);
	}

	public static List<DeckResponse> getList(final JsonPullParser parser)
			throws IOException, JsonFormatException {
		final List<DeckResponse> list = getList(parser, null);
		return list;
	}

	/**
	 * Reads a JSON array of responses starting at the parser's current token. A JSON null returns
	 * null instead of a list, and null is still passed to the listener. A '{' or any other start
	 * token throws JsonFormatException. lookAhead only peeks, so each element is read by get and
	 * the loop stops in front of ']', which the last getEventType then consumes. For example,
	 * "[{},{}]" gives two empty responses and "[]" gives an empty list.
	 */
	public static List<DeckResponse> getList(final JsonPullParser parser,
			final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		List<DeckResponse> result = new ArrayList<DeckResponse>();
		JsonPullParser.State state;

		state = parser.getEventType();
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			result = null;
		} else if (state == State.START_ARRAY) {
			while (parser.lookAhead() != State.END_ARRAY) {
				final DeckResponse tmp = get(parser, listener);
				result.add(tmp);
			}
			state = parser.getEventType();

		} else if (state == State.START_HASH) {
			throw new JsonFormatException(
					"not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}
		return result;
	}

	public static DeckResponse get(final String jsonStr) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(jsonStr), null);
	}

	public static DeckResponse get(final String jsonStr,
			final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(jsonStr);
		return get(parser, listener);
	}

	public static DeckResponse get(final InputStream is) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(is), null);
	}

	public static DeckResponse get(final InputStream is,
			final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(is);
		return get(parser, listener);
	}

	public static DeckResponse get(final JsonPullParser parser)
			throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Consumes the opening token and then reads one key after another until '}'. Any token inside
	 * the hash that is neither a key nor '}' throws. The listener is told about the object only
	 * after every key has been read, and a JSON null returns null.
	 */
	public static DeckResponse get(final JsonPullParser parser,
			final OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {
		final DeckResponse obj = new DeckResponse();
		JsonPullParser.State state;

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
					final boolean ret = parseValue(parser, listener, keyName,
							obj);
					if (!ret) {
						// When parseValue returns false, nothing has read the value, so it is
						// skipped here to leave the parser on the next key. Without this step the
						// value token would reach the key check and throw JsonFormatException.
						parser.discardValue();
					}
					continue;
				} else {
					throw new JsonFormatException(
							"expect KEY. we got unexpected value. " + state);
				}
			}
			if (listener != null) {
				listener.onAdd(obj);
			}
			return obj;
		} else if (state == State.START_ARRAY) {
			throw new JsonFormatException(
					"not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}
	}

	/**
	 * Returns true once the value for keyName has been read into obj. Returns false when no
	 * handler knows the key, which leaves the value for the caller to discard. "Decks" is read by
	 * DeckGen.getList using the same listener, and every other key is offered to
	 * ApiResponseGen.parseValue, which takes obj as its own type.
	 */
	public static boolean parseValue(final JsonPullParser parser,
			final OnJsonObjectAddListener listener, final String keyName,
			final DeckResponse obj) throws IOException, JsonFormatException {
		if ("Decks".equals(keyName)) {
			obj.setDecks(DeckGen.getList(parser, listener));
		} else if (!ApiResponseGen.parseValue(parser, listener, keyName, obj)) {
			return false;
		}
		return true;
	}

	/**
	 * The stream is wrapped with JsonPullParser.DEFAULT_CHARSET, and the methods called from here
	 * flush the writer so the bytes reach the stream.
	 */
	public static void encodeList(final OutputStream is,
			final List<? extends DeckResponse> list) throws IOException {
		final Writer writer = new OutputStreamWriter(is,
				JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(final Writer writer, final List<? extends DeckResponse> list)
			throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * A null list is written as "[]", so this variant always produces an array. The NullToNull
	 * variant writes the literal null instead.
	 */
	public static void encodeListNullToBlank(final Writer writer,
			final List<? extends DeckResponse> list) throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	public static void encodeListNullToNull(final Writer writer,
			final List<? extends DeckResponse> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);
			final int size = list.size();
			// A separator follows every element except the last. With three elements, commas go
			// after indexes 0 and 1. A null element is written as null.
			for (int i = 0; i < size; i++) {
				final DeckResponse tmp = list.get(i);
				DeckResponseGen.encodeNullToNull(writer, tmp);
				if (i + 1 < size) {
					JsonUtil.addSeparator(writer);
				}
			}
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	public static void encode(final OutputStream is, final DeckResponse obj)
			throws IOException {
		final Writer writer = new OutputStreamWriter(is,
				JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(final Writer writer, final DeckResponse obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * A null object is written as "{}" rather than null.
	 */
	public static void encodeNullToBlank(final Writer writer, final DeckResponse obj)
			throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	public static void encodeNullToNull(final Writer writer,
			final DeckResponse obj) throws IOException {
		if (obj == null) {
			writer.write("null");
		} else {
			JsonUtil.startHash(writer);
			DeckResponseGen.encodeValue(writer, obj);
			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	/**
	 * Writes the fields of obj without braces. ApiResponseGen's fields come first, and a separator
	 * is added only when it reports having written something, so the output never begins with a
	 * comma. "Decks" is always written, so the method always returns true, which tells a caller
	 * that any further field would need a comma first.
	 */
	public static boolean encodeValue(final Writer writer,
			final DeckResponse obj) throws IOException {
		boolean needComma = false;

		if (ApiResponseGen.encodeValue(writer, obj)) {
			needComma = true;
			JsonUtil.addSeparator(writer);
		}

		JsonUtil.putKey(writer, "Decks");
		DeckGen.encodeListNullToNull(writer, obj.getDecks());
		needComma = true;
		return needComma;
	}
}
