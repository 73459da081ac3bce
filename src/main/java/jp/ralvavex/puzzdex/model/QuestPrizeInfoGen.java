/*
 * Converts quest prize records to and from JSON with a pull parser, in both directions. Reading
 * enters through the getList or get overloads, which all end in the parser-taking forms: getList
 * walks an array and calls get for each element, and get walks one object's keys through
 * parseValue. Nested values go to CardInfoGen, RankMasterGen and RaidBattleGen on the same parser
 * and listener. Writing runs the other way: the encode overloads pick how a null input is written,
 * then encodeValue emits the eight keys in a fixed order that matches the keys parseValue accepts.
 */
package jp.ralvavex.puzzdex.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class QuestPrizeInfoGen {
	public static List<QuestPrizeInfo> getList(String json) throws IOException, JsonFormatException {
		// The String and InputStream overloads each build a new parser and pass control to the
		// parser-taking form. Leaving out the listener is the same as passing null, which means no
		// callbacks are made.
		return getList(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json), null);
	}

	public static List<QuestPrizeInfo> getList(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<QuestPrizeInfo> getList(InputStream stream) throws IOException, JsonFormatException {
		return getList(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(stream), null);
	}

	public static List<QuestPrizeInfo> getList(InputStream stream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(stream);
		return getList(parser, listener);
	}

	public static List<QuestPrizeInfo> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * The parser must sit just before a value. A JSON null gives a null list rather than an empty
	 * one, while "[]" gives an empty list. Any other opening token is rejected before anything is
	 * read.
	 */
	public static List<QuestPrizeInfo> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		java.util.List<QuestPrizeInfo> list = new java.util.ArrayList<QuestPrizeInfo>();

		State eventType = parser.getEventType();

		if (eventType == net.vvakame.util.jsonpullparser.JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				// The listener is told about the null too, so a caller that collects items through
				// onAdd sees one entry per value read.
				listener.onAdd(null);
			}
			list = null;
		} else if (eventType == net.vvakame.util.jsonpullparser.JsonPullParser.State.START_ARRAY) {
			// lookAhead peeks without consuming, so each call to get still finds START_HASH or
			// VALUE_NULL as its own first token.
			while (parser.lookAhead() != net.vvakame.util.jsonpullparser.JsonPullParser.State.END_ARRAY) {
				QuestPrizeInfo tmp = QuestPrizeInfoGen.get(parser, listener);
				list.add(tmp);
			}

			// This consumes the END_ARRAY token, so a caller that reads an enclosing object
			// continues from the token after the array.
			eventType = parser.getEventType();	// skip to next token from END_ARRAY
		} else if (eventType == net.vvakame.util.jsonpullparser.JsonPullParser.State.START_HASH) {
			// An object where an array was expected gets its own message, pointing the caller to
			// get instead.
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}

		return list;
	}

	public static QuestPrizeInfo get(String json) throws IOException, JsonFormatException {
		return get(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json), null);
	}

	public static QuestPrizeInfo get(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static QuestPrizeInfo get(InputStream stream) throws IOException, JsonFormatException {
		return get(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(stream), null);
	}

	public static QuestPrizeInfo get(InputStream stream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(stream);
		return get(parser, listener);
	}

	public static QuestPrizeInfo get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * The first token must open an object or be a JSON null. Null returns null after notifying the
	 * listener, and an array or scalar throws. Fields are then read key by key until END_HASH.
	 */
	public static QuestPrizeInfo get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {
		QuestPrizeInfo obj = new QuestPrizeInfo();

		State eventType = parser.getEventType();

		// START_HASH is the only accepted start; the empty branch lets control fall through to the
		// key loop.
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
			// Each pass expects either a KEY or the closing END_HASH. parseValue or discardValue
			// must consume the whole value, or the next pass would meet a value token and throw.
			eventType = parser.getEventType();
			if(eventType == State.END_HASH) {
				break;
			} else if(eventType == State.KEY) {
				String key = parser.getValueString();

				// parseValue returns false for unknown keys, and discardValue then skips that
				// value, including any nested array or object. This lets extra fields in the input
				// pass without error.
				if (parseValue(parser, listener, key, obj)) {
				} else {
					// パースされなかったやつは読み捨てる
					parser.discardValue();
				}
			} else {
				throw new JsonFormatException("expect KEY. we got unexpected value. " + eventType);
			}
		}

		// onAdd runs only after every field is set, so the listener sees the complete object after
		// any nested objects that were reported while reading it.
		if (listener != null) {
			listener.onAdd(obj);
		}

		return obj;
	}

	/**
	 * Returns true when the key is recognised and its value fully consumed, and false otherwise,
	 * leaving the value unread. For scalar keys, getEventType moves the parser onto the value
	 * token before the value is fetched.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, QuestPrizeInfo obj) throws IOException, JsonFormatException {
		if ("Exp".equals(key)) {
			parser.getEventType();	// skip value token
			obj.setExp(parser.getValueLong());
		} else if ("Money".equals(key)) {
			parser.getEventType();	// skip value token
			// The value is read as a long and narrowed to int, so an out-of-range number wraps:
			// 4294967297 becomes 1.
			obj.setMoney((int)parser.getValueLong());
		} else if ("Cards".equals(key)) {
			java.util.List<CardInfo> tmp = CardInfoGen.getList(parser, listener);
			obj.setCards(tmp);
		} else if ("Stone".equals(key)) {
			// The JSON key "Stone" fills the gold field; encodeValue writes it back under the same
			// key, so the pair round-trips.
			parser.getEventType();	// skip value token
			obj.setGold((int)parser.getValueLong());
		} else if ("PrevExp".equals(key)) {
			parser.getEventType();	// skip value token
			obj.setPrevExp(parser.getValueLong());
		} else if ("PostExp".equals(key)) {
			parser.getEventType();	// skip value token
			obj.setPostExp(parser.getValueLong());
		} else if ("RankMasters".equals(key)) {
			java.util.List<RankMaster> tmp = RankMasterGen.getList(parser, listener);
			obj.setRankMasters(tmp);
		} else if ("RaidBoss".equals(key)) {
			// The nested reader gets the same listener, so it is also told about the raid boss
			// object.
			RaidBattle tmp = RaidBattleGen.get(parser, listener);
			obj.setRaidBoss(tmp);
		} else {
			return false;
		}

		return true;
	}

	/** encoding */

	public static void encodeList(OutputStream out, List<? extends QuestPrizeInfo> list) throws IOException {
		// The writer uses the parser's default charset and is flushed by the methods below, but it
		// is not closed, so the stream stays open and belongs to the caller.
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends QuestPrizeInfo> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * Top-level form: a null list is written as "[]", so the output is always a JSON array.
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends QuestPrizeInfo> list) throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	/**
	 * A null list is written as the literal null, which keeps a nested field distinct from an
	 * empty list. Separators go only between elements: for three elements, one is written after
	 * index 0 and one after index 1.
	 */
	public static void encodeListNullToNull(Writer writer, List<? extends QuestPrizeInfo> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);

			int size = list.size();
			for (int i = 0; i < size; i++) {
				QuestPrizeInfoGen.encodeNullToNull(writer, list.get(i));
				if (i+1 < size) {
					JsonUtil.addSeparator(writer);
				}
			}

			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	public static void encode(OutputStream out, QuestPrizeInfo obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, QuestPrizeInfo obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * Top-level form: a null object is written as "{}" and never as the literal null.
	 */
	public static void encodeNullToBlank(Writer writer, QuestPrizeInfo obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * This is the form used for nested fields and list elements, where a null object must appear
	 * as the JSON null.
	 */
	public static void encodeNullToNull(Writer writer, QuestPrizeInfo obj) throws IOException {
		if (obj == null) {
			writer.write("null");
		} else {
			JsonUtil.startHash(writer);

			QuestPrizeInfoGen.encodeValue(writer, obj);

			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	/**
	 * Writes the fields of the object without the surrounding braces, each key followed by a
	 * separator except the last. The returned true tells a caller that embeds these fields, as
	 * QuestResultResponseGen does with its own, that at least one field was written and a
	 * separator is needed before the next.
	 */
	public static boolean encodeValue(Writer writer, QuestPrizeInfo obj) throws IOException {

		JsonUtil.putKey(writer, "Exp");
		JsonUtil.put(writer, obj.getExp());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "Money");
		JsonUtil.put(writer, obj.getMoney());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "Cards");
		// Nested lists and objects use their generators' null-to-null forms, so a missing value is
		// written as null.
		CardInfoGen.encodeListNullToNull(writer, obj.getCards());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "Stone");
		JsonUtil.put(writer, obj.getGold());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "PrevExp");
		JsonUtil.put(writer, obj.getPrevExp());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "PostExp");
		JsonUtil.put(writer, obj.getPostExp());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "RankMasters");
		RankMasterGen.encodeListNullToNull(writer, obj.getRankMasters());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "RaidBoss");
		RaidBattleGen.encodeNullToNull(writer, obj.getRaidBoss());
		return true;
	}
}
