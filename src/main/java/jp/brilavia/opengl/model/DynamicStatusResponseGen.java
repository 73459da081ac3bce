/*
 * Converts between JSON text and DynamicStatusResponse objects, in both directions, using a pull
 * parser that hands out one event at a time. Reading goes from the string or stream overloads to
 * getList or get, then into parseValue for each key. parseValue handles StatusId and Status
 * itself, and passes any other key to ApiResponseGen. Status is a nested array read by
 * DynamicStatusGen on the same parser, so every reader must leave the parser just past the value
 * it consumed. Writing runs the same way in reverse: encodeList to encode to encodeValue, which
 * writes the base fields before this class's two keys.
 */
package jp.brilavia.opengl.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.List;

import jp.brilavia.core.ApiResponseGen;
import jp.brilavia.opengl.model.DynamicStatus.DynamicStatusResponse;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class DynamicStatusResponseGen {

	/**
	 * Each String or InputStream overload only builds a fresh parser and delegates, so all parsing
	 * rules live in the JsonPullParser versions.
	 */
	public static List<DynamicStatusResponse> getList(String jsonStr) throws IOException, JsonFormatException {
		return getList(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(jsonStr), null);
	}

	public static List<DynamicStatusResponse> getList(String jsonStr, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(jsonStr);
		return getList(parser, listener);
	}

	public static List<DynamicStatusResponse> getList(InputStream in) throws IOException, JsonFormatException {
		return getList(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(in), null);
	}

	public static List<DynamicStatusResponse> getList(InputStream in, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(in);
		return getList(parser, listener);
	}

	public static List<DynamicStatusResponse> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * The parser must sit before an array or a JSON null. The call consumes through the closing
	 * bracket and returns the items in document order.
	 */
	public static List<DynamicStatusResponse> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		List<DynamicStatusResponse> list = new java.util.ArrayList<DynamicStatusResponse>();

		net.vvakame.util.jsonpullparser.JsonPullParser.State event = parser.getEventType();

		// A JSON null yields a null list rather than an empty one. The listener still gets
		// onAdd(null) so it sees one notification for this value.
		if (event == JsonPullParser.State.VALUE_NULL) {
			list = null;
			if (listener != null) {
				listener.onAdd(null);
			}
			return list;
		} else if (event == JsonPullParser.State.START_ARRAY) {
			// まずJSON ARRAYが来るのを想定している

		} else if (event == JsonPullParser.State.START_HASH) {
			// A lone object is rejected here, even though get would accept it.
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}

		// lookAhead peeks without consuming, so get still receives the START_HASH event itself.
		// For "[]" the loop never runs and an empty list is returned.
		while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {

			DynamicStatusResponse tmp = get(parser, listener);
			list.add(tmp);
		}

		// ARRAYの終了イベントまでパースする
		event = parser.getEventType();

		// The getEventType call just above consumed END_ARRAY, leaving the parser past the array
		// for whatever the caller reads next.
		return list;
	}
	public static DynamicStatusResponse get(String jsonStr) throws IOException, JsonFormatException {
		return get(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(jsonStr), null);
	}

	public static DynamicStatusResponse get(String jsonStr, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(jsonStr);
		return get(parser, listener);
	}

	public static DynamicStatusResponse get(InputStream in) throws IOException, JsonFormatException {
		return get(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(in), null);
	}

	public static DynamicStatusResponse get(InputStream in, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(in);
		return get(parser, listener);
	}

	public static DynamicStatusResponse get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Reads one object whose opening brace has not yet been consumed, and stops after its closing
	 * brace.
	 */
	public static DynamicStatusResponse get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException { 

		// Built before the null check; on a JSON null it is dropped and null is returned.
		DynamicStatusResponse obj = new DynamicStatusResponse();

		net.vvakame.util.jsonpullparser.JsonPullParser.State event = parser.getEventType();

		if (event == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (event == JsonPullParser.State.START_HASH) {
			// まずJSON HASHが来るのを想定している

		} else if (event == JsonPullParser.State.START_ARRAY) {
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		// Every getEventType call consumes an event. The loop therefore ends having consumed
		// END_HASH, and any non-KEY event inside the object is a format error.
		for (event = parser.getEventType(); 
				event != net.vvakame.util.jsonpullparser.JsonPullParser.State.END_HASH; 
				event = parser.getEventType()) {

			if (event == JsonPullParser.State.KEY) {

				String keyStr = parser.getValueString();

				// A false result means no reader took the value. discardValue skips it, nested
				// parts included, so the next event is again a KEY or END_HASH.
				if (parseValue(parser, listener, keyStr, obj) == false) {
					// パース処理はここまでだが、JSONに読んでもいないところがあるかもよ？
					// だからパースをちゃんと終わらせなきゃならない
					parser.discardValue();
				}
			} else {
				// 来る前の様子を見れば、キーのはず、なんだけど
				// ん-、やっぱなんかおかしいなー
				throw new JsonFormatException("expect KEY. we got unexpected value. " + event);
			}
		}

		// Fires only after all keys are read, so any objects the listener gets while Status is
		// parsed reach it before this outer object.
		if (listener != null) {
			listener.onAdd(obj);
		}

		return obj;
	}


	/**
	 * Returns true when the key is this class's own or one that ApiResponseGen handles. On false
	 * the caller must still skip the value.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String keyStr, DynamicStatusResponse obj) throws IOException, JsonFormatException {

		boolean keyUnderstood = true;

		if ("StatusId".equals(keyStr)) {
			// Moves from the KEY event onto the value event so that getValueString reads the
			// value, not the key name.
			parser.getEventType();
			obj.setStatusId(parser.getValueString());
		} else if ("Status".equals(keyStr)) {
			// The whole parser and the same listener are passed on. The value must be an array or
			// null, else getList throws.
			obj.setStatus(DynamicStatusGen.getList(parser, listener));
		} else if (!ApiResponseGen.parseValue(parser, listener, keyStr, obj)) {

			keyUnderstood = false;
		}

		return keyUnderstood;
	}
	public static void encodeList(java.io.OutputStream out, List<? extends DynamicStatusResponse> list) throws java.io.IOException {

		java.io.Writer writer = new java.io.OutputStreamWriter(out, net.vvakame.util.jsonpullparser.JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}
	public static void encodeList(java.io.Writer out, List<? extends DynamicStatusResponse> list) throws java.io.IOException {
		encodeListNullToBlank(out, list);
	}
	/**
	 * A null list is written as "[]", unlike encodeListNullToNull, which writes "null".
	 */
	public static void encodeListNullToBlank(java.io.Writer out, List<? extends DynamicStatusResponse> list) throws java.io.IOException {

		if (list == null) {
			out.write("[]");
			out.flush();
		} else {
			encodeListNullToNull(out, list);
		}
	}
	public static void encodeListNullToNull(java.io.Writer out, List<? extends DynamicStatusResponse> list) throws java.io.IOException {

		if (list == null) {
			out.write("null");
			out.flush();
		} else {
			net.vvakame.util.jsonpullparser.util.JsonUtil.startArray(out);

			// Commas go between items only: with size 3, i reaches 1 and 2 before a comma is
			// added, and 3 after the last item, which gets none.
			int i = 0, size = list.size();
			for (DynamicStatusResponse tmp : list) {
				encodeNullToNull(out, tmp);

				i++;
				if (i < size) {
					// 最後の一個以外は','を付加する
					net.vvakame.util.jsonpullparser.util.JsonUtil.addSeparator(out);
				}
			}

			net.vvakame.util.jsonpullparser.util.JsonUtil.endArray(out);

			out.flush();
		}
	}
	public static void encode(java.io.OutputStream out, DynamicStatusResponse obj) throws java.io.IOException {

		java.io.Writer writer = new java.io.OutputStreamWriter(out, net.vvakame.util.jsonpullparser.JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}
	public static void encode(java.io.Writer out, DynamicStatusResponse obj) throws java.io.IOException {

		encodeNullToBlank(out, obj);
	}
	/**
	 * A null object becomes "{}" at top level. Inside lists, encodeNullToNull writes "null"
	 * instead.
	 */
	public static void encodeNullToBlank(java.io.Writer out, DynamicStatusResponse obj) throws java.io.IOException {

		if (obj == null) {
			out.write("{}");
			out.flush();
		} else {
			encodeNullToNull(out, obj);
		}
	}
	/**
	 * The null branch writes without flushing; the flush comes from the list encoder or is left to
	 * the caller.
	 */
	public static void encodeNullToNull(java.io.Writer out, DynamicStatusResponse obj) throws java.io.IOException {

		if (obj == null) {
			out.write("null");
		} else {
			net.vvakame.util.jsonpullparser.util.JsonUtil.startHash(out);

			encodeValue(out, obj);

			net.vvakame.util.jsonpullparser.util.JsonUtil.endHash(out);

			out.flush();
		}
	}

	/**
	 * Writes the key/value pairs without braces, so the caller must wrap them with startHash and
	 * endHash.
	 */
	public static boolean encodeValue(Writer out, DynamicStatusResponse obj) throws IOException {

		// A true result means base fields were written, so a comma is needed before StatusId. A
		// false result writes none.
		if (ApiResponseGen.encodeValue(out, obj)) {
			JsonUtil.addSeparator(out);
		}

		{

			JsonUtil.putKey(out, "StatusId");
			JsonUtil.put(out, obj.getStatusId());
			JsonUtil.addSeparator(out);

			JsonUtil.putKey(out, "Status");
			// A null Status list is written as JSON null, which getList reads back as null.
			DynamicStatusGen.encodeListNullToNull(out, obj.getStatus());
		}

		// Always true, since this class always writes two fields.
		return true;
	}
}
