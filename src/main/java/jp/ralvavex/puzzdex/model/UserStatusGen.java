/*
 * Converts UserStatus beans to and from JSON using a streaming pull parser. For reading, the
 * String and InputStream overloads build a parser and pass it to getList. getList calls get once
 * per array element, and get hands each key to parseValue, which sets the matching property. For
 * writing, encodeList and encode decide how a null input is written, then encodeNullToNull wraps
 * encodeValue's key/value pairs in braces. All methods are static and keep no state; the only
 * thing the readers share is the parser's position, so each must leave it just past the value it
 * consumed.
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
public class UserStatusGen {

	/**
	 * Each String and InputStream overload builds a fresh parser and delegates to the parser form;
	 * the one-argument forms pass no listener.
	 */
	public static List<UserStatus> getList(String json) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}

	public static List<UserStatus> getList(String json, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<UserStatus> getList(InputStream json) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}

	public static List<UserStatus> getList(InputStream json, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<UserStatus> getList(JsonPullParser parser) throws IOException,
			JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * The parser must be positioned before a JSON array. A JSON null returns null instead of an
	 * empty list, after reporting null to the listener; an object or any other start throws
	 * JsonFormatException. For example, [{...}, null] gives a two-element list whose second entry
	 * is null, because get returns null for that element.
	 */
	public static List<UserStatus> getList(JsonPullParser parser, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {

		List<UserStatus> list = new ArrayList<UserStatus>();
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
			} else {// do nothing.
			}
		}

		// lookAhead only peeks, so the END_ARRAY is still unread when the loop stops; each get
		// call consumes exactly one element, and [] leaves the list empty.
		while (parser.lookAhead() != State.END_ARRAY) {
			UserStatus tmp = get(parser, listener);
			list.add(tmp);
		}
		// Consumes the END_ARRAY so that a caller reading an enclosing structure resumes after
		// this array.
		parser.getEventType();

		return list;
	}

	public static UserStatus get(String json) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	public static UserStatus get(String json, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static UserStatus get(InputStream json) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	public static UserStatus get(InputStream json, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static UserStatus get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Reads one JSON object into a new UserStatus. A JSON null returns null and is reported to the
	 * listener as null; an array or scalar start throws JsonFormatException. Properties whose keys
	 * never appear keep whatever the UserStatus constructor gave them.
	 */
	public static UserStatus get(JsonPullParser parser, OnJsonObjectAddListener listener)
			throws IOException, IllegalStateException, JsonFormatException {

		UserStatus obj = new UserStatus();
		{
			JsonPullParser.State event = parser.getEventType();
			if (event == JsonPullParser.State.VALUE_NULL) {
				if (listener != null) {
					listener.onAdd(null);
				}
				return null;
			} else if (event != JsonPullParser.State.START_HASH) {
				if (event == JsonPullParser.State.START_ARRAY) {
					throw new JsonFormatException(
							"not started '{'! Do you want the json array?");
				} else {
					throw new JsonFormatException("not started '{'!");
				}
			} else {// do nothing.
			}
		}

		// Each pass consumes one key and its value; the loop ends on END_HASH, and anything other
		// than a key at this point throws.
		while (true) {
			JsonPullParser.State state = parser.getEventType();
			if (state == JsonPullParser.State.END_HASH) {
				break;
			} else if (state != JsonPullParser.State.KEY) {
				throw new JsonFormatException(
						"expect KEY. we got unexpected value. " + state);
			}

			String key = parser.getValueString();
			// parseValue returns false for an unknown key without moving the parser, so
			// discardValue must skip that key's value here; otherwise the next pass would find a
			// value where it expects a key.
			if (parseValue(parser, listener, key, obj) == false) {
				parser.discardValue();
				continue;
			}
		}

		// The listener is told of the object only after every key has been processed.
		if (listener != null) {
			listener.onAdd(obj);
		}

		return obj;
	}

	/**
	 * Sets the property named by key from the next value and returns true, or returns false for an
	 * unknown key and leaves its value unread. Matching is exact and case-sensitive, and the
	 * spellings mix snake_case and CamelCase to match those encodeValue writes.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener,
			String key, UserStatus obj) throws IOException, JsonFormatException {

		boolean result = true;

		// A key repeated in one object sets the property again, so the last occurrence wins.
		if ("user_id".equals(key)) {
			parser.getEventType();
			// Each branch first advances to the value event, then reads it as a long; user_id,
			// last_base_card_id, RankExp, RankMaxExp and NextRecoverTime keep the full long.
			obj.setUserId(parser.getValueLong());
		} else if ("st".equals(key)) {
			parser.getEventType();
			// The int properties take a narrowing cast, which keeps only the low 32 bits:
			// 4294967297 would be stored as 1.
			obj.setSt((int) parser.getValueLong());
		} else if ("max_cost".equals(key)) {
			parser.getEventType();
			obj.setMaxCost((int) parser.getValueLong());
		} else if ("GoldPoint".equals(key)) {
			parser.getEventType();
			obj.setGoldPoint((int) parser.getValueLong());
		} else if ("money_point".equals(key)) {
			parser.getEventType();
			obj.setMoneyPoint((int) parser.getValueLong());
		} else if ("gacha_ticket".equals(key)) {
			parser.getEventType();
			obj.setGachaTicket((int) parser.getValueLong());
		} else if ("friend_point".equals(key)) {
			parser.getEventType();
			obj.setFriendPoint((int) parser.getValueLong());
		} else if ("deck_id".equals(key)) {
			parser.getEventType();
			obj.setDeckId((int) parser.getValueLong());
		} else if ("last_st_recover_time".equals(key)) {
			parser.getEventType();
			obj.setLastStRecoverTime((int) parser.getValueLong());
		} else if ("max_st".equals(key)) {
			parser.getEventType();
			obj.setMaxSt((int) parser.getValueLong());
		} else if ("max_open_quest_id".equals(key)) {
			parser.getEventType();
			obj.setMaxOpenQuestId((int) parser.getValueLong());
		} else if ("CardLimit".equals(key)) {
			parser.getEventType();
			obj.setCardLimit((int) parser.getValueLong());
		} else if ("sort_type0".equals(key)) {
			parser.getEventType();
			obj.setSortType0((int) parser.getValueLong());
		} else if ("sort_type1".equals(key)) {
			parser.getEventType();
			obj.setSortType1((int) parser.getValueLong());
		} else if ("sort_type2".equals(key)) {
			parser.getEventType();
			obj.setSortType2((int) parser.getValueLong());
		} else if ("sort_type3".equals(key)) {
			parser.getEventType();
			obj.setSortType3((int) parser.getValueLong());
		} else if ("last_base_card_id".equals(key)) {
			parser.getEventType();
			obj.setLastBaseCardId(parser.getValueLong());
		} else if ("RankExp".equals(key)) {
			parser.getEventType();
			obj.setRankExp(parser.getValueLong());
		} else if ("RankMaxExp".equals(key)) {
			parser.getEventType();
			obj.setRankMaxExp(parser.getValueLong());
		} else if ("MaxFriends".equals(key)) {
			parser.getEventType();
			obj.setMaxFriends((int) parser.getValueLong());
		} else if ("NextRecoverTime".equals(key)) {
			parser.getEventType();
			obj.setNextRecoverTime(parser.getValueLong());
		} else {
			// do nothing!
			result = false;
		}

		return result;
	}

	/**
	 * Writes to a byte stream in the parser's default charset; the writer is flushed further down
	 * but not closed, so the stream stays open for the caller.
	 */
	public static void encodeList(OutputStream out, List<? extends UserStatus> list)
			throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends UserStatus> list)
			throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * A null list is written as [], whereas encodeListNullToNull writes the literal null; both
	 * paths flush the writer.
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends UserStatus> list)
			throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	public static void encodeListNullToNull(Writer writer, List<? extends UserStatus> list)
			throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);

			int size = list.size();
			// Elements go through encodeNullToNull, so a null element becomes null in the array
			// rather than {}. Separators go only between elements, so two elements give
			// [{...},{...}] with no trailing comma.
			for (int i = 0; i < size; i++) {
				UserStatus val = list.get(i);
				UserStatusGen.encodeNullToNull(writer, val);
				if (i + 1 < size) {
					JsonUtil.addSeparator(writer);
				}
			}

			JsonUtil.endArray(writer);

			writer.flush();
		}
	}

	public static void encode(OutputStream out, UserStatus obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, UserStatus obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * A null bean is written as {}, which get reads back as a UserStatus with constructor values
	 * rather than as null.
	 */
	public static void encodeNullToBlank(Writer writer, UserStatus obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	public static void encodeNullToNull(Writer writer, UserStatus obj) throws IOException {
		// The null branch does not flush, unlike the object branch, so a caller writing null
		// through this method alone must flush the writer itself.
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
	 * Writes the properties as key/value pairs in a fixed order, without the surrounding braces,
	 * with a separator after every pair but the last; it always returns true. The key names must
	 * stay identical to those parseValue accepts, or a round trip drops the field.
	 */
	public static boolean encodeValue(Writer writer, UserStatus obj) throws IOException {

		JsonUtil.putKey(writer, "user_id");
		JsonUtil.put(writer, obj.getUserId());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "st");
		JsonUtil.put(writer, obj.getSt());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "max_cost");
		JsonUtil.put(writer, obj.getMaxCost());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "GoldPoint");
		JsonUtil.put(writer, obj.getGoldPoint());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "money_point");
		JsonUtil.put(writer, obj.getMoneyPoint());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "gacha_ticket");
		JsonUtil.put(writer, obj.getGachaTicket());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "friend_point");
		JsonUtil.put(writer, obj.getFriendPoint());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "deck_id");
		JsonUtil.put(writer, obj.getDeckId());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "last_st_recover_time");
		JsonUtil.put(writer, obj.getLastStRecoverTime());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "max_st");
		JsonUtil.put(writer, obj.getMaxSt());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "max_open_quest_id");
		JsonUtil.put(writer, obj.getMaxOpenQuestId());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "CardLimit");
		JsonUtil.put(writer, obj.getCardLimit());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "sort_type0");
		JsonUtil.put(writer, obj.getSortType0());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "sort_type1");
		JsonUtil.put(writer, obj.getSortType1());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "sort_type2");
		JsonUtil.put(writer, obj.getSortType2());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "sort_type3");
		JsonUtil.put(writer, obj.getSortType3());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "last_base_card_id");
		JsonUtil.put(writer, obj.getLastBaseCardId());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "RankExp");
		JsonUtil.put(writer, obj.getRankExp());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "RankMaxExp");
		JsonUtil.put(writer, obj.getRankMaxExp());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "MaxFriends");
		JsonUtil.put(writer, obj.getMaxFriends());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "NextRecoverTime");
		// The last pair has no separator after it, so a property appended below must first add one
		// here.
		JsonUtil.put(writer, obj.getNextRecoverTime());

		return true;
	}

}
