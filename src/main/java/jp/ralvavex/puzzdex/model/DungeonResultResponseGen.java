/*
 * Reads and writes DungeonResultResponse objects as JSON with a pull parser. String and stream
 * overloads create a parser and delegate to get or getList on that parser. get loops over an
 * object's keys, and parseValue maps Result to a string, Prize to a QuestPrizeInfo, Received to a
 * list through ReceivedGen and Progress through ProgressGen, passing any other key to
 * ApiResponseGen. Encoding writes ApiResponseGen's fields first and then these four keys in a
 * fixed order. The optional listener is passed on to the nested readers and is told of each object
 * here once that object is fully read.
 */
package jp.ralvavex.puzzdex.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import jp.ralvavex.puzzdex.model.QuestPrizeInfo.DungeonResultResponse;
import jp.brilavia.core.ApiResponseGen;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class DungeonResultResponseGen {
	public static List<DungeonResultResponse> getList(String jsonStr)
			throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(jsonStr), null);
	}

	public static List<DungeonResultResponse> getList(String jsonStr,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser p = JsonPullParser.newParser(jsonStr);
		return getList(p, listener);
	}

	public static List<DungeonResultResponse> getList(InputStream jsonStream)
			throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(jsonStream), null);
	}

	public static List<DungeonResultResponse> getList(InputStream jsonStream,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser p = JsonPullParser.newParser(jsonStream);
		return getList(p, listener);
	}

	public static List<DungeonResultResponse> getList(JsonPullParser p)
			throws IOException, JsonFormatException {
		return getList(p, null);
	}

	/**
	 * Accepts only an array start or a JSON null. Null gives a null result after notifying the
	 * listener, a hash start throws with a hint that an object was found, and any other event
	 * throws as well.
	 */
	public static List<DungeonResultResponse> getList(JsonPullParser p,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		List<DungeonResultResponse> list = new ArrayList<DungeonResultResponse>();

		State state = p.getEventType();

		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (state != State.START_ARRAY) {
			if (state == State.START_HASH) {
				throw new JsonFormatException(
						"not started '['!, Do you want the json hash?");
			}
			throw new JsonFormatException("not started '['!");
		}

		// Peeks at the next event without consuming it, so get still sees each element's '{' or
		// null. An empty "[]" skips the loop and yields an empty list.
		while (p.lookAhead() != State.END_ARRAY) {
			DungeonResultResponse tmp = get(p, listener);

			list.add(tmp);
		}
		// Consumes the ']' left by the peek, leaving the parser just after the array.
		p.getEventType();

		return list;
	}

	public static DungeonResultResponse get(String jsonStr) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(jsonStr), null);
	}

	public static DungeonResultResponse get(String jsonStr,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser p = JsonPullParser.newParser(jsonStr);
		return get(p, listener);
	}

	public static DungeonResultResponse get(InputStream jsonStream)
			throws IOException, JsonFormatException {

		return get(JsonPullParser.newParser(jsonStream), null);
	}

	public static DungeonResultResponse get(InputStream jsonStream,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		JsonPullParser p = JsonPullParser.newParser(jsonStream);
		return get(p, listener);
	}

	public static DungeonResultResponse get(JsonPullParser p) throws IOException,
			JsonFormatException {

		return get(p, null);
	}

	/**
	 * Reads one object from the current parser position. The result is null when the JSON value is
	 * null; otherwise every key up to '}' is consumed, so a caller reading a surrounding array or
	 * object can continue straight after it.
	 */
	public static DungeonResultResponse get(JsonPullParser p,
			OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {

		// The instance exists before the null check; on a JSON null it is dropped and null is
		// returned instead.
		DungeonResultResponse obj = new DungeonResultResponse();

		State state = p.getEventType();

		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (state == State.START_HASH) {
		} else if (state == State.START_ARRAY) {
			throw new JsonFormatException(
					"not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		while (true) {
			state = p.getEventType();
			if (state == State.END_HASH) {
				break;
			}

			if (state != State.KEY) {
				throw new JsonFormatException("expect KEY. we got unexpected value. "
						+ state);
			}

			String key = p.getValueString();

			// Unknown keys are skipped by discarding their whole value, nested objects or arrays
			// included, so the key loop stays aligned.
			if (!parseValue(p, listener, key, obj)) {
				p.discardValue();
			}
		}

		if (listener != null) {
			listener.onAdd(obj);
		}

		return obj;
	}

	/**
	 * Matches keys exactly and case-sensitively, so "result" would fall through to ApiResponseGen
	 * and be discarded if it too does not claim it.
	 */
	public static boolean parseValue(JsonPullParser p,
			OnJsonObjectAddListener listener,
			String key,
			DungeonResultResponse obj)
					throws IOException,
					JsonFormatException {

		boolean used = false;

		if ("Result".equals(key)) {
			// getValueString reads the current event, so the parser must first be moved from the
			// key to its value.
			p.getEventType();
			obj.setResult(p.getValueString());

			used = true;
		}
		else if ("Prize".equals(key)) {
			QuestPrizeInfo tmp = QuestPrizeInfoGen.get(p, listener);
			obj.setPrize(tmp);

			used = true;
		}
		else if ("Received".equals(key)) {
			// The whole Received array is consumed by ReceivedGen.getList, and its result is
			// stored as returned.
			obj.setReceived(ReceivedGen.getList(p, listener));

			used = true;
		}
		else if ("Progress".equals(key)) {
			Progress tmp = ProgressGen.get(p, listener);
			obj.setProgress(tmp);

			used = true;
		}
		else if(ApiResponseGen.parseValue(p, listener, key, obj)) {
			used = true;
		}
		return used;
	}

	public static void encodeList(OutputStream out, List<? extends DungeonResultResponse> list)
			throws IOException {
		OutputStreamWriter jsonWriter = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);

		encodeListNullToBlank(jsonWriter, list);
	}

	public static void encodeList(Writer out, List<? extends DungeonResultResponse> list)
			throws IOException {
		
		encodeListNullToBlank(out, list);
	}

	/**
	 * A null list becomes "[]" here, whereas encodeListNullToNull writes "null".
	 */
	public static void encodeListNullToBlank(Writer out,
			List<? extends DungeonResultResponse> list)
					throws IOException {

		if (list == null) {
			out.write("[]");
			out.flush();
		} else {
			encodeListNullToNull(out, list);
		}
	}

	public static void encodeListNullToNull(Writer out,
			List<? extends DungeonResultResponse> list)
					throws IOException {

		if (list == null) {
			out.write("null");
			out.flush();
			return;
		}

		JsonUtil.startArray(out);

		int size = list.size();

		// Writes a comma after every element except the last: for 2 elements, i = 0 adds one
		// because 1 < 2, and i = 1 adds none.
		for (int i = 0; i < size; i++) {

			DungeonResultResponseGen.encodeNullToNull(out, list.get(i));

			if (i + 1 < size) {
				JsonUtil.addSeparator(out);
			}
		}

		JsonUtil.endArray(out);
		out.flush();
	}

	public static void encode(OutputStream out, DungeonResultResponse obj)
			throws IOException {
		OutputStreamWriter jsonWriter = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);

		encodeNullToBlank(jsonWriter, obj);
	}

	public static void encode(Writer out, DungeonResultResponse obj)
			throws IOException {
		encodeNullToBlank(out, obj);
	}

	public static void encodeNullToBlank(Writer out, DungeonResultResponse obj)
			throws IOException {

		if (obj == null) {
			out.write("{}");
			out.flush();
			return;
		}

		encodeNullToNull(out, obj);
	}

	/**
	 * A null object becomes "null" and returns without flushing; a non-null object is wrapped in
	 * braces and flushed.
	 */
	public static void encodeNullToNull(Writer out, DungeonResultResponse obj)
			throws IOException {

		if (obj == null) {
			out.write("null");
			return;
		}

		JsonUtil.startHash(out);

		encodeValue(out, obj);

		JsonUtil.endHash(out);
		out.flush();
	}

	public static boolean encodeValue(Writer out, DungeonResultResponse obj)
			throws IOException {

		// The separator depends on ApiResponseGen's return value, so no comma appears when it
		// wrote no fields.
		if (ApiResponseGen.encodeValue(out, obj)) {
			JsonUtil.addSeparator(out);
		}

		// The fixed key order, with nothing from ApiResponseGen, is
		// {"Result":...,"Prize":...,"Received":...,"Progress":...}.
		JsonUtil.putKey(out, "Result");
		JsonUtil.put(out, obj.getResult());

		JsonUtil.addSeparator(out);
		JsonUtil.putKey(out, "Prize");
		QuestPrizeInfoGen.encodeNullToNull(out, obj.getPrize());

		JsonUtil.addSeparator(out);
		JsonUtil.putKey(out, "Received");
		// Received is written through ReceivedGen's NullToNull list form.
		ReceivedGen.encodeListNullToNull(out, obj.getReceived());

		JsonUtil.addSeparator(out);
		JsonUtil.putKey(out, "Progress");
		ProgressGen.encodeNullToNull(out, obj.getProgress());

		// Returns true because the four keys are always written, so a caller embedding these
		// fields knows to add a separator before more output.
		return true;
	}
}
