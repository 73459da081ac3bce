package jp.brilavia.toarupuz.model;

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
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/**
 * 生成ソースです。
 */
public class ActiveAreaResponseGen {

	/**
	 * parse json array and get instance of List<ActiveAreaResponse>
	 * 
	 * @param json
	 * @return null is JSON_NULL
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<ActiveAreaResponse> getList(String json) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}

	/**
	 * parse json array and get instance of List<ActiveAreaResponse>
	 * 
	 * @param json
	 * @param listener
	 * @return null is JSON_NULL
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<ActiveAreaResponse> getList(String json, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	/**
	 * parse json array and get instance of List<ActiveAreaResponse>
	 * 
	 * @param stream
	 * @return null is JSON_NULL
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<ActiveAreaResponse> getList(InputStream stream) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(stream), null);
	}

	/**
	 * parse json array and get instance of List<ActiveAreaResponse>
	 * 
	 * @param stream
	 * @param listener
	 * @return null is JSON_NULL
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<ActiveAreaResponse> getList(InputStream stream, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return getList(parser, listener);
	}

	/**
	 * parse json array and get instance of List<ActiveAreaResponse>
	 * 
	 * @param parser
	 * @return null is JSON_NULL
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<ActiveAreaResponse> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * parse json array and get instance of List<ActiveAreaResponse>
	 * 
	 * @param parser
	 * @param listener
	 * @return null is JSON_NULL
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<ActiveAreaResponse> getList(JsonPullParser parser, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		List<ActiveAreaResponse> list = new ArrayList<ActiveAreaResponse>();
		JsonPullParser.State event = parser.getEventType();
		if (event == JsonPullParser.State.VALUE_NULL) {
			if (listener != null)
				listener.onAdd(null);
			list = null;
		} else if (event == JsonPullParser.State.START_ARRAY) {
			while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
				ActiveAreaResponse tmp = get(parser, listener);
				list.add(tmp);
			}
			event = parser.getEventType();
		} else if (event == JsonPullParser.State.START_HASH) {
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}
		return list;
	}

	/**
	 * parse json object and get instance of ActiveAreaResponse
	 * 
	 * @param json
	 * @return null is JSON_NULL
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static ActiveAreaResponse get(String json) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	/**
	 * parse json object and get instance of ActiveAreaResponse
	 * 
	 * @param json
	 * @param listener
	 * @return null is JSON_NULL
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static ActiveAreaResponse get(String json, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	/**
	 * parse json object and get instance of ActiveAreaResponse
	 * 
	 * @param stream
	 * @return null is JSON_NULL
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static ActiveAreaResponse get(InputStream stream) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(stream), null);
	}

	/**
	 * parse json object and get instance of ActiveAreaResponse
	 * 
	 * @param stream
	 * @param listener
	 * @return null is JSON_NULL
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static ActiveAreaResponse get(InputStream stream, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return get(parser, listener);
	}

	/**
	 * parse json object and get instance of ActiveAreaResponse
	 * 
	 * @param parser
	 * @return null is JSON_NULL
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static ActiveAreaResponse get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * parse json object and get instance of ActiveAreaResponse
	 * 
	 * @param parser
	 * @param listener
	 * @return null is JSON_NULL
	 * @throws IOException
	 * @throws IllegalStateException
	 * @throws JsonFormatException
	 */
	public static ActiveAreaResponse get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {
		ActiveAreaResponse obj = new ActiveAreaResponse();
		JsonPullParser.State event = parser.getEventType();
		if (event == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (event != JsonPullParser.State.START_HASH) {
			// hash以外が来てしまった場合、配列かそうでないかを判別してメッセージを記述しておく
			if (event == JsonPullParser.State.START_ARRAY) {
				throw new JsonFormatException("not started '{'! Do you want the json array?");
			}
			throw new JsonFormatException("not started '{'!");
		}
		while (true) {
			event = parser.getEventType();
			if (event == JsonPullParser.State.END_HASH) {
				// ここでhashの解析を終了
				break;
			} else if (event != JsonPullParser.State.KEY) {
				// keyが来るべきところでkeyが来なかった場合
				throw new JsonFormatException("expect KEY. we got unexpected value. " + event);
			}

			String key = parser.getValueString();
			boolean result = parseValue(parser, listener, key, obj);
			if (!result) {
				// パースしさえしなければnext()が呼ばれずに無限ループになる危険があるので

				parser.discardValue();
			}
		}
		if (listener != null)
			listener.onAdd(obj);
		return obj;
	}

	/**
	 * this method is called from ActiveAreaResponseGen.get(arg1, arg2). and public only.
	 * 
	 * @param parser
	 * @param listener
	 * @param key
	 * @param obj
	 * @return false => the key was not handled and its value is left unparsed.
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key,
			ActiveAreaResponse obj) throws IOException, JsonFormatException {
		boolean result = true;
		if ("AreaList".equals(key)) {
			obj.setAreaList(AreaMasterGen.getList(parser, listener));
		} else if (!ApiResponseGen.parseValue(parser, listener, key, obj)) {
			result = false;
		}
		return result;
	}

	/**
	 * write to OutputStream list json hash object. a null list is written as "[]".
	 * 
	 * @param out
	 * @param list
	 * @throws IOException
	 */
	public static void encodeList(OutputStream out, List<? extends ActiveAreaResponse> list) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	/**
	 * write to Writer list json hash object. a null list is written as "[]".
	 * 
	 * @param writer
	 * @param list
	 * @throws IOException
	 */
	public static void encodeList(Writer writer, List<? extends ActiveAreaResponse> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * write to Writer list json hash object. a null list is written as "[]".
	 * 
	 * @param writer
	 * @param list
	 * @throws IOException
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends ActiveAreaResponse> list)
			throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
			return;
		}
		encodeListNullToNull(writer, list);
	}

	/**
	 * write to Writer list json hash object. a null list is written as "null".
	 * 
	 * @param writer
	 * @param list
	 * @throws IOException
	 */
	public static void encodeListNullToNull(Writer writer, List<? extends ActiveAreaResponse> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
			return;
		}
		JsonUtil.startArray(writer);
		int len = list.size();
		for (int i = 0; i < len; i++) {
			ActiveAreaResponse obj = list.get(i);
			encodeNullToNull(writer, obj);
			if (i + 1 < len) {
				JsonUtil.addSeparator(writer);
			}
		}
		JsonUtil.endArray(writer);
		writer.flush();
	}

	/**
	 * write to OutputStream of ActiveAreaResponse json hash object. a null object is written as "{}".
	 * 
	 * @param out
	 * @param obj
	 * @throws IOException
	 */
	public static void encode(OutputStream out, ActiveAreaResponse obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	/**
	 * write to Writer of ActiveAreaResponse json hash object. a null object is written as "{}".
	 * 
	 * @param writer
	 * @param obj
	 * @throws IOException
	 */
	public static void encode(Writer writer, ActiveAreaResponse obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * write to Writer of ActiveAreaResponse json hash object. a null object is written as "{}".
	 * 
	 * @param writer
	 * @param obj
	 * @throws IOException
	 */
	public static void encodeNullToBlank(Writer writer, ActiveAreaResponse obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
			return;
		}
		encodeNullToNull(writer, obj);
	}

	/**
	 * write to Writer of ActiveAreaResponse json hash object. a null object is written as "null".
	 * 
	 * @param writer
	 * @param obj
	 * @throws IOException
	 */
	public static void encodeNullToNull(Writer writer, ActiveAreaResponse obj) throws IOException {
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
	 * make json object string without '{' and '}'. like A:B,C:D format. <br>
	 * This method is called from encodeNullToNull(Writer, ActiveAreaResponse). and public only.
	 * 
	 * @param writer
	 * @param obj
	 * @return true: values were written.
	 * @throws IOException
	 */
	public static boolean encodeValue(Writer writer, ActiveAreaResponse obj) throws IOException {
		boolean result = false;
		result = ApiResponseGen.encodeValue(writer, obj);
		if (result) {
			JsonUtil.addSeparator(writer);
		}

		result = true;
		JsonUtil.putKey(writer, "AreaList");
		AreaMasterGen.encodeListNullToNull(writer, obj.getAreaList());

		return result;
	}

}
