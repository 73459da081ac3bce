/*
 * Reads and writes CardExpUp objects as JSON with the jsonpullparser library. Every getList and
 * get overload builds a parser from a string or stream and passes it to the parser-based version.
 * getList reads an array by calling get once per element. get walks one object's keys, hands each
 * to parseValue, and discards any value that parseValue does not claim. The encode side mirrors
 * this: OutputStream and Writer overloads call the NullToBlank variants, which call the NullToNull
 * variants, which wrap encodeValue's key/value pairs in braces.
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

public class CardExpUpGen {

	public static List<CardExpUp> getList(String json) throws IOException,
			JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}

	public static List<CardExpUp> getList(String json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<CardExpUp> getList(InputStream in) throws IOException,
			JsonFormatException {
		return getList(JsonPullParser.newParser(in), null);
	}

	public static List<CardExpUp> getList(InputStream in,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, listener);
	}

	public static List<CardExpUp> getList(JsonPullParser parser)
			throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	public static List<CardExpUp> getList(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		List<CardExpUp> list = new ArrayList<CardExpUp>();
		JsonPullParser.State event = parser.getEventType();
		// A JSON null gives null rather than an empty list, and the listener still receives a null
		// notification.
		if (event == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		}

		// Anything other than '[' is rejected; a '{' gets a hint that the single-object get was
		// probably meant.
		if (event != JsonPullParser.State.START_ARRAY) {
			if (event == JsonPullParser.State.START_HASH) {
				throw new JsonFormatException(
						"not started '['!, Do you want the json hash?");
			}
			throw new JsonFormatException("not started '['!");
		}

		// lookAhead peeks without consuming, so the element's own '{' or null is left for get to
		// read. An empty array [] returns an empty list.
		while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
			CardExpUp tmp = get(parser, listener);
			list.add(tmp);
		}
		parser.getEventType(); // this is END_ARRAY

		return list;
	}

	public static CardExpUp get(String json) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	public static CardExpUp get(String json, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static CardExpUp get(InputStream in) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(in), null);
	}

	public static CardExpUp get(InputStream in,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, listener);
	}

	public static CardExpUp get(JsonPullParser parser) throws IOException,
			JsonFormatException {
		return get(parser, null);
	}

	public static CardExpUp get(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {
		CardExpUp obj = new CardExpUp();
		JsonPullParser.State event = parser.getEventType();
		// Same null handling as getList: the listener is told null and the caller gets null.
		if (event == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		}
		if (event != JsonPullParser.State.START_HASH) {
			if (event == JsonPullParser.State.START_ARRAY) {
				throw new JsonFormatException(
						"not started '{'! Do you want the json array?");
			}
			throw new JsonFormatException("not started '{'!");
		}

		// Each pass consumes one KEY event and then its value, so the loop stops exactly on the
		// object's closing brace. A value found where a key belongs throws.
		while ((event = parser.getEventType()) != JsonPullParser.State.END_HASH) {
			if (event != JsonPullParser.State.KEY) {
				throw new JsonFormatException(
						"expect KEY. we got unexpected value. " + event);
			}
			String key = parser.getValueString();
			// When parseValue knows the key it has already consumed the value; otherwise
			// discardValue skips it, including a nested array or object, so unknown keys are
			// tolerated.
			if (parseValue(parser, listener, key, obj)) {
				continue;
			}

			parser.discardValue();
		}
		// Fires only after every key has been read, so the listener sees a fully populated object.
		if (listener != null) {
			listener.onAdd(obj);
		}
		return obj;
	}

	public static boolean parseValue(JsonPullParser parser,
			OnJsonObjectAddListener listener, String key, CardExpUp obj)
			throws IOException, JsonFormatException {
		// The getEventType call moves the parser onto the value before it is read.
		// MaterialCardMasterId is read as a long and narrowed to int, so numbers outside int range
		// wrap. rate is read as a double and narrowed to float. Any other key returns false so
		// that get discards its value.
		if ("MaterialCardMasterId".equals(key)) {
			parser.getEventType();
			obj.setMaterialCardMasterId((int) parser.getValueLong());
		} else if ("rate".equals(key)) {
			parser.getEventType();
			obj.setRate((float) parser.getValueDouble());
		} else {
			return false;
		}
		return true;
	}

	public static void encodeList(OutputStream out, List<? extends CardExpUp> list)
			throws IOException {
		// The writer uses the parser's default charset and is not closed here, so the stream stays
		// open for the caller.
		OutputStreamWriter writer = new OutputStreamWriter(out,
				JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends CardExpUp> list)
			throws IOException {
		encodeListNullToBlank(writer, list);
	}

	public static void encodeListNullToBlank(Writer writer,
			List<? extends CardExpUp> list) throws IOException {
		// A null list becomes the empty array [], whereas encodeListNullToNull writes the literal
		// null.
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	public static void encodeListNullToNull(Writer writer,
			List<? extends CardExpUp> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);
			int size = list.size();
			// Separators go only between elements: for three items they follow indexes 0 and 1,
			// giving [a,b,c]. Null elements are written as null.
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

	public static void encode(OutputStream out, CardExpUp obj)
			throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out,
				JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, CardExpUp obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	public static void encodeNullToBlank(Writer writer, CardExpUp obj)
			throws IOException {
		// A null object becomes {} here, whereas encodeNullToNull writes null.
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	public static void encodeNullToNull(Writer writer, CardExpUp obj)
			throws IOException {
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
	 * Writes only the two key/value pairs, with a separator between them; the caller supplies the
	 * braces. Always returns true.
	 */
	public static boolean encodeValue(Writer writer, CardExpUp obj)
			throws IOException {
		JsonUtil.putKey(writer, "MaterialCardMasterId");
		JsonUtil.put(writer, obj.getMaterialCardMasterId());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "rate");
		JsonUtil.put(writer, obj.getRate());
		return true;
	}
}
