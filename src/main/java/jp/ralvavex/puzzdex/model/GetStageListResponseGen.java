/*
 * Converts GetStageListResponse objects to and from JSON, using a JsonPullParser for reading and
 * JsonUtil for writing. Every getList and get overload builds or takes a parser and ends in the
 * parser-based get. That get walks one JSON object key by key and hands each key to parseValue,
 * which reads "stages" itself and offers every other key to ApiResponseGen. Writing runs the other
 * way: encode and encodeList wrap the output in a writer and decide how a null top-level value is
 * written. Then encodeNullToNull adds the braces, and encodeValue writes the base fields followed
 * by "stages". A parser must sit just before the value to read, because each reader pulls the
 * opening event itself.
 */
package jp.ralvavex.puzzdex.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import jp.ralvavex.puzzdex.model.StageMaster.GetStageListResponse;
import jp.brilavia.core.ApiResponseGen;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/**
 * for {@link jp.ralvavex.puzzdex.model.StageMaster.GetStageListResponse}
 * 
 * @see jp.ralvavex.puzzdex.model.StageMaster.GetStageListResponse
 */
public class GetStageListResponseGen {

	/**
	 * Starts a fresh parser with no listener. A string holding "[]" gives an empty list, while
	 * "null" gives null.
	 */
	public static List<GetStageListResponse> getList(String value) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(value), null);
	}

	public static List<GetStageListResponse> getList(String value, OnJsonObjectAddListener onAddListener)
		throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(value);
		return getList(parser, onAddListener);
	}

	public static List<GetStageListResponse> getList(InputStream in) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(in), null);
	}

	public static List<GetStageListResponse> getList(InputStream in, OnJsonObjectAddListener onAddListener)
		throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, onAddListener);
	}

	public static List<GetStageListResponse> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * Reads one JSON array of objects from the parser's current position. The listener, when
	 * given, receives each object that a nested get completes. If the array itself is JSON null,
	 * the listener receives null once.
	 */
	public static List<GetStageListResponse> getList(JsonPullParser parser, OnJsonObjectAddListener onAddListener)
		throws IOException, JsonFormatException {
		List<GetStageListResponse> ret = new ArrayList<GetStageListResponse>();
		JsonPullParser.State e = parser.getEventType();
		// JSON null replaces the empty list with null, so callers must tell a null result apart
		// from an empty array.
		if (e == JsonPullParser.State.VALUE_NULL) {
			if (onAddListener != null) {
				onAddListener.onAdd(null);
			}
			ret = null;
		} else if (e == JsonPullParser.State.START_ARRAY) {
			// lookAhead peeks without consuming, so the loop stops while END_ARRAY is still
			// pending. Each get call consumes one whole element, closing brace included, so for
			// [{...},{...}] the loop runs twice.
			while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
				GetStageListResponse tmp = get(parser, onAddListener);
				ret.add(tmp);
			}
			// Consumes the END_ARRAY that lookAhead only peeked at, leaving the parser after the
			// closing bracket for whatever encloses this array.
			parser.getEventType();
		} else if (e == JsonPullParser.State.START_HASH) {
			// A hash where an array was expected gets its own message, pointing the caller toward
			// get instead of getList.
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}
		return ret;
	}

	public static GetStageListResponse get(String value) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(value), null);
	}

	public static GetStageListResponse get(String value, OnJsonObjectAddListener onAddListener)
		throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(value);
		return get(parser, onAddListener);
	}

	public static GetStageListResponse get(InputStream in) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(in), null);
	}

	public static GetStageListResponse get(InputStream in, OnJsonObjectAddListener onAddListener)
		throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, onAddListener);
	}

	public static GetStageListResponse get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Reads one JSON object into a new GetStageListResponse, or returns null for JSON null. The
	 * listener hears of the finished object only after its closing brace. Any objects reported
	 * while reading "stages" therefore reach the listener before the response that holds them.
	 */
	public static GetStageListResponse get(JsonPullParser parser, OnJsonObjectAddListener onAddListener)
		throws IOException, IllegalStateException, JsonFormatException {
		GetStageListResponse obj = new GetStageListResponse();
		JsonPullParser.State e = parser.getEventType();
		if (e == JsonPullParser.State.VALUE_NULL) {
			if (onAddListener != null) {
				onAddListener.onAdd(null);
			}
			return null;
		} else if (e == JsonPullParser.State.START_HASH) {
		} else if (e == JsonPullParser.State.START_ARRAY) {
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		// Each pass consumes one KEY event and then exactly one value, through parseValue or
		// discardValue, so the next getEventType lands on a key or on END_HASH.
		while (true) {
			e = parser.getEventType();
			if (e == JsonPullParser.State.END_HASH) {
				break;
			} else if (e == JsonPullParser.State.KEY) {
				// 続き
			} else {
				throw new JsonFormatException("expect KEY. we got unexpected value. " + e);
			}
			// Key matching in parseValue is exact and case sensitive, so "Stages" is not treated
			// as "stages".
			String key = parser.getValueString();

			// When neither this class nor ApiResponseGen claims the key, its whole value is
			// skipped, nested arrays and objects included, which keeps the parser aligned.
			if (parseValue(parser, onAddListener, key, obj) == false) {
				parser.discardValue();
			}
		}
		if (onAddListener != null) {
			onAddListener.onAdd(obj);
		}
		return obj;
	}

	/**
	 * Returns true when the value for key was consumed. "stages" is read as a list through
	 * StageMasterGen with the same listener. Any other key goes to ApiResponseGen, whose answer is
	 * passed back unchanged so get knows whether to discard the value.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener onAddListener, String key,
		GetStageListResponse obj) throws IOException, JsonFormatException {
		boolean isUsed = true;
		if ("stages".equals(key)) {
			obj.setStages(StageMasterGen.getList(parser, onAddListener));
		} else {
			isUsed = ApiResponseGen.parseValue(parser, onAddListener, key, obj);
		}
		return isUsed;
	}

	/**
	 * Wraps the stream in a writer with the parser's default charset. The writer is flushed but
	 * not closed, so the stream stays open for the caller.
	 */
	public static void encodeList(OutputStream out, List<? extends GetStageListResponse> list) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends GetStageListResponse> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * At top level a null list is written as "[]" rather than "null".
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends GetStageListResponse> list)
		throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	/**
	 * Writes a null list as "null". Otherwise it brackets every element, null elements included,
	 * each written by encodeNullToNull.
	 */
	public static void encodeListNullToNull(Writer writer, List<? extends GetStageListResponse> list)
		throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);
			int len = list.size();
			for (int i = 0; i < len; i++) {
				GetStageListResponse obj = list.get(i);
				encodeNullToNull(writer, obj);
				// A separator goes only between elements: with three elements it follows indexes 0
				// and 1, so no trailing comma appears. An empty list gives "[]".
				if (i + 1 < len) {
					JsonUtil.addSeparator(writer);
				}
			}
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	public static void encode(OutputStream out, GetStageListResponse obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, GetStageListResponse obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * At top level a null object is written as "{}" rather than "null".
	 */
	public static void encodeNullToBlank(Writer writer, GetStageListResponse obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * For null this writes "null" without flushing; the enclosing list encoder flushes once its
	 * array closes.
	 */
	public static void encodeNullToNull(Writer writer, GetStageListResponse obj) throws IOException {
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
	 * Writes the fields without braces. ApiResponseGen writes its fields first, and a true result
	 * from it adds a separator before "stages". A null stage list comes out as "stages":null. The
	 * method always returns true, marking that at least one field was written.
	 */
	public static boolean encodeValue(Writer writer, GetStageListResponse obj) throws IOException {
		boolean looped = false;

		if (ApiResponseGen.encodeValue(writer, obj)) {
			JsonUtil.addSeparator(writer);
		}
		JsonUtil.putKey(writer, "stages");
		StageMasterGen.encodeListNullToNull(writer, obj.getStages());
		looped = true;
		return looped;
	}
}
