/*
 * Reads and writes UserStageInfo as a flat JSON object of seven integer fields. Parsing starts
 * from a string, stream or parser and ends in get(parser, listener), which checks for an opening
 * brace and loops over keys. parseValue matches each snake_case key to a setter and returns false
 * for anything else, so that value is skipped. getList repeats get across a JSON array. Encoding
 * goes through encode or encodeList, which choose how null is written, down to encodeValue, which
 * always writes all seven keys in a fixed order.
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

public class UserStageInfoGen {
	// # utility method

	/** JSONデータをパースする
	 */
	public static List<UserStageInfo> getList(String jsonData) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(jsonData), null);
	}

	/** JSONデータをパースする
	 */
	public static List<UserStageInfo> getList(String jsonData, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(jsonData);
		return getList(parser, listener);
	}

	/** JSONデータをパースする
	 */
	public static List<UserStageInfo> getList(InputStream is) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(is), null);
	}

	/** JSONデータをパースする
	 */
	public static List<UserStageInfo> getList(InputStream is, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(is);
		return getList(parser, listener);
	}

	/** JSONデータをパースする
	 */
	public static List<UserStageInfo> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/** JSONデータをパースする
	 */
	public static List<UserStageInfo> getList(JsonPullParser parser, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		// On JSON null the listener is told about null, and null is returned in place of the new
		// list.
		List<UserStageInfo> list = new ArrayList<UserStageInfo>();

		State eventType = parser.getEventType();
		if (eventType == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			list = null;
		} else {
			if (eventType != State.START_ARRAY) {
				if (eventType == State.START_HASH) {
					throw new JsonFormatException("not started '['!, Do you want the json hash?");
				}
				throw new JsonFormatException("not started '['!");
			}

			// lookAhead only peeks, leaving each element's opening token for get to consume. An
			// empty array skips the loop and returns an empty list.
			while (parser.lookAhead() != State.END_ARRAY) {
				UserStageInfo tmp = get(parser, listener);
				list.add(tmp);

			}

			// Consumes the closing bracket so the parser ends just after the array.
			eventType = parser.getEventType();// pop END_ARRAY
		}

		return list;
	}

	/** JSONデータをパースする
	 */
	public static UserStageInfo get(String jsonData) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(jsonData), null);
	}

	/** JSONデータをパースする
	 */
	public static UserStageInfo get(String jsonData, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(jsonData);
		return get(parser, listener);
	}

	/** JSONデータをパースする
	 */
	public static UserStageInfo get(InputStream is) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(is), null);
	}

	/** JSONデータをパースする
	 */
	public static UserStageInfo get(InputStream is, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(is);
		return get(parser, listener);
	}

	/** JSONデータをパースする
	 */
	public static UserStageInfo get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/** JSONデータをパースする
	 */
	public static UserStageInfo get(JsonPullParser parser, OnJsonObjectAddListener listener)
			throws IOException, IllegalStateException, JsonFormatException {
		UserStageInfo obj = new UserStageInfo();

		// A JSON null yields a null result and a null notification. Any token other than an
		// opening brace is rejected, with a hint when an array was found instead.
		State eventType = parser.getEventType();
		if (eventType == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			obj = null;
		} else {
			if (eventType != State.START_HASH) {
				if (eventType == State.START_ARRAY) {
					throw new JsonFormatException("not started '{'! Do you want the json array?");
				}
				throw new JsonFormatException("not started '{'!");
			}

			// Each pass must start on a KEY, and parseValue consumes the matching value. A false
			// return means the key is unknown, so discardValue skips its value. Duplicate keys
			// simply overwrite the earlier value through the setter.
			for (eventType = parser.getEventType(); eventType != State.END_HASH; eventType = parser
					.getEventType()) {

				if (eventType != State.KEY) {
					throw new JsonFormatException("expect KEY. we got unexpected value. " + eventType);
				}
				String key = parser.getValueString();
				if (parseValue(parser, listener, key, obj) == false) {
					parser.discardValue();
				}
			}

			// The listener is called once per finished object, after every field it contains is
			// set.
			if (listener != null) {
				listener.onAdd(obj);
			}
		}

		return obj;
	}

	// # parse

	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key,
			UserStageInfo obj) throws IOException, JsonFormatException {
		// Each branch first calls getEventType to move from the key onto the value token, then
		// reads that value as a long.
		if ("user_id".equals(key)) {
			parser.getEventType();
			// The cast to int keeps the low 32 bits, so 4294967297 would be stored as 1.
			obj.setUserId((int) parser.getValueLong());
		} else if ("stage_master_id".equals(key)) {
			parser.getEventType();
			obj.setStageMasterId((int) parser.getValueLong());
		} else if ("clear_count".equals(key)) {
			parser.getEventType();
			obj.setClearCount((int) parser.getValueLong());
		} else if ("max_point".equals(key)) {
			parser.getEventType();
			obj.setMaxPoint((int) parser.getValueLong());
		} else if ("max_star".equals(key)) {
			parser.getEventType();
			obj.setMaxStar((int) parser.getValueLong());
		} else if ("min_time".equals(key)) {
			parser.getEventType();
			obj.setMinTime((int) parser.getValueLong());
		} else if ("min_step".equals(key)) {
			parser.getEventType();
			obj.setMinStep((int) parser.getValueLong());
		} else {
			// Unknown keys return false without touching the parser, leaving the value for get to
			// discard.
			return false;
		}
		return true;
	}

	// # generate

	/** JSONデータを生成する
	 */
	public static void encodeList(OutputStream os, List<? extends UserStageInfo> list) throws IOException {
		// The writer uses the parser's default charset. The encoders flush it but never close it,
		// so the stream stays open for the caller.
		OutputStreamWriter writer = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	/** JSONデータを生成する
	 */
	public static void encodeList(Writer writer, List<? extends UserStageInfo> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/** JSONデータを生成する
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends UserStageInfo> list)
			throws IOException {
		// Null becomes an empty array here, whereas encodeListNullToNull writes null.
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	/** JSONデータを生成する
	 */
	public static void encodeListNullToNull(Writer writer, List<? extends UserStageInfo> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);

			int size = list.size();
			// Commas go only between elements, because i + 1 < size is false for the last one, so
			// three records give [a,b,c]. Null entries are written as null.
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

	/** JSONデータを生成する
	 */
	public static void encode(OutputStream os, UserStageInfo obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	/** JSONデータを生成する
	 */
	public static void encode(Writer writer, UserStageInfo obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/** JSONデータを生成する
	 */
	public static void encodeNullToBlank(Writer writer, UserStageInfo obj) throws IOException {
		// Null becomes an empty object {} here, whereas encodeNullToNull writes null instead.
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/** JSONデータを生成する
	 */
	public static void encodeNullToNull(Writer writer, UserStageInfo obj) throws IOException {
		if (obj == null) {
			writer.write("null");
		} else {
			JsonUtil.startHash(writer);
			encodeValue(writer, obj);
			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	/** JSONデータを生成する
	 */
	public static boolean encodeValue(Writer writer, UserStageInfo obj) throws IOException {
		// All seven fields are always written, zeros included, so an empty record still encodes
		// every key. A separator follows each pair except the last.
		JsonUtil.putKey(writer, "user_id");
		JsonUtil.put(writer, obj.getUserId());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "stage_master_id");
		JsonUtil.put(writer, obj.getStageMasterId());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "clear_count");
		JsonUtil.put(writer, obj.getClearCount());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "max_point");
		JsonUtil.put(writer, obj.getMaxPoint());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "max_star");
		JsonUtil.put(writer, obj.getMaxStar());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "min_time");
		JsonUtil.put(writer, obj.getMinTime());
		JsonUtil.addSeparator(writer);

		// min_step is written last, so no separator follows it. Adding a field after it means
		// writing a separator here first.
		JsonUtil.putKey(writer, "min_step");
		JsonUtil.put(writer, obj.getMinStep());

		return true;
	}
}
