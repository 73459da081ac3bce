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
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/**
 * {@link UserQuestInfo} のためのシリアライザクラス
 */
public class UserQuestInfoGen {

	/**
	 * {@link UserQuestInfo}のシリアライズ試行
	 * @param json Json表現
	 * @return {@link UserQuestInfo}のリスト
	 * @throws IOException 入出力例外
	 * @throws JsonFormatException 変換時例外
	 */
	public static List<UserQuestInfo> getList(String json) throws IOException, JsonFormatException {
		// Each overload creates a new parser and hands it to getList(JsonPullParser, listener);
		// passing no listener means no callbacks.
		return getList(JsonPullParser.newParser(json), null);
	}

	/**
	 * {@link UserQuestInfo}のシリアライズ試行
	 * @param json Json表現
	 * @param listener callback
	 * @return {@link UserQuestInfo}のリスト
	 * @throws IOException 入出力例外
	 * @throws JsonFormatException 変換時例外
	 */
	public static List<UserQuestInfo> getList(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	/**
	 * {@link UserQuestInfo}のシリアライズ試行
	 * @param in 入力ストリーム
	 * @return {@link UserQuestInfo}のリスト
	 * @throws IOException 入出力例外
	 * @throws JsonFormatException 変換時例外
	 */
	public static List<UserQuestInfo> getList(InputStream in) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(in), null);
	}

	/**
	 * {@link UserQuestInfo}のシリアライズ試行
	 * @param in 入力ストリーム
	 * @param listener callback
	 * @return {@link UserQuestInfo}のリスト
	 * @throws IOException 入出力例外
	 * @throws JsonFormatException 変換時例外
	 */
	public static List<UserQuestInfo> getList(InputStream in, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, listener);
	}

	/**
	 * {@link UserQuestInfo}のシリアライズ試行
	 * @param parser {@link JsonPullParser} yet unused object
	 * @return {@link UserQuestInfo}のリスト
	 * @throws IOException 入出力例外
	 * @throws JsonFormatException 変換時例外
	 */
	public static List<UserQuestInfo> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * {@link UserQuestInfo}のシリアライズ試行
	 * @param parser {@link JsonPullParser} yet unused object
	 * @param listener callback
	 * @return {@link UserQuestInfo}のリスト
	 * @throws IOException 入出力例外
	 * @throws JsonFormatException 変換時例外
	 */
	public static List<UserQuestInfo> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		List<UserQuestInfo> resultList = new ArrayList<UserQuestInfo>();

		// This reads the parser's first token, so the parser must be unread. The token has to be
		// '[' or null.
		JsonPullParser.State e = parser.getEventType();
		// JSON null gives back null rather than an empty list, after a single onAdd(null).
		if (e == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;

		}

		// A '{' gets a separate message suggesting get(), the likely intended call.
		if (e != JsonPullParser.State.START_ARRAY) {
			if (e == JsonPullParser.State.START_HASH) {
				throw new JsonFormatException("not started '['!, Do you want the json hash?");
			} else {
				throw new JsonFormatException("not started '['!");
			}
		}

		// lookAhead only peeks, so get() still reads the element's opening token itself. Elements,
		// null ones included, are added in order, and the listener is called by get() as each one
		// completes. "[]" gives an empty list.
		while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
			UserQuestInfo userQuestInfo = get(parser, listener);
			resultList.add(userQuestInfo);
		}

		// Reads the closing ']' so a parser shared with a caller ends up just after the array.
		e = parser.getEventType();

		return resultList;
	}

	/**
	 * {@link UserQuestInfo}のシリアライズ試行
	 * @param json json string
	 * @return {@link UserQuestInfo}
	 * @throws IOException 入出力例外
	 * @throws JsonFormatException 変換時例外
	 */
	public static UserQuestInfo get(String json) throws IOException, JsonFormatException {
		// Same pattern as getList: a new parser each time, and no callbacks without a listener.
		return get(JsonPullParser.newParser(json), null);
	}

	/**
	 * {@link UserQuestInfo}のシリアライズ試行
	 * @param json json string
	 * @param listener callback
	 * @return {@link UserQuestInfo}
	 * @throws IOException 入出力例外
	 * @throws JsonFormatException 変換時例外
	 */
	public static UserQuestInfo get(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	/**
	 * {@link UserQuestInfo}のシリアライズ試行
	 * @param in inputStream?
	 * @return {@link UserQuestInfo}
	 * @throws IOException 入出力例外
	 * @throws JsonFormatException 変換時例外
	 */
	public static UserQuestInfo get(InputStream in) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(in), null);
	}

	/**
	 * {@link UserQuestInfo}のシリアライズ試行
	 * @param in inputStream?
	 * @param listener callback
	 * @return {@link UserQuestInfo}
	 * @throws IOException 入出力例外
	 * @throws JsonFormatException 変換時例外
	 */
	public static UserQuestInfo get(InputStream in, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, listener);
	}

	/**
	 * {@link UserQuestInfo}のシリアライズ試行
	 * @param parser {@link JsonPullParser} yet unused object
	 * @return {@link UserQuestInfo}
	 * @throws IOException 入出力例外
	 * @throws JsonFormatException 変換時例外
	 */
	public static UserQuestInfo get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * {@link UserQuestInfo}のシリアライズ試行
	 * @param parser {@link JsonPullParser} yet unused object
	 * @param listener callback
	 * @return {@link UserQuestInfo}
	 * @throws IOException 入出力例外
	 * @throws JsonFormatException 変換時例外
	 */
	public static UserQuestInfo get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {

		UserQuestInfo entity = new UserQuestInfo();

		// Reads the first token; only '{' or null is accepted.
		JsonPullParser.State e = parser.getEventType();
		// JSON null returns null after one onAdd(null).
		if (e == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;

		}

		// A '[' gets a message suggesting getList().
		if (e != JsonPullParser.State.START_HASH) {
			if (e == JsonPullParser.State.START_ARRAY) {
				throw new JsonFormatException("not started '{'! Do you want the json array?");
			} else {
				throw new JsonFormatException("not started '{'!");
			}
		}

		// One KEY per pass, after which parseValue or discardValue must consume the full value so
		// the next read is a KEY or '}'. Anything else throws JsonFormatException. A duplicate key
		// overwrites the earlier value. A missing key leaves its field at 0.
		while (true) {
			e = parser.getEventType();
			if (e == JsonPullParser.State.END_HASH) {
				break;
			}
			if (e != JsonPullParser.State.KEY) {
				throw new JsonFormatException("expect KEY. we got unexpected value. " + e);
			}

			String key = parser.getValueString();

			boolean parsed = parseValue(parser, listener, key, entity);
			// discardValue skips the whole value, however deeply nested, so unexpected keys are
			// tolerated.
			if (parsed == false) {
				// unknown key: skip its value
				parser.discardValue();
			}
		}

		// Called only once the closing '}' is read, so the listener gets a complete entity.
		if (listener != null) {
			listener.onAdd(entity);
		}

		return entity;
	}

	/**
	 * {@link UserQuestInfo}のシリアライズ試行
	 * @param parser {@link JsonPullParser} yet unused object
	 * @param listener callback
	 * @param key key string
	 * @param entity target entity
	 * @return SUCCEED?
	 * @throws IOException 入出力例外
	 * @throws JsonFormatException 変換時例外
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, UserQuestInfo entity) throws IOException, JsonFormatException {
		// True means the value was consumed. False leaves it unread for the caller to discard. Key
		// comparison is exact and case-sensitive.
		if ("user_id".equals(key)) {
			// Moves the parser onto the value token so it can be read.
			JsonPullParser.State e = parser.getEventType();
			// user_id keeps the full long. The other fields below are cast to int.
			entity.setUserId(parser.getValueLong());

		} else if ("quest_master_id".equals(key)) {
			JsonPullParser.State e = parser.getEventType();
			// Values outside int range wrap: 2147483648 becomes -2147483648, and 4294967298
			// becomes 2.
			entity.setQuestMasterId((int) parser.getValueLong());

		} else if ("area_master_id".equals(key)) {
			JsonPullParser.State e = parser.getEventType();
			entity.setAreaMasterId((int) parser.getValueLong());

		} else if ("stage_master_id".equals(key)) {
			JsonPullParser.State e = parser.getEventType();
			entity.setStageMasterId((int) parser.getValueLong());

		} else if ("challenge_count".equals(key)) {
			JsonPullParser.State e = parser.getEventType();
			entity.setChallengeCount((int) parser.getValueLong());

		} else if ("clear_count".equals(key)) {
			JsonPullParser.State e = parser.getEventType();
			entity.setClearCount((int) parser.getValueLong());

		} else {
			// key ignore
			return false;
		}

		return true;
	}

	/**
	 * {@link UserQuestInfo}のシリアライズ試行
	 * @param out output stream
	 * @param userQuestInfo userQuestInfo list
	 * @throws IOException 入出力例外
	 */
	public static void encodeList(OutputStream out, List<? extends UserQuestInfo> userQuestInfo) throws IOException {

		// The encode methods flush this wrapper but never close it; closing out stays with the
		// caller. The flush matters because the wrapper is not returned, and its buffered bytes
		// would otherwise be lost.
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, userQuestInfo);
	}

	/**
	 * {@link UserQuestInfo}のシリアライズ試行
	 * @param writer output writer
	 * @param userQuestInfo userQuestInfo list
	 * @throws IOException 入出力例外
	 */
	public static void encodeList(Writer writer, List<? extends UserQuestInfo> userQuestInfo) throws IOException {

		encodeListNullToBlank(writer, userQuestInfo);
	}

	/**
	 * NULLを空欄にして {@link UserQuestInfo} リストのシリアライズ試行
	 * @param writer output writer
	 * @param userQuestInfo userQuestInfo list
	 * @throws IOException 入出力例外
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends UserQuestInfo> userQuestInfo) throws IOException {

		// A null list is written as "[]", keeping the output an array; encodeListNullToNull writes
		// null.
		if (userQuestInfo == null) { // is_null
			writer.write("[]");
			writer.flush();

		} else {
			encodeListNullToNull(writer, userQuestInfo);
		}
	}

	/**
	 * NULLをNULLとして{@link UserQuestInfo}リストのシリアライズ試行
	 * @param writer output writer
	 * @param userQuestInfo userQuestInfo list
	 * @throws IOException 入出力例外
	 */
	public static void encodeListNullToNull(Writer writer, List<? extends UserQuestInfo> userQuestInfo) throws IOException {

		if (userQuestInfo == null) { // is_null
			writer.write("null");
			writer.flush();

		} else {
			JsonUtil.startArray(writer);

			// Each element uses encodeNullToNull, so a null element becomes null rather than {}.
			// Commas go only between elements: 4 elements give 3 commas, and an empty list gives
			// "[]".
			for (int i = 0, size = userQuestInfo.size(); i < size; i++) {
				UserQuestInfo userQuestInfo_ = userQuestInfo.get(i);

				encodeNullToNull(writer, userQuestInfo_);

				if (i + 1 < size) {
					JsonUtil.addSeparator(writer);
				}
			}

			JsonUtil.endArray(writer);

			// This final flush also covers any null element, which is written without a flush of
			// its own.
			writer.flush();
		}
	}

	/**
	 * {@link UserQuestInfo}のシリアライズ試行
	 * @param out output stream
	 * @param userQuestInfo userQuestInfo entity
	 * @throws IOException 入出力例外
	 */
	public static void encode(OutputStream out, UserQuestInfo userQuestInfo) throws IOException {

		// As in encodeList, the wrapper is flushed and left open.
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, userQuestInfo);
	}

	/**
	 * {@link UserQuestInfo}のシリアライズ試行
	 * @param writer output writer
	 * @param userQuestInfo userQuestInfo entity
	 * @throws IOException 入出力例外
	 */
	public static void encode(Writer writer, UserQuestInfo userQuestInfo) throws IOException {

		encodeNullToBlank(writer, userQuestInfo);
	}

	/**
	 * NULLを空欄にして {@link UserQuestInfo} のシリアライズ試行
	 * @param writer output writer
	 * @param userQuestInfo userQuestInfo entity
	 * @throws IOException 入出力例外
	 */
	public static void encodeNullToBlank(Writer writer, UserQuestInfo userQuestInfo) throws IOException {

		// Here a null entity is written as "{}", while encodeNullToNull writes null.
		if (userQuestInfo == null) { // is_null
			writer.write("{}");
			writer.flush();

		} else {
			encodeNullToNull(writer, userQuestInfo);
		}
	}

	/**
	 * NULLをNULLとして {@link UserQuestInfo} のシリアライズ試行
	 * @param writer output writer
	 * @param userQuestInfo userQuestInfo entity
	 * @throws IOException 入出力例外
	 */
	public static void encodeNullToNull(Writer writer, UserQuestInfo userQuestInfo) throws IOException {
		if (userQuestInfo == null) { // is_null
			writer.write("null");

		} else {
			JsonUtil.startHash(writer);

			encodeValue(writer, userQuestInfo);

			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	/**
	 * {@link UserQuestInfo}のシリアライズ試行
	 * @param writer output writer
	 * @param userQuestInfo userQuestInfo entity
	 * @return need_separator
	 * @throws IOException 入出力例外
	 */
	public static boolean encodeValue(Writer writer, UserQuestInfo userQuestInfo) throws IOException {
		// Key names are the ones parseValue matches, so get() can read this output back. Commas
		// sit only between pairs, and returning true signals that any further pair needs a
		// separator first.
		JsonUtil.putKey(writer, "user_id");
		JsonUtil.put(writer, userQuestInfo.getUserId());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "quest_master_id");
		JsonUtil.put(writer, userQuestInfo.getQuestMasterId());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "area_master_id");
		JsonUtil.put(writer, userQuestInfo.getAreaMasterId());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "stage_master_id");
		JsonUtil.put(writer, userQuestInfo.getStageMasterId());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "challenge_count");
		JsonUtil.put(writer, userQuestInfo.getChallengeCount());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "clear_count");
		JsonUtil.put(writer, userQuestInfo.getClearCount());

		return true;
	}
}
