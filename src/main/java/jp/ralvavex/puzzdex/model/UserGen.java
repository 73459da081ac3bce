/*
 * Reads and writes User objects as JSON with a pull parser. The String, InputStream and parser
 * overloads all reach the get or getList that takes a parser. get loops over an object's keys, and
 * parseValue maps each known key to a User setter: scalars are read directly, while nested objects
 * and lists go through the matching model converters such as CardInfoGen, StageMasterGen and
 * UserNewsGen. The encode side mirrors this: encodeValue writes each of the 22 keys that
 * parseValue accepts, under the same names, so an encoded User can be read back.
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
import net.vvakame.util.jsonpullparser.util.JsonParseUtil;
import net.vvakame.util.jsonpullparser.util.JsonUtil;

public class UserGen {

	public static List<User> getList(String json) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}

	public static List<User> getList(String json, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<User> getList(InputStream stream) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(stream), null);
	}

	public static List<User> getList(InputStream stream, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return getList(parser, listener);
	}

	public static List<User> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * Expects an array or a JSON null at the parser's position. Null gives a null result rather
	 * than an empty list, and each element is built by get, which notifies the listener once per
	 * element.
	 */
	public static List<User> getList(JsonPullParser parser, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		List<User> list = new ArrayList<User>();

		JsonPullParser.State eventType = parser.getEventType();
		if (eventType == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (eventType != JsonPullParser.State.START_ARRAY) {
			// An opening brace is rejected with a message that points the caller to get.
			if (eventType == JsonPullParser.State.START_HASH) {
				throw new JsonFormatException("not started '['!" + ", Do you want the json hash?");
			} else {
				throw new JsonFormatException("not started '['!");
			}
		}

		// lookAhead only peeks, leaving each element's opening token for get; an empty array "[]"
		// returns an empty list.
		for (; parser.lookAhead() != JsonPullParser.State.END_ARRAY;) {
			User tmp = get(parser, listener);
			list.add(tmp);
		}

		// Consumes the closing bracket so an enclosing reader's next getEventType sees whatever
		// follows the array.
		eventType = parser.getEventType();

		return list;
	}
	
	public static User get(String json) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}
	
	public static User get(String json, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	} 

	public static User get(InputStream stream) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(stream), null);
	}

	public static User get(InputStream stream, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return get(parser, listener);
	}

	public static User get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Keys may arrive in any order and unknown keys are skipped. If a key appears twice, its
	 * setter runs twice and the later value wins.
	 */
	public static User get(JsonPullParser parser, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {
		String key = null;
		User obj = new User();

		JsonPullParser.State eventType = parser.getEventType();
		// A JSON null returns null, and the listener is told with a null argument.
		if (eventType == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (eventType != JsonPullParser.State.START_HASH) {
			if (eventType == JsonPullParser.State.START_ARRAY) {
				throw new JsonFormatException("not started '{'!" + " Do you want the json array?");
			} else {
				throw new JsonFormatException("not started '{'!");
			}
		}

		// Each pass must start on a KEY or on the closing brace; any other token here means the
		// previous value was not fully consumed or the input is malformed.
		for (;;) {
			eventType = parser.getEventType();
			if (eventType == JsonPullParser.State.END_HASH) {
				break;
			} else if (eventType != JsonPullParser.State.KEY) {
				throw new JsonFormatException("expect KEY." + " we got unexpected value. " + eventType);
			}

			key = parser.getValueString();

			boolean result = parseValue(parser, listener, key, obj);
			if (result) {
				continue;
			}

			// The key matched nothing in parseValue, so its value is skipped to keep the loop
			// aligned on keys.
			parser.discardValue();
		}

		// The listener sees the User only after all its fields are set.
		if (listener != null) {
			listener.onAdd(obj);
		}
		return obj;
	}

	/**
	 * Returns true if key matched and its value was consumed. Keys are compared exactly and
	 * case-sensitively, and they mix styles ("rank", "user_id", "ClearInfo"), so each must match
	 * the JSON's spelling as written here.
	 */
	public static boolean parseValue(JsonPullParser parser, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener, String key, User obj) throws IOException, JsonFormatException {
		if ("ClearInfo".equals(key)) {
			// Nested objects and lists are handed to their converters with the parser still on the
			// key; each converter reads its own opening token, so no getEventType call comes
			// first.
			obj.setClearInfo(jp.ralvavex.puzzdex.model.ClearInfoGen.getList(parser, listener));
		} else if ("LoginBonus".equals(key)) {
			jp.ralvavex.puzzdex.model.LoginBonusInfo tmp = jp.ralvavex.puzzdex.model.LoginBonusInfoGen.get(parser, listener);
			obj.setLoginBonus(tmp);
		} else if ("rank".equals(key)) {
			// For scalar fields, getEventType first advances from the key to the value token, and
			// only then is the value getter called.
			parser.getEventType();
			// Numbers are read as long and narrowed to int, which keeps only the low 32 bits:
			// 4294967297 would become 1. user_id is the only numeric field kept as a long.
			obj.setRank((int)(parser.getValueLong()));
		} else if ("user_id".equals(key)) {
			parser.getEventType();
			obj.setUserId(parser.getValueLong());
		} else if ("name".equals(key)) {
			parser.getEventType();
			obj.setName(parser.getValueString());
		} else if ("UserStatus".equals(key)) {
			jp.ralvavex.puzzdex.model.UserStatus tmp = jp.ralvavex.puzzdex.model.UserStatusGen.get(parser, listener);
			obj.setUserStatus(tmp);
		} else if ("ActiveStage".equals(key)) {
			obj.setActiveStage(jp.ralvavex.puzzdex.model.StageMasterGen.getList(parser, listener));
		} else if ("Deck".equals(key)) {
			obj.setDeck(jp.ralvavex.puzzdex.model.CardInfoGen.getList(parser, listener));
		} else if ("Leader".equals(key)) {
			jp.ralvavex.puzzdex.model.CardInfo tmp = jp.ralvavex.puzzdex.model.CardInfoGen.get(parser, listener);
			obj.setLeader(tmp);
		} else if ("Tickers".equals(key)) {
			// The JSON key is Tickers while the User property is ticker; encodeValue writes it
			// back under Tickers.
			obj.setTicker(jp.ralvavex.puzzdex.model.TickerInfoGen.getList(parser, listener));
		} else if ("invite_code".equals(key)) {
			parser.getEventType();
			obj.setInviteCode((int)(parser.getValueLong()));
		} else if ("invited_by".equals(key)) {
			parser.getEventType();
			obj.setInvitedBy((int)(parser.getValueLong()));
		} else if ("InviteCount".equals(key)) {
			parser.getEventType();
			obj.setInviteCount((int)(parser.getValueLong()));
		} else if ("MaxInviteCount".equals(key)) {
			parser.getEventType();
			obj.setMaxInviteCount((int)(parser.getValueLong()));
		} else if ("LastLoginUnixtime".equals(key)) {
			parser.getEventType();
			obj.setLastlogin((int)(parser.getValueLong()));
		} else if ("UserNews".equals(key)) {
			obj.setUserNews(jp.ralvavex.puzzdex.model.UserNewsGen.getList(parser, listener));
		} else if ("CardCount".equals(key)) {
			parser.getEventType();
			obj.setCardCount((int)(parser.getValueLong()));
		} else if ("IsTutorial".equals(key)) {
			parser.getEventType();
			// IsTutorial and Flag are read with getValueBoolean and map to the isTutorial and
			// isFlag properties.
			obj.setTutorial(parser.getValueBoolean());
		} else if ("NewStage".equals(key)) {
			// NewStage and ClearStage are plain integer arrays, read by the library helper rather
			// than by a model converter.
			obj.setNewStages(JsonParseUtil.parserIntegerList(parser));
		} else if ("ClearStage".equals(key)) {
			obj.setClearStages(JsonParseUtil.parserIntegerList(parser));
		} else if ("Flag".equals(key)) {
			parser.getEventType();
			obj.setFlag(parser.getValueBoolean());
		} else if ("RecentInfoList".equals(key)) {
			obj.setRecentInfoList(jp.ralvavex.puzzdex.model.InformationInfoGen.getList(parser, listener));
		} else {
			return false;
		}
		return true;
	}

	public static void encodeList(OutputStream out, List<? extends User> list) throws IOException {
		Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends User> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * A null list is written as "[]"; a non-null list, even an empty one, is written element by
	 * element.
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends User> list) throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	public static void encodeListNullToNull(Writer writer, List<? extends User> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);
			int size = list.size();
			int count = 1;
			for (User item : list) {
				encodeNullToNull(writer, item);
				// With a list of size 3, commas are written after items 1 and 2 but not after item
				// 3.
				if (count < size) {
					JsonUtil.addSeparator(writer);
				}
				count++;
			}
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	public static void encode(OutputStream out, User obj) throws IOException {
		Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, User obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * A null User is written as "{}" here, while encodeNullToNull writes the literal null.
	 */
	public static void encodeNullToBlank(Writer writer, User obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * Used for nested and list elements, where null must stay null. The null branch does not
	 * flush, so the text stays in the writer until a later flush.
	 */
	public static void encodeNullToNull(Writer writer, User obj) throws IOException {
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
	 * Writes all 22 fields in a fixed order with a comma after each one except the last,
	 * RecentInfoList. Nested values go through each converter's NullToNull encoder, so a missing
	 * object or list comes out as null rather than {} or [].
	 */
	public static boolean encodeValue(Writer writer, User obj) throws IOException {
		boolean addSeparator = false;

		JsonUtil.putKey(writer, "ClearInfo");
		jp.ralvavex.puzzdex.model.ClearInfoGen.encodeListNullToNull(writer, obj.getClearInfo());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "LoginBonus");
		jp.ralvavex.puzzdex.model.LoginBonusInfoGen.encodeNullToNull(writer, obj.getLoginBonus());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "rank");
		// Scalar fields are written with the JsonUtil.put overload for their type.
		JsonUtil.put(writer, obj.getRank());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "user_id");
		JsonUtil.put(writer, obj.GetUserId());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "name");
		JsonUtil.put(writer, obj.getName());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "UserStatus");
		jp.ralvavex.puzzdex.model.UserStatusGen.encodeNullToNull(writer, obj.getUserStatus());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "ActiveStage");
		jp.ralvavex.puzzdex.model.StageMasterGen.encodeListNullToNull(writer, obj.getActiveStage());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "Deck");
		jp.ralvavex.puzzdex.model.CardInfoGen.encodeListNullToNull(writer, obj.getDeck());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "Leader");
		jp.ralvavex.puzzdex.model.CardInfoGen.encodeNullToNull(writer, obj.getLeader());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "Tickers");
		jp.ralvavex.puzzdex.model.TickerInfoGen.encodeListNullToNull(writer, obj.getTicker());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "invite_code");
		JsonUtil.put(writer, obj.getInviteCode());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "invited_by");
		JsonUtil.put(writer, obj.getInvitedBy());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "InviteCount");
		JsonUtil.put(writer, obj.getInviteCount());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "MaxInviteCount");
		JsonUtil.put(writer, obj.getMaxInviteCount());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "LastLoginUnixtime");
		JsonUtil.put(writer, obj.getLastlogin());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "UserNews");
		jp.ralvavex.puzzdex.model.UserNewsGen.encodeListNullToNull(writer, obj.getUserNews());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "CardCount");
		JsonUtil.put(writer, obj.getCardCount());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "IsTutorial");
		JsonUtil.put(writer, obj.isTutorial());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "NewStage");
		// Integer lists use the library helper, mirroring parserIntegerList on the read side.
		JsonUtil.putIntegerList(writer, obj.getNewStages());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "ClearStage");
		JsonUtil.putIntegerList(writer, obj.getClearStages());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "Flag");
		JsonUtil.put(writer, obj.isFlag());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "RecentInfoList");
		jp.ralvavex.puzzdex.model.InformationInfoGen.encodeListNullToNull(writer, obj.getRecentInfoList());
		// Always true because fields were written, so a caller that appends more fields knows to
		// add a comma first.
		addSeparator = true;

		return addSeparator;
	}

}
