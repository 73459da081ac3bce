/*
 * Converts between JSON text and TickerInfo objects using a pull parser, in both directions.
 * Decoding enters through the String, InputStream or parser overloads, which all funnel into
 * getList or get on a parser. getList walks an array and calls get for each element, and get walks
 * the object's keys, handing each to parseValue and discarding the values of keys it does not
 * know. Encoding runs the other way: the list writers call encodeNullToNull for each element,
 * which wraps encodeValue's five fixed fields in braces. An optional listener is told of each
 * decoded object, or of null when the JSON value is null.
 */
package jp.brilavia.toarupuz.model;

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

public class TickerInfoGen {

	public static List<TickerInfo> getList(String json) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}

	public static List<TickerInfo> getList(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<TickerInfo> getList(InputStream in) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(in), null);
	}

	public static List<TickerInfo> getList(InputStream in, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, listener);
	}

	public static List<TickerInfo> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * The parser's first event is read here via getEventType. A JSON null yields null rather than
	 * an empty list, and an object or any other value is rejected with a format error.
	 */
	public static List<TickerInfo> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		List<TickerInfo> result = new ArrayList<TickerInfo>();

		State state = parser.getEventType();
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (state == State.START_ARRAY) {
		} else if (state == State.START_HASH) {
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}

		// lookAhead peeks without consuming, so the element's opening brace is still there for get
		// to read. An empty array '[]' breaks at once and returns an empty list, and null elements
		// come back from get as null and are added as such.
		while (true) {
			if (parser.lookAhead() == State.END_ARRAY) {
				break;
			}
			TickerInfo tmp = get(parser, listener);
			result.add(tmp);
		}

		// This read consumes the closing bracket that the loop only peeked at, leaving the parser
		// past the array for the caller.
		state = parser.getEventType();

		return result;
	}

	public static TickerInfo get(String json) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	public static TickerInfo get(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static TickerInfo get(InputStream in) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(in), null);
	}

	public static TickerInfo get(InputStream in, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, listener);
	}

	public static TickerInfo get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Unlike getList, this also tells the listener of each completed object, after all of its keys
	 * have been applied.
	 */
	public static TickerInfo get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException,
			JsonFormatException {
		TickerInfo result = new TickerInfo();

		State state = parser.getEventType();
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (state == State.START_HASH) {
		} else if (state == State.START_ARRAY) {
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		// Each pass reads the next event, which must be a key or the closing brace. After
		// parseValue or discardValue has consumed the value, the next pass lands on the following
		// key.
		while (true) {
			state = parser.getEventType();
			if (state == State.END_HASH) {
				break;
			}
			if (state != State.KEY) {
				throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
			}

			String key = parser.getValueString();
			if (parseValue(parser, listener, key, result)) {
				continue;
			}
			// Values of unmatched keys are consumed here so that unrecognised fields are ignored
			// instead of stopping the decode.
			parser.discardValue();
		}

		if (listener != null) {
			listener.onAdd(result);
		}
		return result;
	}

	/**
	 * Matches key names exactly, case included, so 'starttime' would not match. It returns false
	 * for an unmatched key so the caller can discard that value. In each branch the getEventType
	 * call moves the parser from the key onto its value before the value is read.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, TickerInfo result) throws IOException,
			JsonFormatException {
		if ("ticker_master_id".equals(key)) {
			State state = parser.getEventType();
			// The long is narrowed to int, so an id beyond the int range loses its high bits.
			result.setTickerMasterId((int) parser.getValueLong());
		} else if ("page_path".equals(key)) {
			State state = parser.getEventType();
			result.setPagePath(parser.getValueString());
		} else if ("body".equals(key)) {
			State state = parser.getEventType();
			result.setBody(parser.getValueString());
		} else if ("StartTime".equals(key)) {
			State state = parser.getEventType();
			result.setStarttime(parser.getValueLong());
		} else if ("EndTime".equals(key)) {
			State state = parser.getEventType();
			result.setEndtime(parser.getValueLong());
		} else {
			return false;
		}
		return true;
	}

	/**
	 * The writer wraps the stream in the parser's default charset. The flush done by the encoders
	 * pushes the bytes through, but the stream is left open.
	 */
	public static void encodeList(OutputStream out, List<? extends TickerInfo> obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, obj);
	}

	public static void encodeList(Writer writer, List<? extends TickerInfo> obj) throws IOException {
		encodeListNullToBlank(writer, obj);
	}

	/**
	 * NullToBlank writes an empty array for a null list, while NullToNull writes the JSON literal
	 * null. The non-null case is the same in both.
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends TickerInfo> obj) throws IOException {
		if (obj == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, obj);
		}
	}

	public static void encodeListNullToNull(Writer writer, List<? extends TickerInfo> obj) throws IOException {
		if (obj == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);
			int i = 0;
			int count = obj.size();
			// A separator follows every element but the last: with three elements, one goes after
			// index 0 and one after index 1. Null elements are written as null.
			for (TickerInfo am : obj) {
				encodeNullToNull(writer, am);
				if ((i + 1) < count) {
					JsonUtil.addSeparator(writer);
				}
				i++;
			}
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	public static void encode(OutputStream out, TickerInfo obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, TickerInfo obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * This uses the same split as the list variants: a null object becomes '{}' here and 'null' in
	 * encodeNullToNull.
	 */
	public static void encodeNullToBlank(Writer writer, TickerInfo obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	public static void encodeNullToNull(Writer writer, TickerInfo obj) throws IOException {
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
	 * Writes the five fields in a fixed order with no surrounding braces, using the same key names
	 * that parseValue reads, so encode output decodes back. The result is always true.
	 */
	public static boolean encodeValue(Writer writer, TickerInfo obj) throws IOException {
		JsonUtil.putKey(writer, "ticker_master_id");
		JsonUtil.put(writer, obj.getTickerMasterId());

		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "page_path");
		JsonUtil.put(writer, obj.getPagePath());

		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "body");
		JsonUtil.put(writer, obj.getBody());

		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "StartTime");
		JsonUtil.put(writer, obj.getStarttime());

		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "EndTime");
		JsonUtil.put(writer, obj.getEndtime());

		return true;
	}
}
