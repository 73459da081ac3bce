/*
 * Reads and writes InformationInfo records as JSON through the pull parser. Each string or stream
 * overload creates a JsonPullParser and defers to the parser-based getList or get. getList loops
 * over array elements calling get, and get loops over an object's keys calling parseValue,
 * discarding any value it does not map. Writing goes through encodeList or encode, which choose
 * how null is rendered, after which encodeNullToNull wraps encodeValue in braces. There is no
 * nested object, so every field is a flat string or number.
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

public class InformationInfoGen {
	public static List<InformationInfo> getList(String json) throws IOException,
			JsonFormatException {
		return InformationInfoGen.getList(JsonPullParser.newParser(json), null);
	}

	public static List<InformationInfo> getList(String json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<InformationInfo> getList(InputStream json) throws IOException,
			JsonFormatException {
		return InformationInfoGen.getList(JsonPullParser.newParser(json), null);
	}

	public static List<InformationInfo> getList(InputStream json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<InformationInfo> getList(JsonPullParser parser)
			throws IOException, JsonFormatException {
		return InformationInfoGen.getList(parser, null);
	}

	/**
	 * The parser must be positioned before an array. A JSON null returns null and passes null to
	 * the listener, while an object or any other token throws JsonFormatException. Elements are
	 * read until lookAhead reports END_ARRAY, so [] yields an empty list and null elements become
	 * null entries.
	 */
	public static List<InformationInfo> getList(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		List<InformationInfo> list = new ArrayList<InformationInfo>();
		JsonPullParser.State state;

		{
			state = parser.getEventType();
			if (state == State.VALUE_NULL) {
				// listにnullを入れ, onAddを呼ぶ
				if (listener != null) {
					listener.onAdd(null);
				}
				list = null;
				return list;
			} else if (state != State.START_ARRAY) {
				if (state == State.START_HASH) {
					throw new JsonFormatException(
							"not started '['!, Do you want the json hash?");
				}
				throw new JsonFormatException("not started '['!");
			}
		}

		// lookAhead only peeks, leaving get to consume each element's opening token.
		while (parser.lookAhead() != State.END_ARRAY) {
			InformationInfo tmp = get(parser, listener);
			list.add(tmp);
		}
		// Consumes the closing bracket so the parser ends just after the array.
		state = parser.getEventType();
		return list;
	}

	public static InformationInfo get(String json) throws IOException,
			JsonFormatException {
		return InformationInfoGen.get(JsonPullParser.newParser(json), null);
	}

	public static InformationInfo get(String json, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static InformationInfo get(InputStream json) throws IOException,
			JsonFormatException {
		return InformationInfoGen.get(JsonPullParser.newParser(json), null);
	}

	public static InformationInfo get(InputStream json, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static InformationInfo get(JsonPullParser parser) throws IOException,
			JsonFormatException {
		return InformationInfoGen.get(parser, null);
	}

	/**
	 * Builds one InformationInfo from a JSON object. A JSON null gives null and calls the listener
	 * with null; an array or any other token throws. Each key is passed to parseValue until
	 * END_HASH, and unrecognised keys have their values skipped.
	 */
	public static InformationInfo get(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {
		InformationInfo obj = new InformationInfo();
		JsonPullParser.State state;

		{
			state = parser.getEventType();
			if (state == State.VALUE_NULL) {
				// objにnullを入れ, onAddを呼ぶ
				if (listener != null) {
					listener.onAdd(null);
				}
				return null;
			} else if (state != State.START_HASH) {
				if (state == State.START_ARRAY) {
					throw new JsonFormatException(
							"not started '{'! Do you want the json array?");
				}
				throw new JsonFormatException("not started '{'!");
			}
		}

		while (true) {
			state = parser.getEventType();
			if (state == State.END_HASH) {
				break;
			} else if (state != State.KEY) {
				throw new JsonFormatException(
						"expect KEY. we got unexpected value. " + state);
			}

			String key = parser.getValueString();
			// parseValue has to read the full value whenever it returns true, or the next loop
			// pass would see a value instead of a KEY and throw.
			if (!parseValue(parser, listener, key, obj)) {
				parser.discardValue();
			}
		}

		// The listener is called only once all fields are set. With no nested objects here, each
		// call carries an InformationInfo or a null.
		if (listener != null) {
			listener.onAdd(obj);
		}
		return obj;
	}

	/**
	 * Matches keys exactly, case included, against seven names; anything else returns false. The
	 * key "InformationMasterId" fills setInformationId, while "InfomationId" fills
	 * setInfomationId. The two id values arrive as long and are cast to int, so 4294967298 is
	 * stored as 2.
	 */
	public static boolean parseValue(JsonPullParser parser,
			OnJsonObjectAddListener listener, String key, InformationInfo obj)
			throws IOException, JsonFormatException {
		if ("InfomationId".equals(key)) {
			parser.getEventType(); // FETCH VALUE
			obj.setInfomationId((int) parser.getValueLong());
		} else if ("Subject".equals(key)) {
			parser.getEventType(); // FETCH VALUE
			obj.setSubject(parser.getValueString());
		} else if ("Body".equals(key)) {
			parser.getEventType(); // FETCH VALUE
			obj.setBody(parser.getValueString());
		} else if ("DispTime".equals(key)) {
			parser.getEventType(); // FETCH VALUE
			obj.setDispTime(parser.getValueString());
		} else if ("Action".equals(key)) {
			parser.getEventType(); // FETCH VALUE
			obj.setAction(parser.getValueString());
		} else if ("InformationMasterId".equals(key)) {
			parser.getEventType(); // FETCH VALUE
			obj.setInformationId((int) parser.getValueLong());
		} else if ("picture".equals(key)) {
			parser.getEventType(); // FETCH VALUE
			obj.setPicture(parser.getValueString());
		} else {
			return false;
		}
		return true;
	}

	public static void encodeList(OutputStream os, List<? extends InformationInfo> list)
			throws IOException {
		// Encodes with the parser's default charset; the writer is flushed but not closed, leaving
		// the stream usable.
		OutputStreamWriter writer = new OutputStreamWriter(os,
				JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends InformationInfo> list)
			throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * Writes [] for a null list. Otherwise it defers to encodeListNullToNull, which would print
	 * null for a null list.
	 */
	public static void encodeListNullToBlank(Writer writer,
			List<? extends InformationInfo> list) throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
			return;
		}

		encodeListNullToNull(writer, list);
	}

	/**
	 * Elements are encoded one by one through encodeNullToNull, so null items print as null.
	 * Separators go only between items, so two items get one comma.
	 */
	public static void encodeListNullToNull(Writer writer,
			List<? extends InformationInfo> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
			return;
		}

		JsonUtil.startArray(writer);
		int len = list.size();
		for (int i = 0; i < len; i++) {
			encodeNullToNull(writer, list.get(i));
			if (i + 1 < len) {
				JsonUtil.addSeparator(writer);
			}
		}
		JsonUtil.endArray(writer);
		writer.flush();
	}

	public static void encode(OutputStream os, InformationInfo obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(os,
				JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, InformationInfo obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * A null record becomes {} rather than null; non-null records are written in full.
	 */
	public static void encodeNullToBlank(Writer writer, InformationInfo obj)
			throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
			return;
		}

		encodeNullToNull(writer, obj);
	}

	/**
	 * No flush on the null branch; in a list, the final flush in encodeListNullToNull covers it.
	 */
	public static void encodeNullToNull(Writer writer, InformationInfo obj)
			throws IOException {
		if (obj == null) {
			writer.write("null");
			return;
		}

		JsonUtil.startHash(writer);
		encodeValue(writer, obj);
		JsonUtil.endHash(writer);
		writer.flush();
	}

	/**
	 * Writes the seven fields in a fixed order under the keys parseValue reads back, with
	 * getInformationId emitted under "InformationMasterId". Every field but picture is followed by
	 * a separator, so a new last field needs one added after picture. Always returns true.
	 */
	public static boolean encodeValue(Writer writer, InformationInfo obj)
			throws IOException {
		{ // InfomationId
			JsonUtil.putKey(writer, "InfomationId");
			JsonUtil.put(writer, obj.getInfomationId());
			JsonUtil.addSeparator(writer);
		}
		{ // Subject
			JsonUtil.putKey(writer, "Subject");
			JsonUtil.put(writer, obj.getSubject());
			JsonUtil.addSeparator(writer);
		}
		{ // Body
			JsonUtil.putKey(writer, "Body");
			JsonUtil.put(writer, obj.getBody());
			JsonUtil.addSeparator(writer);
		}
		{ // DispTime
			JsonUtil.putKey(writer, "DispTime");
			JsonUtil.put(writer, obj.getDispTime());
			JsonUtil.addSeparator(writer);
		}
		{ // Action
			JsonUtil.putKey(writer, "Action");
			JsonUtil.put(writer, obj.getAction());
			JsonUtil.addSeparator(writer);
		}
		{ // InformationMasterId
			JsonUtil.putKey(writer, "InformationMasterId");
			JsonUtil.put(writer, obj.getInformationId());
			JsonUtil.addSeparator(writer);
		}
		{ // picture
			JsonUtil.putKey(writer, "picture");
			JsonUtil.put(writer, obj.getPicture());
		}
		return true;
	}
}
