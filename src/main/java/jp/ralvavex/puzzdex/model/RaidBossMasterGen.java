/*
 * Converts RaidBossMaster objects to and from JSON, using the same steps as RaidBattleGen. The
 * String and InputStream overloads create a JsonPullParser and pass it to the parser-based getList
 * or get; getList calls get for each array element, and get hands each key to parseValue, which
 * sets the matching field and passes the nested FoeMaster to FoeMasterGen. RaidBattleGen calls get
 * and encodeNullToNull here for the boss inside a battle, sharing its parser, listener and writer.
 * encodeValue writes the same keys parseValue reads, so its output can be parsed back by get.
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

public class RaidBossMasterGen {

	public static List<RaidBossMaster> getList(String json) throws IOException,
			JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}

	public static List<RaidBossMaster> getList(String json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<RaidBossMaster> getList(InputStream stream)
			throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(stream), null);
	}

	public static List<RaidBossMaster> getList(InputStream stream,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return getList(parser, listener);
	}

	public static List<RaidBossMaster> getList(JsonPullParser parser)
			throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * The first getEventType call consumes the opening token, so the parser must sit just before
	 * an array or a JSON null.
	 */
	public static List<RaidBossMaster> getList(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		List<RaidBossMaster> list = new ArrayList<RaidBossMaster>();

		JsonPullParser.State evt = parser.getEventType();
		if (evt == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			// A JSON null yields null and [] yields an empty list, so callers must tell the two
			// apart.
			list = null;
			return list;
		}
		if (evt != JsonPullParser.State.START_ARRAY) {
			if (evt == JsonPullParser.State.START_HASH) {
				throw new JsonFormatException(
						"not started '['!, Do you want the json hash?");
			}
			throw new JsonFormatException("not started '['!");
		}

		while (true) {
			// Peeks without consuming so that get reads each element's own '{' or null token.
			JsonPullParser.State lookAhead = parser.lookAhead();
			if (lookAhead == JsonPullParser.State.END_ARRAY) {
				break;
			}
			// A JSON null element is added as a null entry rather than skipped.
			RaidBossMaster tmp = get(parser, listener);
			list.add(tmp);
		}

		// Consumes the END_ARRAY left by lookAhead so the parser is positioned after the whole
		// array.
		parser.getEventType();

		return list;
	}

	public static RaidBossMaster get(String json) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	public static RaidBossMaster get(String json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static RaidBossMaster get(InputStream stream) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(stream), null);
	}

	public static RaidBossMaster get(InputStream stream,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return get(parser, listener);
	}

	public static RaidBossMaster get(JsonPullParser parser) throws IOException,
			JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Returns null for a JSON null after onAdd(null), and throws JsonFormatException for an array
	 * or any token other than '{'.
	 */
	public static RaidBossMaster get(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {
		RaidBossMaster obj = new RaidBossMaster();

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

		// One key and its whole value are consumed per pass until END_HASH closes the object.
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
				// Skips the value of an unrecognised key, whatever its nesting, so unknown fields
				// are ignored.
				parser.discardValue();
			}
		}

		// Called after all fields, including FoeMaster, have been read, so any notifications from
		// the nested parse arrive before this boss's own.
		if (listener != null) {
			listener.onAdd(obj);
		}

		return obj;
	}

	/**
	 * Returns false for unknown keys and leaves the value for get to discard; FoeMaster is the
	 * only key not in snake_case.
	 */
	public static boolean parseValue(JsonPullParser parser,
			OnJsonObjectAddListener listener, String key, RaidBossMaster obj)
			throws IOException, JsonFormatException {

		if ("raid_boss_master_id".equals(key)) {
			// Advances onto the value token before it is read; the returned event itself is
			// unused.
			JsonPullParser.State evt_VALUES = parser.getEventType();
			obj.setRaidBossMasterId((int) parser.getValueLong());
		} else if ("raid_event_master_id".equals(key)) {
			JsonPullParser.State evt_VALUES = parser.getEventType();
			obj.setRaidEventMasterId((int) parser.getValueLong());
		} else if ("rank".equals(key)) {
			JsonPullParser.State evt_VALUES = parser.getEventType();
			// Narrowing keeps only the low 32 bits, so a value above 2147483647 wraps to a
			// negative int.
			obj.setRank((int) parser.getValueLong());
		} else if ("time_limit".equals(key)) {
			JsonPullParser.State evt_VALUES = parser.getEventType();
			obj.setTimeLimit((int) parser.getValueLong());
		} else if ("st".equals(key)) {
			JsonPullParser.State evt_VALUES = parser.getEventType();
			obj.setSt((int) parser.getValueLong());
		} else if ("name".equals(key)) {
			JsonPullParser.State evt_VALUES = parser.getEventType();
			// Text fields are read with getValueString instead of the long conversion used for the
			// numeric ones.
			obj.setName(parser.getValueString());
		} else if ("filename".equals(key)) {
			JsonPullParser.State evt_VALUES = parser.getEventType();
			obj.setFilename(parser.getValueString());
		} else if ("thumbnail".equals(key)) {
			JsonPullParser.State evt_VALUES = parser.getEventType();
			obj.setThumbnail(parser.getValueString());
		} else if ("bg".equals(key)) {
			JsonPullParser.State evt_VALUES = parser.getEventType();
			obj.setBg(parser.getValueString());
		} else if ("FoeMaster".equals(key)) {
			// Nested parse runs on the same parser and listener, leaving the parser after the
			// FoeMaster value for the next key.
			jp.ralvavex.puzzdex.model.FoeMaster tmp = jp.ralvavex.puzzdex.model.FoeMasterGen
					.get(parser, listener);
			obj.setFoeMaster(tmp);
		} else {
			return false;
		}

		return true;
	}

	public static void encodeList(OutputStream out,
			List<? extends RaidBossMaster> list) throws IOException {
		// Uses the parser's default charset; the writer is flushed but never closed, so closing
		// the stream stays with the caller.
		OutputStreamWriter writer = new OutputStreamWriter(out,
				JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer,
			List<? extends RaidBossMaster> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	public static void encodeListNullToBlank(Writer writer,
			List<? extends RaidBossMaster> list) throws IOException {
		// Null list is written as [] in this variant, while encodeListNullToNull writes null.
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	public static void encodeListNullToNull(Writer writer,
			List<? extends RaidBossMaster> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);

			int size = list.size();
			// Separator only between elements: with 2 elements one comma is written, after index
			// 0.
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

	public static void encode(OutputStream out, RaidBossMaster obj)
			throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out,
				JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, RaidBossMaster obj)
			throws IOException {
		encodeNullToBlank(writer, obj);
	}

	public static void encodeNullToBlank(Writer writer, RaidBossMaster obj)
			throws IOException {
		if (obj == null) {
			// Null object is written as {} here but as null by encodeNullToNull.
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	public static void encodeNullToNull(Writer writer, RaidBossMaster obj)
			throws IOException {
		if (obj == null) {
			// No flush on this branch; when called from a list or from RaidBattleGen the caller
			// flushes later.
			writer.write("null");
		} else {
			JsonUtil.startHash(writer);
			encodeValue(writer, obj);
			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	/**
	 * Writes only the key/value pairs, separated and with no trailing comma, between braces
	 * supplied by the caller; returns true in every case.
	 */
	public static boolean encodeValue(Writer writer, RaidBossMaster obj)
			throws IOException {

		// raid_boss_master_id

		JsonUtil.putKey(writer, "raid_boss_master_id");
		JsonUtil.put(writer, obj.getRaidBossMasterId());
		JsonUtil.addSeparator(writer);

		// raid_event_master_id

		JsonUtil.putKey(writer, "raid_event_master_id");
		JsonUtil.put(writer, obj.getRaidEventMasterId());
		JsonUtil.addSeparator(writer);

		// rank

		JsonUtil.putKey(writer, "rank");
		JsonUtil.put(writer, obj.getRank());
		JsonUtil.addSeparator(writer);

		// time_limit

		JsonUtil.putKey(writer, "time_limit");
		JsonUtil.put(writer, obj.getTimeLimit());
		JsonUtil.addSeparator(writer);

		// st

		JsonUtil.putKey(writer, "st");
		JsonUtil.put(writer, obj.getSt());
		JsonUtil.addSeparator(writer);

		// name

		JsonUtil.putKey(writer, "name");
		// Name, filename, thumbnail and bg are passed to the String form of JsonUtil.put.
		JsonUtil.put(writer, obj.getName());
		JsonUtil.addSeparator(writer);

		// filename

		JsonUtil.putKey(writer, "filename");
		JsonUtil.put(writer, obj.getFilename());
		JsonUtil.addSeparator(writer);

		// thumbnail

		JsonUtil.putKey(writer, "thumbnail");
		JsonUtil.put(writer, obj.getThumbnail());
		JsonUtil.addSeparator(writer);

		// bg

		JsonUtil.putKey(writer, "bg");
		JsonUtil.put(writer, obj.getBg());
		JsonUtil.addSeparator(writer);

		// FoeMaster

		JsonUtil.putKey(writer, "FoeMaster");
		// Nested FoeMaster is written as null when absent; it is the last field, so no separator
		// follows.
		jp.ralvavex.puzzdex.model.FoeMasterGen.encodeNullToNull(writer,
				obj.getFoeMaster());

		return true;
	}
}
