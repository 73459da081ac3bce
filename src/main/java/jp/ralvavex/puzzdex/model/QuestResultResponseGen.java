/*
 * Reads and writes the quest result response type nested in QuestPrizeInfo as JSON, following the
 * same pattern as QuestPrizeInfoGen. getList reads an array by calling get for each element, and
 * get walks one object's keys through parseValue. parseValue handles "Result" and "Prize" itself
 * and passes any other key to ApiResponseGen, so the common response fields land on the same
 * object. encodeValue writes in the same layered way: the ApiResponseGen fields first, then this
 * type's two keys, with the prize delegated to QuestPrizeInfoGen.
 */
package jp.ralvavex.puzzdex.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import jp.brilavia.core.ApiResponseGen;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class QuestResultResponseGen {
	/**
	 * Every String and InputStream overload creates its own parser and forwards to the
	 * parser-taking method with the given listener, or with null.
	 */
	public static List<QuestPrizeInfo.QuestResultResponse> getList(String json) throws IOException, JsonFormatException {
		return getList(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json), null);
	}

	public static List<QuestPrizeInfo.QuestResultResponse> getList(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<QuestPrizeInfo.QuestResultResponse> getList(InputStream stream) throws IOException, JsonFormatException {
		return getList(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(stream), null);
	}

	public static List<QuestPrizeInfo.QuestResultResponse> getList(InputStream stream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(stream);
		return getList(parser, listener);
	}

	public static List<QuestPrizeInfo.QuestResultResponse> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * The parser must sit just before an array or a JSON null. Null yields a null list and one
	 * onAdd(null) call. An array yields one entry per element, and a null element is kept as a
	 * null entry because get returns null for it.
	 */
	public static List<QuestPrizeInfo.QuestResultResponse> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		java.util.List<QuestPrizeInfo.QuestResultResponse> list = new java.util.ArrayList<QuestPrizeInfo.QuestResultResponse>();

		State eventType = parser.getEventType();

		if (eventType == net.vvakame.util.jsonpullparser.JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			list = null;
		} else if (eventType == net.vvakame.util.jsonpullparser.JsonPullParser.State.START_ARRAY) {
			// lookAhead leaves the element's first token unconsumed so get can check whether it
			// opens an object.
			while (parser.lookAhead() != net.vvakame.util.jsonpullparser.JsonPullParser.State.END_ARRAY) {
				QuestPrizeInfo.QuestResultResponse tmp = QuestResultResponseGen.get(parser, listener);
				list.add(tmp);
			}

			// Consuming END_ARRAY here leaves the parser positioned after the array for whatever
			// reads next.
			eventType = parser.getEventType();	// skip to next token from END_ARRAY
		} else if (eventType == net.vvakame.util.jsonpullparser.JsonPullParser.State.START_HASH) {
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}

		return list;
	}

	public static QuestPrizeInfo.QuestResultResponse get(String json) throws IOException, JsonFormatException {
		return get(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json), null);
	}

	public static QuestPrizeInfo.QuestResultResponse get(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static QuestPrizeInfo.QuestResultResponse get(InputStream stream) throws IOException, JsonFormatException {
		return get(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(stream), null);
	}

	public static QuestPrizeInfo.QuestResultResponse get(InputStream stream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(stream);
		return get(parser, listener);
	}

	public static QuestPrizeInfo.QuestResultResponse get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * A JSON null returns null and notifies the listener; an array or any other non-object start
	 * throws JsonFormatException. Keys are then consumed until END_HASH, and any key nobody
	 * recognises is skipped.
	 */
	public static QuestPrizeInfo.QuestResultResponse get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {
		QuestPrizeInfo.QuestResultResponse obj = new QuestPrizeInfo.QuestResultResponse();

		State eventType = parser.getEventType();

		if (eventType == State.START_HASH) {

		} else if(eventType == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (eventType == State.START_ARRAY) {
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		while(true) {
			eventType = parser.getEventType();
			if(eventType == State.END_HASH) {
				break;
			} else if(eventType == State.KEY) {
				String key = parser.getValueString();

				// A false result means neither this type nor ApiResponseGen claimed the key, so
				// the value is discarded to keep the parser on a key boundary.
				if (parseValue(parser, listener, key, obj)) {
				} else {
					// パースされなかったやつは読み捨てる
					parser.discardValue();
				}
			} else {
				throw new JsonFormatException("expect KEY. we got unexpected value. " + eventType);
			}
		}

		// Because QuestPrizeInfoGen.get reports the prize when it finishes, the listener receives
		// the prize before this enclosing response.
		if (listener != null) {
			listener.onAdd(obj);
		}

		return obj;
	}

	/**
	 * Keys specific to this type are checked first; only when neither matches is ApiResponseGen
	 * tried. A key shared by both would therefore be read here, and ApiResponseGen would never see
	 * it.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, QuestPrizeInfo.QuestResultResponse obj) throws IOException, JsonFormatException {
		if ("Result".equals(key)) {
			// getEventType steps onto the string token, and getValueString then reads it.
			parser.getEventType();	// skip value token
			obj.setResult(parser.getValueString());
		} else if ("Prize".equals(key)) {
			// The prize object is read in full by QuestPrizeInfoGen on the same parser, and a JSON
			// null gives a null prize.
			QuestPrizeInfo tmp = QuestPrizeInfoGen.get(parser, listener);
			obj.setPrize(tmp);
		} else if (ApiResponseGen.parseValue(parser, listener, key, obj)) {
		} else {
			return false;
		}

		return true;
	}

	/** encoding */

	public static void encodeList(OutputStream out, List<? extends QuestPrizeInfo.QuestResultResponse> list) throws IOException {
		// The wrapper writer uses the parser's default charset; it is flushed by the calls below
		// but never closed.
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends QuestPrizeInfo.QuestResultResponse> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * A null list becomes "[]" here, while encodeListNullToNull would write null.
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends QuestPrizeInfo.QuestResultResponse> list) throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	public static void encodeListNullToNull(Writer writer, List<? extends QuestPrizeInfo.QuestResultResponse> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);

			int size = list.size();
			for (int i = 0; i < size; i++) {
				// Elements use the null-to-null form, so a null entry in the list is written as
				// null rather than as "{}".
				QuestResultResponseGen.encodeNullToNull(writer, list.get(i));
				if (i+1 < size) {
					JsonUtil.addSeparator(writer);
				}
			}

			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	public static void encode(OutputStream out, QuestPrizeInfo.QuestResultResponse obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, QuestPrizeInfo.QuestResultResponse obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * Top-level callers reach this method through encode; a null response still produces a valid
	 * empty JSON object.
	 */
	public static void encodeNullToBlank(Writer writer, QuestPrizeInfo.QuestResultResponse obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	public static void encodeNullToNull(Writer writer, QuestPrizeInfo.QuestResultResponse obj) throws IOException {
		if (obj == null) {
			writer.write("null");
		} else {
			JsonUtil.startHash(writer);

			QuestResultResponseGen.encodeValue(writer, obj);

			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	/**
	 * The ApiResponseGen fields come first, and a separator is added only if that call reports
	 * writing something, so the object never begins with a stray comma.
	 */
	public static boolean encodeValue(Writer writer, QuestPrizeInfo.QuestResultResponse obj) throws IOException {
		if (ApiResponseGen.encodeValue(writer, obj)) {
			JsonUtil.addSeparator(writer);
		}

		JsonUtil.putKey(writer, "Result");
		JsonUtil.put(writer, obj.getResult());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "Prize");
		// A null prize is written as null, which get reads back as a null prize.
		QuestPrizeInfoGen.encodeNullToNull(writer, obj.getPrize());
		return true;
	}
}
