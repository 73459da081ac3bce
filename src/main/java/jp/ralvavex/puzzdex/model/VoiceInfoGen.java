/*
 * Converts VoiceInfo beans, which hold a nested VoiceMaster and an enable flag, to and from JSON
 * using a streaming pull parser. For reading, the String and InputStream overloads feed getList,
 * which calls get per array element. get then calls parseValue, which hands the VoiceMaster value
 * to VoiceMasterGen and reads Enable itself. Writing mirrors this: encodeList and encode choose
 * how null is written, encodeNullToNull adds braces, and encodeValue writes both pairs, again
 * delegating the nested object to VoiceMasterGen. All methods are static, and only the parser's
 * position passes between them.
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

/**
 * json to java bean util.<br/>
 */
public class VoiceInfoGen {
	
	public static List<VoiceInfo> getList(String json) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}
	
	public static List<VoiceInfo> getList(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<VoiceInfo> getList(InputStream json) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}

	public static List<VoiceInfo> getList(InputStream json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<VoiceInfo> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * A JSON null returns null after reporting null to the listener, and any non-array start
	 * throws; an empty array gives an empty list, and null elements become null entries.
	 */
	public static List<VoiceInfo> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {

		List<VoiceInfo> list = new ArrayList<VoiceInfo>();
		{
			State event = parser.getEventType();
			if (event == State.VALUE_NULL) {
				if (listener != null) {
					listener.onAdd(null);
				}
				return null;
			} else if (event != State.START_ARRAY) {
				if (event == State.START_HASH) {
					throw new JsonFormatException("not started '['!, Do you want the json hash?");
				} else {
					throw new JsonFormatException("not started '['!");
				}
			} else {// なにもしない(配列にはJSONのキーなどはないので
			}
		}

		// lookAhead peeks without consuming, so get still sees each element's opening event.
		while (parser.lookAhead() != State.END_ARRAY) {
			VoiceInfo tmp = get(parser, listener);
			list.add(tmp);
		}
		// END_ARRAYの分を1回進めておく
		parser.getEventType();

		return list;
	}
	
	public static VoiceInfo get(String json) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}
	
	public static VoiceInfo get(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static VoiceInfo get(InputStream json) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	public static VoiceInfo get(InputStream json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static VoiceInfo get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Reads one object. Keys other than VoiceMaster and Enable are skipped, and missing keys leave
	 * the constructor's values, so a missing Enable reads as false and a missing VoiceMaster as
	 * null.
	 */
	public static VoiceInfo get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {

		VoiceInfo obj = new VoiceInfo();
		{
			JsonPullParser.State event = parser.getEventType();
			if (event == JsonPullParser.State.VALUE_NULL) {
				if (listener != null) {
					listener.onAdd(null);
				}
				return null;
			} else if (event != JsonPullParser.State.START_HASH) {
				if (event == JsonPullParser.State.START_ARRAY) {
					throw new JsonFormatException("not started '{'! Do you want the json array?");
				} else {
					throw new JsonFormatException("not started '{'!");
				}
			} else {// なにもしない(初っ端なのでまだキーなどがきていない
			}
		}

		while (true) {
			JsonPullParser.State state = parser.getEventType();
			if (state == JsonPullParser.State.END_HASH) {
				break;
			} else if (state != JsonPullParser.State.KEY) {
				throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
			}

			String key = parser.getValueString();
			// parseValue leaves an unknown key's value unread, so it is discarded here to bring
			// the parser back to the next key or END_HASH.
			if (parseValue(parser, listener, key, obj) == false) {
				parser.discardValue();
				continue;
			}
		}

		// Any notification VoiceMasterGen.get makes with this listener for the nested object
		// happens inside the loop above, so it comes before this one.
		if (listener != null) {
			listener.onAdd(obj);
		}

		return obj;
	}
	
	/**
	 * Key names are case-sensitive and capitalised, matching what encodeValue writes.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, VoiceInfo obj)
			throws IOException, JsonFormatException {

		boolean result = true;

		if ("VoiceMaster".equals(key)) {
			// Unlike the Enable branch, no getEventType call comes first. The value's opening
			// event is left unread for VoiceMasterGen.get, so a JSON null here is also passed to
			// it.
			VoiceMaster tmp = VoiceMasterGen.get(parser, listener);
			obj.setVoiceMaster(tmp);
		} else if ("Enable".equals(key)) {
			parser.getEventType();
			obj.setEnable(parser.getValueBoolean());
		} else {
			// なにもしない！
			result = false;
		}

		return result;
	}
	
	/**
	 * Wraps the stream in a writer using the parser's default charset; the writer is flushed
	 * further down but never closed, leaving the stream open.
	 */
	public static void encodeList(OutputStream out, List<? extends VoiceInfo> list) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends VoiceInfo> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * A null list becomes [] here, while encodeListNullToNull writes null.
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends VoiceInfo> list) throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}
	
	public static void encodeListNullToNull(Writer writer, List<? extends VoiceInfo> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);

			int size = list.size();
			// Each element goes through encodeNullToNull, so a null entry is written as null, with
			// separators only between elements.
			for (int i = 0; i < size; i++) {
				VoiceInfo val = list.get(i);
				VoiceInfoGen.encodeNullToNull(writer, val);
				if (i + 1 < size) {
					JsonUtil.addSeparator(writer);
				}
			}

			JsonUtil.endArray(writer);

			writer.flush();
		}
	}
	
	public static void encode(OutputStream out, VoiceInfo obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, VoiceInfo obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}
	
	/**
	 * A null bean is written as {}, which get reads back as a VoiceInfo with a null VoiceMaster
	 * and Enable false.
	 */
	public static void encodeNullToBlank(Writer writer, VoiceInfo obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}
	
	public static void encodeNullToNull(Writer writer, VoiceInfo obj) throws IOException {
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
	 * The nested object is written with VoiceMasterGen.encodeNullToNull, so a null VoiceMaster
	 * becomes a JSON null value, which parseValue passes back to VoiceMasterGen.get. Always
	 * returns true.
	 */
	public static boolean encodeValue(Writer writer, VoiceInfo obj) throws IOException {

		JsonUtil.putKey(writer, "VoiceMaster");
		VoiceMasterGen.encodeNullToNull(writer,obj.getVoiceMaster());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Enable");
		// Enable is the final pair and takes no trailing separator; a property added after it must
		// first add one.
		JsonUtil.put(writer, obj.isEnable());

		return true;
	}

}
