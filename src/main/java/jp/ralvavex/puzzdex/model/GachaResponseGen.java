/*
 * Reads and writes GachaResponse objects as JSON, either one object or an array of them. getList
 * drives get once per array element. get walks the object's keys and hands each to parseValue,
 * which fills Result from a CardInfoGen list and leaves other keys to ApiResponseGen. For output,
 * encodeList and encode decide how a null input is written, and encodeValue emits the
 * ApiResponseGen fields and then Result. A listener passed to the parse methods reaches both the
 * nested card parsing and each completed GachaResponse.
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
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class GachaResponseGen {

	public static List<GachaResponse> getList(String json) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}

	public static List<GachaResponse> getList(String json, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<GachaResponse> getList(InputStream stream) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(stream), null);
	}

	public static List<GachaResponse> getList(InputStream stream, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return getList(parser, listener);
	}

	public static List<GachaResponse> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	public static List<GachaResponse> getList(JsonPullParser parser, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		// Allocated before the null check, then dropped when the input is JSON null.
		List<GachaResponse> list = new ArrayList<GachaResponse>();

		State eventType = parser.getEventType();
		// A JSON null reports null to the listener and returns null rather than an empty list.
		if (eventType == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return list = null;
		} else if (eventType == State.START_ARRAY) {
			// Peeking keeps the element's opening event unread for get. A null element becomes a
			// null entry in the list.
			while (parser.lookAhead() != State.END_ARRAY) {
				GachaResponse tmp = get(parser, listener);
				list.add(tmp);
			}

			// Reads past the END_ARRAY that the loop only peeked at, leaving the parser just after
			// the array.
			parser.getEventType();
		} else if (eventType == State.START_HASH) {
			// A hash where an array was expected fails with a hint to call get instead.
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}
		return list;
	}

	public static GachaResponse get(String json) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	public static GachaResponse get(String json, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static GachaResponse get(InputStream stream) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(stream), null);
	}

	public static GachaResponse get(InputStream stream, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return get(parser, listener);
	}

	public static GachaResponse get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	public static GachaResponse get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {
		GachaResponse obj = new GachaResponse();

		State eventType = parser.getEventType();
		if (eventType == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return obj = null;
		} else if (eventType == State.START_HASH) {
			while (true) {
				// Every KEY must have its value fully consumed by parseValue or discardValue
				// before this reads again, otherwise the next event is not KEY or END_HASH and
				// this throws.
				eventType = parser.getEventType();
				if (eventType == State.END_HASH) {
					break;
				} else if (eventType == State.KEY) {
					String key = parser.getValueString();

					if (parseValue(parser, listener, key, obj) == false) {
						// An unclaimed key has its value skipped, so extra server fields do not
						// break parsing.
						parser.discardValue();
					}
				} else {
					throw new JsonFormatException("expect KEY. we got unexpected value. " + eventType);
				}
			}
			// The listener hears about this response only after its closing brace, so anything it
			// received from the nested Result parse comes first.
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

	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key,
			GachaResponse obj) throws IOException, JsonFormatException {
		boolean result = true;
		if ("Result".equals(key)) {
			// The value's first event is left for CardInfoGen.getList to read, so there is no
			// getEventType call before it. The same listener is passed down.
			obj.setResult(CardInfoGen.getList(parser, listener));
		} else {
			// Keys other than Result fall to ApiResponseGen, whose false tells get to discard the
			// value.
			result = ApiResponseGen.parseValue(parser, listener, key, obj);
		}
		return result;
	}

	public static void encodeList(OutputStream out, List<? extends GachaResponse> list) throws IOException {
		// The writer uses JsonPullParser.DEFAULT_CHARSET. The encode methods flush it but leave it
		// open, so the caller keeps the stream.
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends GachaResponse> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	public static void encodeListNullToBlank(Writer writer, List<? extends GachaResponse> list) throws IOException {
		if (list == null) {
			// A null list is written as [] here, and as null by encodeListNullToNull.
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	public static void encodeListNullToNull(Writer writer, List<? extends GachaResponse> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);
			int size = list.size();
			for (int i = 0; i < size; i++) {
				encodeNullToNull(writer, list.get(i));
				// Adds a separator after each element except the last. Two elements give one
				// separator, and zero elements give [].
				if (i + 1 < size) {
					JsonUtil.addSeparator(writer);
				}
			}
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	public static void encode(OutputStream out, GachaResponse obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, GachaResponse obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	public static void encodeNullToBlank(Writer writer, GachaResponse obj) throws IOException {
		if (obj == null) {
			// A null response is written as {} here, and as null by encodeNullToNull.
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	public static void encodeNullToNull(Writer writer, GachaResponse obj) throws IOException {
		if (obj == null) {
			// No flush on this branch. A surrounding array's final flush covers it.
			writer.write("null");
		} else {
			JsonUtil.startHash(writer);

			encodeValue(writer, obj);

			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	public static boolean encodeValue(Writer writer, GachaResponse obj) throws IOException {

		// A true result from ApiResponseGen means it wrote fields, so a separator must precede
		// Result.
		if (ApiResponseGen.encodeValue(writer, obj)) {
			JsonUtil.addSeparator(writer);
		}
		JsonUtil.putKey(writer, "Result");
		// Result is written by CardInfoGen, the same class parseValue reads it with.
		CardInfoGen.encodeListNullToNull(writer, obj.getResult());
		// true is returned on every path so that a caller wrapping these fields can decide on a
		// separator.
		return true;
	}

}
