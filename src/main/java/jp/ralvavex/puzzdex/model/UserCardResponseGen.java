/*
 * Converts between JSON and UserCardResponse objects in both directions with a pull parser. The
 * String, InputStream and parser overloads of getList and get all lead to the versions that take a
 * parser. get walks an object's keys and hands each one to parseValue, which fills the Cards list
 * through CardInfoGen and passes every other key to ApiResponseGen, so the shared response fields
 * are read as well. Encoding runs the other way: the encode and encodeList entry points decide how
 * null is written, encodeNullToNull wraps the fields in braces, and encodeValue writes the base
 * fields and then Cards.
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

public class UserCardResponseGen {

	public static List<UserCardResponse> getList(String json) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}

	public static List<UserCardResponse> getList(String json, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<UserCardResponse> getList(InputStream stream) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(stream), null);
	}

	public static List<UserCardResponse> getList(InputStream stream, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return getList(parser, listener);
	}

	public static List<UserCardResponse> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * Expects the parser to sit just before an array or a JSON null. Each element is built by get,
	 * so the listener is told about each element object rather than about the list itself.
	 */
	public static List<UserCardResponse> getList(JsonPullParser parser, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		List<UserCardResponse> list = new ArrayList<UserCardResponse>();

		JsonPullParser.State eventType = parser.getEventType();
		// A JSON null gives a null result, not an empty list, and the listener still gets an onAdd
		// call with null.
		if (eventType == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (eventType != JsonPullParser.State.START_ARRAY) {
			// An opening brace is rejected with a message that points the caller to the
			// single-object reader.
			if (eventType == JsonPullParser.State.START_HASH) {
				throw new JsonFormatException("not started '['!" + ", Do you want the json hash?");
			} else {
				throw new JsonFormatException("not started '['!");
			}
		}

		// lookAhead peeks without consuming, so each pass leaves the element's opening token for
		// get to read; for an empty array "[]" the loop ends at once and an empty list is
		// returned.
		for (; parser.lookAhead() != JsonPullParser.State.END_ARRAY;) {
			UserCardResponse tmp = get(parser, listener);
			list.add(tmp);
		}

		// Consumes the closing bracket so the parser stops just past the array, which lets an
		// enclosing object's key loop read its next key.
		eventType = parser.getEventType();

		return list;
	}
	
	public static UserCardResponse get(String json) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}
	
	public static UserCardResponse get(String json, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	} 

	public static UserCardResponse get(InputStream stream) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(stream), null);
	}

	public static UserCardResponse get(InputStream stream, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return get(parser, listener);
	}

	public static UserCardResponse get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Reads one object: each loop pass fetches a KEY token and then lets parseValue consume that
	 * key's value; END_HASH ends the loop.
	 */
	public static UserCardResponse get(JsonPullParser parser, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {
		String key = null;
		UserCardResponse obj = new UserCardResponse();

		JsonPullParser.State eventType = parser.getEventType();
		if (eventType == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (eventType != JsonPullParser.State.START_HASH) {
			if (eventType == JsonPullParser.State.START_ARRAY) {
				throw new JsonFormatException("not started '{'!" + " Do you want the json array?");
			} else {
				throw new JsonFormatException("not started '{'!");
			}
		}

		for (;;) {
			eventType = parser.getEventType();
			if (eventType == JsonPullParser.State.END_HASH) {
				break;
			} else if (eventType != JsonPullParser.State.KEY) {
				throw new JsonFormatException("expect KEY." + " we got unexpected value. " + eventType);
			}

			key = parser.getValueString();

			boolean result = parseValue(parser, listener, key, obj);
			if (result) {
				continue;
			}

			// parseValue returned false, so the key's value is still unread; discardValue skips
			// it, nested content included, so the next getEventType lands on a key or the closing
			// brace.
			parser.discardValue();
		}

		// The listener fires only after every field of this object has been read.
		if (listener != null) {
			listener.onAdd(obj);
		}
		return obj;
	}

	/**
	 * Returns true when the value for key was consumed. Cards is tried first; any other key goes
	 * to ApiResponseGen, and false from there means nothing read the value, so get must discard
	 * it.
	 */
	public static boolean parseValue(JsonPullParser parser, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener, String key, UserCardResponse obj) throws IOException, JsonFormatException {
		if ("Cards".equals(key)) {
			obj.setCards(jp.ralvavex.puzzdex.model.CardInfoGen.getList(parser, listener));
		} else if (jp.brilavia.core.ApiResponseGen.parseValue(parser, listener, key, obj)) {
			// handled by the base response fields
		} else {
			return false;
		}
		return true;
	}

	public static void encodeList(OutputStream out, List<? extends UserCardResponse> list) throws IOException {
		// The OutputStreamWriter is flushed by the encoders but never closed, so the caller keeps
		// control of the stream.
		Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends UserCardResponse> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * A null list is written as "[]"; any other list, empty ones included, goes through
	 * encodeListNullToNull.
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends UserCardResponse> list) throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	public static void encodeListNullToNull(Writer writer, List<? extends UserCardResponse> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);
			int size = list.size();
			int count = 1;
			for (UserCardResponse item : list) {
				encodeNullToNull(writer, item);
				// count starts at 1, so a comma follows every item except the last: with three
				// items, separators come after items 1 and 2 only.
				if (count < size) {
					JsonUtil.addSeparator(writer);
				}
				count++;
			}
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	public static void encode(OutputStream out, UserCardResponse obj) throws IOException {
		Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, UserCardResponse obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * The entry-point encoders write a null object as "{}" instead of the literal null.
	 */
	public static void encodeNullToBlank(Writer writer, UserCardResponse obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	public static void encodeNullToNull(Writer writer, UserCardResponse obj) throws IOException {
		// This branch returns without flushing, so the "null" text stays in the writer until a
		// later flush.
		if (obj == null) {
			writer.write("null");
			return;
		}

		JsonUtil.startHash(writer);

		encodeValue(writer, obj);

		JsonUtil.endHash(writer);
		writer.flush();
	}

	public static boolean encodeValue(Writer writer, UserCardResponse obj) throws IOException {
		boolean addSeparator = false;

		// The base encoder writes the shared response fields; when it returns true a comma is
		// added so that Cards does not run into them.
		if (jp.brilavia.core.ApiResponseGen.encodeValue(writer, obj)) {
			JsonUtil.addSeparator(writer);
		}
		JsonUtil.putKey(writer, "Cards");
		jp.ralvavex.puzzdex.model.CardInfoGen.encodeListNullToNull(writer, obj.getCards());
		// Cards is always written, even as null, so the result is always true, which tells an
		// enclosing encoder that fields come before whatever it adds next.
		addSeparator = true;

		return addSeparator;
	}

}
