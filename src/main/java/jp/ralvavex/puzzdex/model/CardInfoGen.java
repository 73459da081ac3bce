/*
 * Reads and writes CardInfo objects as JSON through a pull parser. The getList and get overloads
 * wrap a String or InputStream in a JsonPullParser and then call getList(parser, listener) or
 * get(parser, listener). get walks one JSON object key by key and hands each key to parseValue.
 * parseValue sets the matching CardInfo field, passes keys it does not know to
 * CharaInfoGen.parseValue, and lets get discard anything neither one claims. On output, encode and
 * encodeList choose how a null top-level value is written, encodeNullToNull adds the braces, and
 * encodeValue writes every key in a fixed order. Every parse method shares the caller's parser, so
 * each one must leave it just past the value it consumed.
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
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class CardInfoGen {

	/**
	 * Convenience entry point that parses the whole string as one array and reports nothing to a
	 * listener.
	 */
	public static List<CardInfo> getList(String json) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return CardInfoGen.getList(parser, null);
	}

	public static List<CardInfo> getList(String json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return CardInfoGen.getList(parser, listener);
	}

	public static List<CardInfo> getList(InputStream stream)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return CardInfoGen.getList(parser, null);
	}

	public static List<CardInfo> getList(InputStream stream,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return CardInfoGen.getList(parser, listener);
	}

	public static List<CardInfo> getList(JsonPullParser parser)
			throws IOException, JsonFormatException {
		return CardInfoGen.getList(parser, null);
	}

	/**
	 * Expects the next event to be '[' or a JSON null. A null returns null rather than an empty
	 * list, after calling onAdd(null). For "[]" the loop never runs and an empty list comes back.
	 * A null element inside the array adds a null entry, because get returns null for it.
	 */
	public static List<CardInfo> getList(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		List<CardInfo> list = new ArrayList<CardInfo>();
		CardInfo tmp;
		// getEventType consumes a token, so this must be the first read of this value.
		net.vvakame.util.jsonpullparser.JsonPullParser.State stat = parser
				.getEventType();
		if (stat == JsonPullParser.State.VALUE_NULL) {
			if (listener != null)
				listener.onAdd(null);
			return null;
		}
		if (stat == JsonPullParser.State.START_ARRAY) {
			// lookAhead only peeks, which leaves the element's '{' or null for get to consume.
			while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
				tmp = CardInfoGen.get(parser, listener);
				list.add(tmp);
			}
			// Consumes the closing ']'. An enclosing object loop, such as CardListInfoGen reading
			// "Info", then sees its next KEY or END_HASH.
			parser.getEventType();
		} else if (stat == JsonPullParser.State.START_HASH) {
			// An object found where an array was expected is rejected with a hint to call get
			// instead.
			throw new JsonFormatException(
					"not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}
		return list;
	}

	public static CardInfo get(String json) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return CardInfoGen.get(parser, null);
	}

	public static CardInfo get(String json, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return CardInfoGen.get(parser, listener);
	}

	public static CardInfo get(InputStream stream) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return CardInfoGen.get(parser, null);
	}

	public static CardInfo get(InputStream stream,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return CardInfoGen.get(parser, listener);
	}

	public static CardInfo get(JsonPullParser parser) throws IOException,
			JsonFormatException {
		return CardInfoGen.get(parser, null);
	}

	/**
	 * Reads one JSON object. A null token returns null after onAdd(null), '{' starts the key loop,
	 * and any other token throws JsonFormatException.
	 */
	public static CardInfo get(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {
		CardInfo obj;
		net.vvakame.util.jsonpullparser.JsonPullParser.State state;
		String key;
		obj = new CardInfo();
		state = parser.getEventType();
		if (state == JsonPullParser.State.VALUE_NULL) {
			if (listener != null)
				listener.onAdd(null);
			return null;
		}
		if (state == JsonPullParser.State.START_HASH) {
			// Each pass reads one KEY. parseValue or discardValue must consume exactly that key's
			// value, so the next getEventType lands on the next KEY or on END_HASH.
			while (true) {
				state = parser.getEventType();
				if (state == JsonPullParser.State.END_HASH) {
					break;
				}
				// Any token other than KEY or END_HASH at this point, for example a bare value,
				// means the object is malformed.
				if (state != JsonPullParser.State.KEY) {
					throw new JsonFormatException(
							"expect KEY. we got unexpected value. " + state);
				}
				key = parser.getValueString();
				// Unknown keys are skipped rather than rejected, so JSON with extra keys still
				// parses. A repeated key simply calls its setter again, so the last occurrence
				// wins.
				if (!parseValue(parser, listener, key, obj)) {
					parser.discardValue();
				}
			}
			// The listener receives the object only after every key has been applied.
			if (listener != null)
				listener.onAdd(obj);
			return obj;
		} else if (state == JsonPullParser.State.START_ARRAY) {
			throw new JsonFormatException(
					"not started '{'! Do you want the json array?");
		}
		throw new JsonFormatException("not started '{'!");
	}

	/**
	 * Matches the key case-sensitively against the JSON names. On a match it consumes the value
	 * and stores it, then returns true. It reads nothing itself when no branch here matches, and
	 * it returns false only when CharaInfoGen.parseValue does not claim the key either, so that
	 * get can discard the value.
	 */
	public static boolean parseValue(JsonPullParser parser,
			OnJsonObjectAddListener listener, String key, CardInfo obj)
			throws IOException, JsonFormatException {
		net.vvakame.util.jsonpullparser.JsonPullParser.State state;
		if ("UserHasCount".equals(key)) {
			// getEventType moves onto the value token and the getValue call reads that token, so
			// the two calls must stay in this order in every branch.
			state = parser.getEventType();
			// Numbers are read as long and narrowed to int, so a value outside int range wraps:
			// 4294967297 becomes 1.
			obj.setUserHasCount((int) parser.getValueLong());
			return true;
		} else if ("Description".equals(key)) {
			state = parser.getEventType();
			obj.setDescription(parser.getValueString());
			return true;
		} else if ("Rarity".equals(key)) {
			state = parser.getEventType();
			obj.setRarity((int) parser.getValueLong());
			return true;
		} else if ("CharacterName".equals(key)) {
			state = parser.getEventType();
			obj.setCharacterName(parser.getValueString());
			return true;
		} else if ("CardId".equals(key)) {
			state = parser.getEventType();
			// CardId keeps the full long, unlike the other numeric fields, which are narrowed.
			obj.setCardId(parser.getValueLong());
			return true;
		} else if ("Rank".equals(key)) {
			state = parser.getEventType();
			obj.setRank((int) parser.getValueLong());
			return true;
		} else if ("MaxRank".equals(key)) {
			state = parser.getEventType();
			obj.setMaxRank((int) parser.getValueLong());
			return true;
		} else if ("Exp".equals(key)) {
			state = parser.getEventType();
			obj.setExp((int) parser.getValueLong());
			return true;
		} else if ("MaxExp".equals(key)) {
			state = parser.getEventType();
			obj.setMaxExp((int) parser.getValueLong());
			return true;
		} else if ("TotalExp".equals(key)) {
			state = parser.getEventType();
			obj.setTotalExp((int) parser.getValueLong());
			return true;
		} else if ("Price".equals(key)) {
			state = parser.getEventType();
			obj.setPrice((int) parser.getValueLong());
			return true;
		} else if ("SpecialSkillMasterId".equals(key)) {
			state = parser.getEventType();
			obj.setSpecialSkillMasterId((int) parser.getValueLong());
			return true;
		} else if ("SpecialSkillName".equals(key)) {
			state = parser.getEventType();
			obj.setSpecialSkillName(parser.getValueString());
			return true;
		} else if ("SpecialSkillDetail".equals(key)) {
			state = parser.getEventType();
			obj.setSpecialSkillDetail(parser.getValueString());
			return true;
		} else if ("SpecialSkillTurn".equals(key)) {
			state = parser.getEventType();
			obj.setSpecialSkillTurn((int) parser.getValueLong());
			return true;
		} else if ("FeverSkillMasterId".equals(key)) {
			state = parser.getEventType();
			obj.setFeverSkillMasterId((int) parser.getValueLong());
			return true;
		} else if ("FeverSkillName".equals(key)) {
			state = parser.getEventType();
			obj.setFeverSkillName(parser.getValueString());
			return true;
		} else if ("FeverSkillDetail".equals(key)) {
			state = parser.getEventType();
			obj.setFeverSkillDetail(parser.getValueString());
			return true;
		} else if ("MainTextureName".equals(key)) {
			state = parser.getEventType();
			obj.setMainTextureName(parser.getValueString());
			return true;
		} else if ("ThumbnailTextureName".equals(key)) {
			state = parser.getEventType();
			obj.setThumbnailTextureName(parser.getValueString());
			return true;
		} else if ("CardMaster".equals(key)) {

			// No token is read here first. The parser still sits before the value, so
			// CardMasterGen.get reads the opening '{' or null itself and uses the same listener.
			CardMaster tmp = CardMasterGen.get(parser, listener);
			obj.setCardMaster(tmp);
			return true;
		} else if ("Goodness".equals(key)) {
			state = parser.getEventType();
			obj.setGoodness((int) parser.getValueLong());
			return true;
		} else if ("Friendness".equals(key)) {
			state = parser.getEventType();
			obj.setFriendness((int) parser.getValueLong());
			return true;
		} else if ("Cost".equals(key)) {
			state = parser.getEventType();
			obj.setCost((int) parser.getValueLong());
			return true;
		} else if ("IsNew".equals(key)) {
			state = parser.getEventType();
			obj.setNew(parser.getValueBoolean());
			return true;
		} else if ("NextExp".equals(key)) {
			state = parser.getEventType();
			obj.setNextExp((int) parser.getValueLong());
			return true;
		}

		// Keys not handled above go to CharaInfoGen.parseValue with the same CardInfo. Its answer
		// decides whether get discards the value.
		if (CharaInfoGen.parseValue(parser, listener, key, obj)) {
			return true;
		}
		return false;
	}

	/**
	 * Wraps the stream using the parser's default charset. The writer is flushed but not closed,
	 * so the caller still owns out.
	 */
	public static void encodeList(OutputStream out, List<? extends CardInfo> list)
			throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out,
				JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends CardInfo> list)
			throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * Top-level list form: a null list is written as "[]" rather than JSON null.
	 */
	public static void encodeListNullToBlank(Writer writer,
			List<? extends CardInfo> list) throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	/**
	 * Nested form, used for list-valued fields, where null becomes the literal null. Separators go
	 * only between elements, so two cards produce [a,b] with one comma and an empty list produces
	 * [].
	 */
	public static void encodeListNullToNull(Writer writer,
			List<? extends CardInfo> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);
			int size = list.size();
			for (int i = 0; i < size; i++) {
				CardInfo tmp = list.get(i);
				// Each element goes through encodeNullToNull, so a null entry is written as null,
				// not {}.
				encodeNullToNull(writer, tmp);
				if (i + 1 < size) {
					JsonUtil.addSeparator(writer);
				}
			}
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	public static void encode(OutputStream out, CardInfo obj)
			throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out,
				JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, CardInfo obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * Top-level object form: a null object is written as "{}" so the output is always an object.
	 */
	public static void encodeNullToBlank(Writer writer, CardInfo obj)
			throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * Nested form: null is written as the literal null, and this branch does not flush.
	 */
	public static void encodeNullToNull(Writer writer, CardInfo obj)
			throws IOException {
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
	 * Writes whatever CharaInfoGen.encodeValue writes, followed by the CardInfo keys in a fixed
	 * order. A comma goes before UserHasCount only when that call returns true. This method keeps
	 * the same contract: it returns true so that a caller adding keys after these writes a
	 * separator first.
	 */
	public static boolean encodeValue(Writer writer, CardInfo obj)
			throws IOException {
		if (CharaInfoGen.encodeValue(writer, obj)) {
			JsonUtil.addSeparator(writer);
		}
		JsonUtil.putKey(writer, "UserHasCount");
		JsonUtil.put(writer, obj.getUserHasCount());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Description");
		JsonUtil.put(writer, obj.getDescription());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Rarity");
		JsonUtil.put(writer, obj.getRarity());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "CharacterName");
		JsonUtil.put(writer, obj.getCharacterName());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "CardId");
		JsonUtil.put(writer, obj.getCardId());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Rank");
		JsonUtil.put(writer, obj.getRank());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "MaxRank");
		JsonUtil.put(writer, obj.getMaxRank());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Exp");
		JsonUtil.put(writer, obj.getExp());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "MaxExp");
		JsonUtil.put(writer, obj.getMaxExp());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "TotalExp");
		JsonUtil.put(writer, obj.getTotalExp());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Price");
		JsonUtil.put(writer, obj.getPrice());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "SpecialSkillMasterId");
		JsonUtil.put(writer, obj.getSpecialSkillMasterId());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "SpecialSkillName");
		JsonUtil.put(writer, obj.getSpecialSkillName());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "SpecialSkillDetail");
		JsonUtil.put(writer, obj.getSpecialSkillDetail());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "SpecialSkillTurn");
		JsonUtil.put(writer, obj.getSpecialSkillTurn());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "FeverSkillMasterId");
		JsonUtil.put(writer, obj.getFeverSkillMasterId());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "FeverSkillName");
		JsonUtil.put(writer, obj.getFeverSkillName());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "FeverSkillDetail");
		JsonUtil.put(writer, obj.getFeverSkillDetail());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "MainTextureName");
		JsonUtil.put(writer, obj.getMainTextureName());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "ThumbnailTextureName");
		JsonUtil.put(writer, obj.getThumbnailTextureName());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "CardMaster");
		// CardMaster uses its own encoder in the nested form, so a null CardMaster appears as null
		// and not {}.
		CardMasterGen.encodeNullToNull(writer, obj.getCardMaster());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Goodness");
		JsonUtil.put(writer, obj.getGoodness());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Friendness");
		JsonUtil.put(writer, obj.getFriendness());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Cost");
		JsonUtil.put(writer, obj.getCost());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "IsNew");
		JsonUtil.put(writer, obj.isNew());
		JsonUtil.addSeparator(writer);

		// NextExp is the last key and has no separator after it, so the endHash in
		// encodeNullToNull closes the object directly.
		JsonUtil.putKey(writer, "NextExp");
		JsonUtil.put(writer, obj.getNextExp());
		return true;
	}

}
