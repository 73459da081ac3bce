/*
 * Reads and writes EnterToQuestResponse as JSON: overloads funnel into get(parser, listener) and
 * getList, and the encoders funnel into encodeNullToNull around encodeValue. Its own keys are User
 * and QuestInfo, each parsed or written by delegating to UserGen and QuestInfoGen with the same
 * parser, writer and listener. Every other key is offered to ApiResponseGen, so the inherited
 * response fields are read and written by the base helper. The capitalised key names match the
 * model's field names, which are not decamelized.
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
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class EnterToQuestResponseGen {

	/**
	 * JSON文字列からリストを生成します
	 */
	public static List<EnterToQuestResponse> getList(String json) throws IOException, JsonFormatException {
		// These overloads only create a parser and default the listener to null.
		return getList(JsonPullParser.newParser(json), null);
	}

	/**
	 * JSON文字列からリストを生成します
	 */
	public static List<EnterToQuestResponse> getList(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	/**
	 * InputStreamからリストを生成します
	 */
	public static List<EnterToQuestResponse> getList(InputStream stream) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(stream), null);
	}

	/**
	 * InputStreamからリストを生成します
	 */
	public static List<EnterToQuestResponse> getList(InputStream stream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return getList(parser, listener);
	}

	/**
	 * リストを生成します
	 */
	public static List<EnterToQuestResponse> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * リストを生成します
	 */
	public static List<EnterToQuestResponse> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		// Returns null for a JSON null and an empty list for [], and keeps null array elements as
		// null entries.
		List<EnterToQuestResponse> list = new ArrayList<EnterToQuestResponse>();
		JsonPullParser.State eventType = parser.getEventType();
		if (eventType == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			list = null;
		} else if (eventType == JsonPullParser.State.START_ARRAY) {
			// lookAhead peeks at the next event without consuming it, so get can read the
			// element's opening event itself.
			while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
				EnterToQuestResponse tmp = get(parser, listener);
				list.add(tmp);
			}
			// Pop the array event marker
			parser.getEventType();
		} else if (eventType == JsonPullParser.State.START_HASH) {
			// A top-level object gets its own message, pointing the caller to get instead of
			// getList.
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}

		return list;
	}

	/**
	 * EnterToQuestResponseを生成します
	 */
	public static EnterToQuestResponse get(String json) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	/**
	 * EnterToQuestResponseを生成します
	 */
	public static EnterToQuestResponse get(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	/**
	 * EnterToQuestResponseを生成します
	 */
	public static EnterToQuestResponse get(InputStream stream) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(stream), null);
	}

	/**
	 * EnterToQuestResponseを生成します
	 */
	public static EnterToQuestResponse get(InputStream stream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return get(parser, listener);
	}

	/**
	 * EnterToQuestResponseを生成します
	 */
	public static EnterToQuestResponse get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * EnterToQuestResponseを生成します
	 */
	public static EnterToQuestResponse get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {
		// Allocated before the null check and dropped when the value is JSON null.
		EnterToQuestResponse obj = new EnterToQuestResponse();

		JsonPullParser.State eventType;
		eventType = parser.getEventType();
		if (eventType == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		}

		if (eventType != JsonPullParser.State.START_HASH) {
			if (eventType == JsonPullParser.State.START_ARRAY) {
				throw new JsonFormatException("not started '{'! Do you want the json array?");
			}
			throw new JsonFormatException("not started '{'!");
		}
		// Processes key/value pairs until END_HASH; keys may arrive in any order.
		for (;;) {
			eventType = parser.getEventType();
			if (eventType == JsonPullParser.State.END_HASH) { // hash end
				break;
			}
			if (eventType == JsonPullParser.State.KEY) {
				String key = parser.getValueString();
				boolean parsed = parseValue(parser, listener, key, obj);
				if (!parsed) {
					// Keys that neither this helper nor ApiResponseGen recognises are skipped
					// together with their whole value.
					parser.discardValue();
				}
			} else {
				// maybe, we never reached to here.
				throw new JsonFormatException("expect KEY. we got unexpected value. " + eventType);
			}
		}
		if (listener != null) {
			// Called after the closing brace so the listener sees the finished response; the
			// nested User and QuestInfo readers were given the same listener while parsing.
			listener.onAdd(obj);
		}
		return obj;
	}

	/**
	 * EnterToQuestResponse 内部のパースを行ないます
	 * 
	 * @return EnterToQuestResponse のフィールドだった場合 true, 想定されないキーが存在した場合 false が帰ります。
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, EnterToQuestResponse obj) throws IOException, JsonFormatException {
		// Unlike the scalar branches in EffectMasterGen, these branches do not call getEventType
		// before delegating, leaving the value's opening event for the nested get to read, just as
		// get in this file reads its own first event.
		boolean result = true;

		// parse
		if ("User".equals(key) == true) {
			User tmp = UserGen.get(parser, listener);
			obj.setUser(tmp);
		}else if ("QuestInfo".equals(key) == true) {
			QuestInfo tmp = QuestInfoGen.get(parser, listener);
			obj.setQuestInfo(tmp);
		} else if (!ApiResponseGen.parseValue(parser, listener, key, obj)) {
			result = false;
		}

		return result;
	}

	/**
	 * リストをエンコードして出力します。<br>
	 * リストが null の場合、空の配列として出力します。
	 * @param out 出力先
	 * @param list エンコード対象のリスト
	 * @throws IOException
	 */
	public static void encodeList(OutputStream out, List<? extends EnterToQuestResponse> list) throws IOException {
		// The writer uses the parser's default charset and is not closed; the encoder it is passed
		// to flushes it.
		Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	/**
	 * リストをエンコードして出力します。<br>
	 * リストが null の場合、空の配列として出力します。
	 * @param writer 出力先
	 * @param list エンコード対象のリスト
	 * @throws IOException
	 */
	public static void encodeList(Writer writer, List<? extends EnterToQuestResponse> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * リストをエンコードして出力します。<br>
	 * リストが null の場合、空の配列として出力します。
	 * @param writer 出力先
	 * @param list エンコード対象のリスト
	 * @throws IOException
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends EnterToQuestResponse> list) throws IOException {
		// A null list becomes [], unlike encodeListNullToNull, which writes null.
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	/**
	 * リストをエンコードして出力します。<br>
	 * リストに null が含まれている場合、その部分は null に展開されます。
	 * @param writer 出力先
	 * @param list エンコード対象のリスト
	 * @throws IOException
	 */
	public static void encodeListNullToNull(Writer writer, List<? extends EnterToQuestResponse> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			// startArray
			JsonUtil.startArray(writer);

			// Separators go only between elements: with two items, one separator is written after
			// item 0 and none after item 1.
			int count = list.size();
			for (int i = 0; i < count; i++) {
				EnterToQuestResponse obj = list.get(i);

				// Null entries are written as null, so positions in the array are kept.
				encodeNullToNull(writer, obj);

				// endItem
				if (i + 1 < count) {
					JsonUtil.addSeparator(writer);
				}
			}

			// endArray
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	/**
	 * 1つのインスタンスをエンコードして out に出力します
	 * @param out 出力先
	 * @throws IOException
	 */
	public static void encode(OutputStream out, EnterToQuestResponse obj) throws IOException {
		Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	/**
	 * モデルをエンコードします。<br>
	 * obj が null だった場合、空のモデルとして扱います。
	 * @param writer 出力先
	 * @throws IOException
	 */
	public static void encode(Writer writer, EnterToQuestResponse obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * モデルをエンコードします。<br>
	 * obj が null だった場合、空のモデルとして扱います。
	 * @param writer 出力先
	 * @throws IOException
	 */
	public static void encodeNullToBlank(Writer writer, EnterToQuestResponse obj) throws IOException {
		// A null response becomes {}, which get reads back as a response with all fields at their
		// defaults.
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * モデルをエンコードします。<br>
	 * obj が null だった場合、 null として扱います。
	 * @param writer 出力先
	 * @throws IOException
	 */
	public static void encodeNullToNull(Writer writer, EnterToQuestResponse obj) throws IOException {
		if (obj == null) {
			// Writes the literal null so a missing entry in a list stays distinct from an empty
			// object.
			writer.write("null");
		} else {
			// The braces are written here, so encodeValue produces only bare key/value pairs.
			JsonUtil.startHash(writer);
			encodeValue(writer, obj);
			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	/**
	 * モデルのエンコードを行ないます
	 * @return 項目を1つでも書き出したら true
	 * @throws IOException
	 */
	public static boolean encodeValue(Writer writer, EnterToQuestResponse obj) throws IOException {
		// Base fields come first, and a separator is added only if ApiResponseGen reports having
		// written something, so an empty base section leaves no leading separator.
		if(ApiResponseGen.encodeValue(writer, obj)){
			JsonUtil.addSeparator(writer);
		}
		
		{
			// put key
			JsonUtil.putKey(writer, "User");
			// put value
			UserGen.encodeNullToNull(writer, obj.getUser());
		}

		// add separator
		JsonUtil.addSeparator(writer);

		{
			// put key
			JsonUtil.putKey(writer, "QuestInfo");
			// put value
			QuestInfoGen.encodeNullToNull(writer, obj.getQuestInfo());
		}


		// User and QuestInfo are always written, as null when absent, so the result is always
		// true.
		return true;
	}
}
