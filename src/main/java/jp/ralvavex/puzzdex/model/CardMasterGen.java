/*
 * Converts between JSON text and CardMaster objects using a pull parser and JsonUtil writers. The
 * String and InputStream overloads build a parser and pass it to the parser-based getList or get.
 * getList reads an array by calling get once per element, and get reads one hash key by key,
 * handing each key to parseValue. Nested skill, character and effect objects are parsed and
 * encoded by their own Gen classes. Encoding runs the other way, from encodeList or encode down to
 * encodeValue, which writes the same keys that parseValue accepts, so the output of an encode can
 * be parsed back.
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

public class CardMasterGen {

	/**
	 * Parses a whole JSON string; the listener is null, so no per-object callback fires.
	 */
	public static List<CardMaster> getList(String json) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}

	public static List<CardMaster> getList(String json, OnJsonObjectAddListener listener) throws IOException,
		JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<CardMaster> getList(InputStream in) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(in), null);
	}

	public static List<CardMaster> getList(InputStream in, OnJsonObjectAddListener listener) throws IOException,
		JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, listener);
	}

	public static List<CardMaster> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * The parser must still be positioned before the array's opening token, because the first
	 * getEventType here consumes that token.
	 */
	public static List<CardMaster> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException,
		JsonFormatException {
		List<CardMaster> list = new ArrayList<CardMaster>();

		State state = parser.getEventType();
		// A top-level JSON null returns null, not an empty list, and the listener is called once
		// with null.
		if (state == State.VALUE_NULL) {

			if (listener != null) {
				listener.onAdd(null);
			}
			list = null;
		} else if (state == State.START_ARRAY) {
			// lookAhead peeks without consuming, so each element's opening token is left for get
			// to read; "[]" exits at once and returns an empty list.
			while (parser.lookAhead() != State.END_ARRAY) {
				CardMaster tmp = CardMasterGen.get(parser, listener);
				list.add(tmp);
			}
			// Consumes the END_ARRAY token that lookAhead only peeked at, so a caller reading
			// further starts after the closing bracket.
			parser.getEventType();
		} else {
			// A hash where an array was expected gets a hint message, since callers often mix up
			// getList and get.
			if (state == State.START_HASH) {
				throw new JsonFormatException("not started '['!, Do you want the json hash?");
			}
			throw new JsonFormatException("not started '['!");
		}

		return list;
	}

	public static CardMaster get(String json) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	public static CardMaster get(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static CardMaster get(InputStream in) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(in), null);
	}

	public static CardMaster get(InputStream in, OnJsonObjectAddListener listener) throws IOException,
		JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, listener);
	}

	public static CardMaster get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Returns a new object for each call; the nested Gen calls inside parseValue fire the listener
	 * for inner objects before it fires for this outer object, because onAdd runs only after all
	 * keys are read.
	 */
	public static CardMaster get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException,
		IllegalStateException, JsonFormatException {
		CardMaster obj = new CardMaster();

		State state = parser.getEventType();
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			obj = null;
		} else if (state == State.START_HASH) {
			// Each pass consumes one KEY token, and parseValue or discardValue then consumes that
			// key's value. For example, {"card_master_id":5,"x":[1,2]} sets the id to 5, skips x
			// whole, and leaves every other field at its default.
			while ((state = parser.getEventType()) != State.END_HASH) {
				// A value where a key should be can only appear if the previous value was not
				// fully consumed, so this check catches input that is out of step.
				if (state != State.KEY) {
					throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
				}
				String key = parser.getValueString();

				if (!parseValue(parser, listener, key, obj)) {
					// don't know key, discard it's value.
					parser.discardValue();
				}
			}

			// The listener sees the object only after it is fully populated, so a callback can
			// rely on all present keys being set.
			if (listener != null) {
				listener.onAdd(obj);
			}
		} else {
			// An array where a hash was expected gets a hint message pointing to getList.
			if (state == State.START_ARRAY) {
				throw new JsonFormatException("not started '{'! Do you want the json array?");
			}
			throw new JsonFormatException("not started '{'!");
		}

		return obj;
	}

	/**
	 * Returns true when the key was recognised and its value consumed, and false otherwise so that
	 * get discards the value instead. A key repeated in one hash is applied each time, so the last
	 * value wins.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key,
		CardMaster obj) throws IOException, JsonFormatException {

		if ("card_master_id".equals(key)) {
			// Advances from the key to its value token before reading it; every scalar branch
			// needs this step, or the read would see the key again.
			parser.getEventType();
			// The long value is narrowed with a plain cast, so a number outside the int range
			// wraps: 4294967297 becomes 1.
			obj.setCardMasterId((int) parser.getValueLong());

		} else if ("card_name".equals(key)) {
			parser.getEventType();
			obj.setCardName(parser.getValueString());

		} else if ("character_master_id".equals(key)) {
			parser.getEventType();
			obj.setCharacterMasterId((int) parser.getValueLong());

		} else if ("element".equals(key)) {
			parser.getEventType();
			obj.setElement((int) parser.getValueLong());

		} else if ("side".equals(key)) {
			parser.getEventType();
			obj.setSide((int) parser.getValueLong());

		} else if ("rarity".equals(key)) {
			parser.getEventType();
			obj.setRarity((int) parser.getValueLong());

		} else if ("cost".equals(key)) {
			parser.getEventType();
			obj.setCost((int) parser.getValueLong());

		} else if ("max_rank".equals(key)) {
			parser.getEventType();
			obj.setMaxRank((int) parser.getValueLong());

		} else if ("description".equals(key)) {
			parser.getEventType();
			obj.setDescription(parser.getValueString());

		} else if ("skill_master_id".equals(key)) {
			parser.getEventType();
			obj.setSkillMasterId((int) parser.getValueLong());

		} else if ("skill_name".equals(key)) {
			parser.getEventType();
			obj.setSkillName(parser.getValueString());

		} else if ("skill_turn".equals(key)) {
			parser.getEventType();
			obj.setSkillTurn((int) parser.getValueLong());

		} else if ("fever_skill_master_id".equals(key)) {
			parser.getEventType();
			obj.setFeverSkillMasterId((int) parser.getValueLong());

		} else if ("fever_skill_name".equals(key)) {
			parser.getEventType();
			obj.setFeverSkillName(parser.getValueString());

		} else if ("evolve_to".equals(key)) {
			parser.getEventType();
			obj.setEvolveTo((int) parser.getValueLong());

		} else if ("special_skill_cutin".equals(key)) {
			parser.getEventType();
			obj.setSpecialSkillCutin(parser.getValueString());

		} else if ("fever_skill_cutin".equals(key)) {
			parser.getEventType();
			obj.setFeverSkillCutin(parser.getValueString());

		} else if ("SpecialSkill".equals(key)) {

			// There is no getEventType here, because the nested get reads the opening token itself
			// and also accepts a JSON null.
			SpecialSkillMaster tmp = SpecialSkillMasterGen.get(parser, listener);
			obj.setSpecialSkill(tmp);

		} else if ("FeverSkill".equals(key)) {

			FeverSkillMaster tmp = FeverSkillMasterGen.get(parser, listener);
			obj.setFeverSkill(tmp);

		} else if ("CharacterMaster".equals(key)) {

			CharacterMaster tmp = CharacterMasterGen.get(parser, listener);
			obj.setCharacterMaster(tmp);

		} else if ("SpecialSkillEffect".equals(key)) {

			// Both effect keys use the same EffectMasterGen and differ only in which field
			// receives the result.
			EffectMaster tmp = EffectMasterGen.get(parser, listener);
			obj.setSpecialSkillEffect(tmp);

		} else if ("FeverSkillEffect".equals(key)) {

			EffectMaster tmp = EffectMasterGen.get(parser, listener);
			obj.setFeverSkillEffect(tmp);

		} else if ("material_exp_base".equals(key)) {
			parser.getEventType();
			obj.setMaterialExpBase((int) parser.getValueLong());

		} else if ("material_exp_rate".equals(key)) {
			parser.getEventType();
			obj.setMaterialExpRate((int) parser.getValueLong());

		} else if ("recycle_medal_gain_base".equals(key)) {
			parser.getEventType();
			obj.setRecycleMedalGainBase((int) parser.getValueLong());

		} else {
			// Unknown keys are not an error; get discards their value, so new server fields do not
			// break parsing.
			return false;
		}
		return true;
	}

	/**
	 * The writer wraps the stream with the parser's default charset and is flushed by the callee
	 * but never closed, so the stream stays open for the caller.
	 */
	public static void encodeList(OutputStream out, List<? extends CardMaster> list) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends CardMaster> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * A null list becomes "[]" so that the output is always an array.
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends CardMaster> list) throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	/**
	 * Unlike the Blank variant, a null list becomes the literal null, and null elements inside a
	 * list are written as null.
	 */
	public static void encodeListNullToNull(Writer writer, List<? extends CardMaster> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);
			int size = list.size();
			for (int i = 0; i < size; i++) {

				encodeNullToNull(writer, list.get(i));
				// A separator is written only between elements: three cards produce two separators
				// and no trailing comma.
				if (i + 1 < size) {
					JsonUtil.addSeparator(writer);
				}

			}
			JsonUtil.endArray(writer);
			// Flushes once after the whole array, which also covers elements written by the null
			// branch of encodeNullToNull, since that branch does not flush.
			writer.flush();
		}
	}

	public static void encode(OutputStream out, CardMaster obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, CardMaster obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * A null object becomes "{}", which get parses back as a CardMaster with every field at its
	 * default.
	 */
	public static void encodeNullToBlank(Writer writer, CardMaster obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * The null branch writes null without flushing, which suits a nested value inside a larger
	 * document that the caller flushes.
	 */
	public static void encodeNullToNull(Writer writer, CardMaster obj) throws IOException {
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
	 * Writes every field in the same key order that parseValue lists, with a separator before each
	 * key except the first. Without that last-key rule there would be a trailing comma before
	 * endHash. The method always returns true.
	 */
	public static boolean encodeValue(Writer writer, CardMaster obj) throws IOException {

		JsonUtil.putKey(writer, "card_master_id");
		JsonUtil.put(writer, obj.getCardMasterId());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "card_name");
		JsonUtil.put(writer, obj.getCardName());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "character_master_id");
		JsonUtil.put(writer, obj.getCharacterMasterId());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "element");
		JsonUtil.put(writer, obj.getElement());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "side");
		JsonUtil.put(writer, obj.getSide());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "rarity");
		JsonUtil.put(writer, obj.getRarity());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "cost");
		JsonUtil.put(writer, obj.getCost());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "max_rank");
		JsonUtil.put(writer, obj.getMaxRank());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "description");
		JsonUtil.put(writer, obj.getDescription());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "skill_master_id");
		JsonUtil.put(writer, obj.getSkillMasterId());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "skill_name");
		JsonUtil.put(writer, obj.getSkillName());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "skill_turn");
		JsonUtil.put(writer, obj.getSkillTurn());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "fever_skill_master_id");
		JsonUtil.put(writer, obj.getFeverSkillMasterId());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "fever_skill_name");
		JsonUtil.put(writer, obj.getFeverSkillName());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "evolve_to");
		JsonUtil.put(writer, obj.getEvolveTo());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "special_skill_cutin");
		JsonUtil.put(writer, obj.getSpecialSkillCutin());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "fever_skill_cutin");
		JsonUtil.put(writer, obj.getFeverSkillCutin());

		JsonUtil.addSeparator(writer);

		// The nested Gen writes null for an absent object, and get on that output calls the
		// listener with null for this key.
		JsonUtil.putKey(writer, "SpecialSkill");
		SpecialSkillMasterGen.encodeNullToNull(writer, obj.getSpecialSkill());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "FeverSkill");
		FeverSkillMasterGen.encodeNullToNull(writer, obj.getFeverSkill());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "CharacterMaster");
		CharacterMasterGen.encodeNullToNull(writer, obj.getCharacterMaster());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "SpecialSkillEffect");
		EffectMasterGen.encodeNullToNull(writer, obj.getSpecialSkillEffect());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "FeverSkillEffect");
		EffectMasterGen.encodeNullToNull(writer, obj.getFeverSkillEffect());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "material_exp_base");
		JsonUtil.put(writer, obj.getMaterialExpBase());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "material_exp_rate");
		JsonUtil.put(writer, obj.getMaterialExpRate());

		JsonUtil.addSeparator(writer);

		// This last pair has no separator after it, because encodeNullToNull closes the hash
		// straight after this method returns.
		JsonUtil.putKey(writer, "recycle_medal_gain_base");
		JsonUtil.put(writer, obj.getRecycleMedalGainBase());

		return true;
	}

}
