/*
 * Converts RaidBattle objects to and from JSON text with the jsonpullparser streaming API. Every
 * String and InputStream overload builds a JsonPullParser and passes it to the parser-based
 * getList or get. getList reads an array by calling get for each element, and get walks one
 * object's keys, handing each to parseValue, which calls the matching setter and passes the nested
 * RaidBossMaster to RaidBossMasterGen. Encoding runs the other way: encode and encodeList route to
 * encodeNullToNull and encodeListNullToNull, and encodeValue writes the fields under the same keys
 * parseValue reads. The listener given to a parse is also handed to nested parsing, so it hears
 * about inner objects too.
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
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class RaidBattleGen {

	public static List<RaidBattle> getList(String json) throws IOException,
			JsonFormatException {
		// Convenience entry point with no listener; the parser is created from the whole string
		// and read from its first token.
		return getList(JsonPullParser.newParser(json), null);
	}

	public static List<RaidBattle> getList(String json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<RaidBattle> getList(InputStream stream)
			throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(stream), null);
	}

	public static List<RaidBattle> getList(InputStream stream,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return getList(parser, listener);
	}

	public static List<RaidBattle> getList(JsonPullParser parser)
			throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * Expects the parser to sit just before an array or a JSON null token, because the first
	 * getEventType call here consumes that token.
	 */
	public static List<RaidBattle> getList(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		List<RaidBattle> list = new ArrayList<RaidBattle>();

		JsonPullParser.State evt = parser.getEventType();
		if (evt == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			// The list built above is dropped, so a JSON null gives a null result, unlike [] which
			// gives an empty list; callers must handle both.
			list = null;
			return list;
		}
		if (evt != JsonPullParser.State.START_ARRAY) {
			// A hash start gets its own message so that a caller who passed one object to getList
			// sees the likely mix-up.
			if (evt == JsonPullParser.State.START_HASH) {
				throw new JsonFormatException(
						"not started '['!, Do you want the json hash?");
			}
			throw new JsonFormatException("not started '['!");
		}

		while (true) {
			// lookAhead only peeks, so get can read the element's own start token itself;
			// consuming it here would make get throw "not started '{'".
			JsonPullParser.State lookAhead = parser.lookAhead();
			if (lookAhead == JsonPullParser.State.END_ARRAY) {
				break;
			}
			// A null element comes back from get as null and is added as is, so [{...},null]
			// yields a list of two entries whose second is null.
			RaidBattle tmp = get(parser, listener);
			list.add(tmp);
		}

		// Consumes the END_ARRAY that lookAhead saw, leaving the parser after the array so an
		// enclosing parse can go on with its next key.
		parser.getEventType();

		return list;
	}

	public static RaidBattle get(String json) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	public static RaidBattle get(String json, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static RaidBattle get(InputStream stream) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(stream), null);
	}

	public static RaidBattle get(InputStream stream,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return get(parser, listener);
	}

	public static RaidBattle get(JsonPullParser parser) throws IOException,
			JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Expects the parser just before '{' or null; returns a filled object, or null for a JSON null
	 * after telling the listener onAdd(null).
	 */
	public static RaidBattle get(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {
		RaidBattle obj = new RaidBattle();

		JsonPullParser.State evt = parser.getEventType();
		if (evt == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		}
		if (evt != JsonPullParser.State.START_HASH) {
			if (evt == JsonPullParser.State.START_ARRAY) {
				throw new JsonFormatException(
						"not started '{'! Do you want the json array?");
			}
			throw new JsonFormatException("not started '{'!");
		}

		// Each pass reads one key and then its whole value, so parseValue or discardValue must
		// leave the parser just before the next KEY or END_HASH.
		while (true) {
			evt = parser.getEventType();
			if (evt == JsonPullParser.State.END_HASH) {
				break;
			}
			if (evt != JsonPullParser.State.KEY) {
				throw new JsonFormatException(
						"expect KEY. we got unexpected value. " + evt);
			}

			String key = parser.getValueString();

			boolean handled = parseValue(parser, listener, key, obj);
			if (handled == false) {
				// Unknown keys have their value skipped, nested arrays and objects included, so
				// extra fields in the input do not stop the parse.
				parser.discardValue();
			}
		}

		// Fires only after every field is read, so for a battle holding a boss, onAdd receives the
		// RaidBossMaster first and the RaidBattle after it.
		if (listener != null) {
			listener.onAdd(obj);
		}

		return obj;
	}

	/**
	 * Returns true when the key is known and its value has been consumed; false leaves the value
	 * unread for get to discard. Keys are the JSON names: most are snake_case, but
	 * AttackUserIdList and RaidBossMaster are not.
	 */
	public static boolean parseValue(JsonPullParser parser,
			OnJsonObjectAddListener listener, String key, RaidBattle obj)
			throws IOException, JsonFormatException {

		if ("raid_battle_id".equals(key)) {
			// The unused getEventType call advances onto the value token; without it getValueLong
			// would read at the key rather than at this value.
			JsonPullParser.State evt_VALUES = parser.getEventType();
			obj.setRaidBattleId(parser.getValueLong());
		} else if ("raid_boss_master_id".equals(key)) {
			JsonPullParser.State evt_VALUES = parser.getEventType();
			// The cast keeps only the low 32 bits, so 2147483648 in the input becomes -2147483648.
			obj.setRaidBossMasterId((int) parser.getValueLong());
		} else if ("hp".equals(key)) {
			JsonPullParser.State evt_VALUES = parser.getEventType();
			obj.setHp((int) parser.getValueLong());
		} else if ("time_limit_unixtime".equals(key)) {
			JsonPullParser.State evt_VALUES = parser.getEventType();
			obj.setTimeLimitUnixtime(parser.getValueLong());
		} else if ("owner_user_id".equals(key)) {
			JsonPullParser.State evt_VALUES = parser.getEventType();
			obj.setOwnerUserId(parser.getValueLong());
		} else if ("mvp_damage".equals(key)) {
			JsonPullParser.State evt_VALUES = parser.getEventType();
			obj.setMvpDamage((int) parser.getValueLong());
		} else if ("AttackUserIdList".equals(key)) {
			// The helper is handed the parser before the array value, so no getEventType call
			// comes first here.
			List<Long> tmp = JsonParseUtil.parserLongList(parser);
			obj.setAttackUserId(tmp);
		} else if ("status".equals(key)) {
			JsonPullParser.State evt_VALUES = parser.getEventType();
			obj.setStatus((int) parser.getValueLong());
		} else if ("RaidBossMaster".equals(key)) {
			// Same parser and listener are passed on; for a JSON null RaidBossMasterGen.get
			// notifies onAdd(null) and returns null, so the battle's boss stays null.
			jp.ralvavex.puzzdex.model.RaidBossMaster tmp = jp.ralvavex.puzzdex.model.RaidBossMasterGen
					.get(parser, listener);
			obj.setRaidBossMaster(tmp);
		} else {
			return false;
		}

		return true;
	}

	public static void encodeList(OutputStream out,
			List<? extends RaidBattle> list) throws IOException {
		// The stream is wrapped with the parser's default charset; the writer is only flushed,
		// never closed, so the caller still owns the stream.
		OutputStreamWriter writer = new OutputStreamWriter(out,
				JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends RaidBattle> list)
			throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * Null list is written as [] here, while encodeListNullToNull writes null.
	 */
	public static void encodeListNullToBlank(Writer writer,
			List<? extends RaidBattle> list) throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	public static void encodeListNullToNull(Writer writer,
			List<? extends RaidBattle> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);

			// A separator goes only between elements: with 3 elements it follows index 0 and 1 and
			// not the last, giving [a,b,c].
			int size = list.size();
			for (int i = 0; i < size; i++) {
				// Null elements are written as the literal null, not as {}.
				encodeNullToNull(writer, list.get(i));
				if (i + 1 < size) {
					JsonUtil.addSeparator(writer);
				}
			}

			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	public static void encode(OutputStream out, RaidBattle obj)
			throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out,
				JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, RaidBattle obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	public static void encodeNullToBlank(Writer writer, RaidBattle obj)
			throws IOException {
		if (obj == null) {
			// Null object becomes {} in this variant.
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	public static void encodeNullToNull(Writer writer, RaidBattle obj)
			throws IOException {
		if (obj == null) {
			// No flush on this branch; inside a list the enclosing encodeListNullToNull flushes
			// once the array is closed.
			writer.write("null");
		} else {
			JsonUtil.startHash(writer);
			encodeValue(writer, obj);
			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	/**
	 * Writes the fields inside braces the caller supplies, in a fixed order with a separator after
	 * each but the last, so there is no trailing comma; returns true in every case.
	 */
	public static boolean encodeValue(Writer writer, RaidBattle obj)
			throws IOException {

		// raid_battle_id

		JsonUtil.putKey(writer, "raid_battle_id");
		JsonUtil.put(writer, obj.getRaidBattleId());
		JsonUtil.addSeparator(writer);

		// raid_boss_master_id

		JsonUtil.putKey(writer, "raid_boss_master_id");
		JsonUtil.put(writer, obj.getRaidBossMasterId());
		JsonUtil.addSeparator(writer);

		// hp

		JsonUtil.putKey(writer, "hp");
		JsonUtil.put(writer, obj.getHp());
		JsonUtil.addSeparator(writer);

		// time_limit_unixtime

		JsonUtil.putKey(writer, "time_limit_unixtime");
		JsonUtil.put(writer, obj.getTimeLimitUnixtime());
		JsonUtil.addSeparator(writer);

		// owner_user_id

		JsonUtil.putKey(writer, "owner_user_id");
		JsonUtil.put(writer, obj.getOwnerUserId());
		JsonUtil.addSeparator(writer);

		// mvp_damage

		JsonUtil.putKey(writer, "mvp_damage");
		JsonUtil.put(writer, obj.getMvpDamage());
		JsonUtil.addSeparator(writer);

		// AttackUserIdList

		JsonUtil.putKey(writer, "AttackUserIdList");
		// Key is AttackUserIdList to match parseValue, though the getter is named getAttackUserId.
		JsonUtil.putLongList(writer, obj.getAttackUserId());
		JsonUtil.addSeparator(writer);

		// status

		JsonUtil.putKey(writer, "status");
		JsonUtil.put(writer, obj.getStatus());
		JsonUtil.addSeparator(writer);

		// RaidBossMaster

		JsonUtil.putKey(writer, "RaidBossMaster");
		// Goes through encodeNullToNull, so a missing boss is written as null rather than {}; it
		// is the last field, so no separator follows.
		jp.ralvavex.puzzdex.model.RaidBossMasterGen.encodeNullToNull(writer,
				obj.getRaidBossMaster());

		return true;
	}
}
