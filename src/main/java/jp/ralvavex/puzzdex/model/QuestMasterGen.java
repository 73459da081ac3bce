/*
 * Converts QuestMaster objects to and from JSON with JsonPullParser. The string, stream and parser
 * overloads of getList and get lead to the parser-taking versions, get sends each key to
 * parseValue, and encoding wraps encodeValue in braces or brackets. Keys mix snake_case names with
 * capitalised ones such as ColRate. Only the ten keys in parseValue are read or written; the
 * mission, cut-in, raid and dungeon fields have no key, so they keep their defaults after parsing
 * and are absent from output.
 */
package jp.ralvavex.puzzdex.model;

import static net.vvakame.util.jsonpullparser.JsonPullParser.State.END_ARRAY;
import static net.vvakame.util.jsonpullparser.JsonPullParser.State.END_HASH;
import static net.vvakame.util.jsonpullparser.JsonPullParser.State.KEY;
import static net.vvakame.util.jsonpullparser.JsonPullParser.State.START_ARRAY;
import static net.vvakame.util.jsonpullparser.JsonPullParser.State.START_HASH;
import static net.vvakame.util.jsonpullparser.JsonPullParser.State.VALUE_NULL;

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

public class QuestMasterGen {

	public static List<QuestMaster> getList(String json) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}

	public static List<QuestMaster> getList(String json, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);

		return getList(parser, listener);
	}

	public static List<QuestMaster> getList(InputStream in) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(in), null);
	}

	public static List<QuestMaster> getList(InputStream in, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, listener);
	}

	public static List<QuestMaster> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * Returns null for a top-level JSON null, and otherwise a list built by calling get for each
	 * element until lookAhead sees ]; a top-level object throws rather than being wrapped in a
	 * list.
	 */
	public static List<QuestMaster> getList(JsonPullParser parser, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		List<QuestMaster> result = new ArrayList<QuestMaster>();

		JsonPullParser.State eventType;

		eventType = parser.getEventType();
		if (eventType == VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			result = null;
		} else if (eventType == START_ARRAY) {
			while (parser.lookAhead() != END_ARRAY) {
				QuestMaster tmp = get(parser, listener);
				result.add(tmp);
			}

			// Consumes the ] that lookAhead only peeked at.
			parser.getEventType();
		} else if (eventType == START_HASH) {
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}

		return result;
	}

	public static QuestMaster get(String json) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	public static QuestMaster get(String json, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static QuestMaster get(InputStream in) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(in), null);
	}

	public static QuestMaster get(InputStream in, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, listener);
	}

	public static QuestMaster get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	public static QuestMaster get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {
		// A fresh instance means fields whose keys are absent stay at Java defaults: 0, false or
		// null.
		QuestMaster obj = new QuestMaster();
		JsonPullParser.State eventType = parser.getEventType();
		if (eventType == VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			obj = null;
		} else if (eventType == START_HASH) {
			// The parser must be on a KEY at the top of each pass; any other event, such as a
			// stray value, raises JsonFormatException.
			while ((eventType = parser.getEventType()) != END_HASH) {
				if (eventType != KEY) {
					throw new JsonFormatException("expect KEY. we got unexpected value. " + eventType);
				}

				String key = parser.getValueString();

				if (parseValue(parser, listener, key, obj)) {
					continue;
				}
				// Keys that parseValue does not know are skipped together with their full value.
				parser.discardValue();
			}
			if (listener != null) {
				listener.onAdd(obj);
			}
		} else if (eventType == START_ARRAY) {
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		return obj;
	}

	/**
	 * Keys must match exactly, case included, so questName or colRate would return false and be
	 * discarded.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key,
			QuestMaster obj) throws IOException, JsonFormatException {
		boolean result = true;

		if ("quest_master_id".equals(key)) {
			// Moves onto the value event before reading it; the list branches skip this because
			// JsonParseUtil consumes the array from its start.
			parser.getEventType();
			obj.setQuestMasterId((int) parser.getValueLong());
		} else if ("quest_name".equals(key)) {
			parser.getEventType();
			obj.setQuestName(parser.getValueString());
		} else if ("st".equals(key)) {
			parser.getEventType();
			obj.setSt((int) parser.getValueLong());
		} else
		if ("ColRate".equals(key)) {
			obj.setColRate(JsonParseUtil.parserIntegerList(parser));
		} else
		if ("bg_filename".equals(key)) {
			parser.getEventType();
			obj.setBgFilename(parser.getValueString());
		} else
		if ("area_master_id".equals(key)) {
			parser.getEventType();
			obj.setAreaMasterId((int) parser.getValueLong());
		} else
		if ("stage_master_id".equals(key)) {
			parser.getEventType();
			obj.setStageMasterId((int) parser.getValueLong());
		} else
		if ("free_access".equals(key)) {
			parser.getEventType();
			obj.setFreeAccess((int) parser.getValueLong());
		} else
		if("AllFoeDeformIds".equals(key)){
			obj.setAllFoeDeformIds(JsonParseUtil.parserIntegerList(parser));
		} else
		if("AllThumbnails".equals(key)){
			// AllThumbnails is the only string list, so it uses parserStringList; the other lists
			// are read as integers.
			obj.setAllThumbnails(JsonParseUtil.parserStringList(parser));
		} else
		{
			// Tells the caller to discard the value; obj is left unchanged.
			result = false;
		}

		return result;
	}

	/**
	 * Nothing closes this writer, so the caller still owns the stream; the flush inside the encode
	 * methods pushes the text through.
	 */
	public static void encodeList(OutputStream out, List<? extends QuestMaster> objlist) throws IOException {
		Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, objlist);
	}

	public static void encodeList(Writer out, List<? extends QuestMaster> objlist) throws IOException {
		encodeListNullToBlank(out, objlist);
	}

	public static void encodeListNullToBlank(Writer out, List<? extends QuestMaster> objlist) throws IOException {
		if (objlist == null) {
			out.write("[]");
			out.flush();
		} else {
			encodeListNullToNull(out, objlist);
		}
	}

	/**
	 * A null list becomes null here but [] through encodeList; each element goes through
	 * encodeNullToNull, so null entries appear as null.
	 */
	public static void encodeListNullToNull(Writer out, List<? extends QuestMaster> objlist) throws IOException {
		if (objlist == null) {
			out.write("null");
			out.flush();
		} else {
			JsonUtil.startArray(out);

			int size = objlist.size();
			for (int i = 0; i < size; i++) {
				QuestMaster obj = objlist.get(i);

				encodeNullToNull(out, obj);

				// With two items one separator follows index 0, and with one item there is none.
				if ((i + 1) < size) {
					JsonUtil.addSeparator(out);
				}
			}

			JsonUtil.endArray(out);
			out.flush();
		}
	}

	public static void encode(OutputStream out, QuestMaster obj) throws IOException {
		Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer out, QuestMaster obj) throws IOException {
		encodeNullToBlank(out, obj);
	}

	public static void encodeNullToBlank(Writer out, QuestMaster obj) throws IOException {
		if (obj == null) {
			out.write("{}");
			out.flush();
		} else {
			encodeNullToNull(out, obj);
		}
	}

	/**
	 * Used for list elements and by encodeNullToBlank; only the object branch flushes.
	 */
	public static void encodeNullToNull(Writer out, QuestMaster obj) throws IOException {
		if (obj == null) {
			out.write("null");
		} else {
			JsonUtil.startHash(out);

			encodeValue(out, obj);

			JsonUtil.endHash(out);
			out.flush();
		}
	}

	/**
	 * Writes ten keys in a fixed order under the same names parseValue reads, so the output parses
	 * back into the same ten fields; the last pair has no trailing separator and the method always
	 * returns true.
	 */
	public static boolean encodeValue(Writer out, QuestMaster obj) throws IOException {
		JsonUtil.putKey(out, "quest_master_id");
		JsonUtil.put(out, obj.getQuestMasterId());
		JsonUtil.addSeparator(out);
		JsonUtil.putKey(out, "quest_name");
		JsonUtil.put(out, obj.getQuestName());
		JsonUtil.addSeparator(out);
		JsonUtil.putKey(out, "st");
		JsonUtil.put(out, obj.getSt());
		JsonUtil.addSeparator(out);
		JsonUtil.putKey(out, "ColRate");
		JsonUtil.putIntegerList(out, obj.getColRate());
		JsonUtil.addSeparator(out);
		JsonUtil.putKey(out, "bg_filename");
		JsonUtil.put(out, obj.getBgFilename());
		JsonUtil.addSeparator(out);
		JsonUtil.putKey(out, "area_master_id");
		JsonUtil.put(out, obj.getAreaMasterId());
		JsonUtil.addSeparator(out);
		JsonUtil.putKey(out, "stage_master_id");
		JsonUtil.put(out, obj.getStageMasterId());
		JsonUtil.addSeparator(out);
		JsonUtil.putKey(out, "free_access");
		JsonUtil.put(out, obj.getFreeAccess());
		JsonUtil.addSeparator(out);
		JsonUtil.putKey(out, "AllFoeDeformIds");
		JsonUtil.putIntegerList(out, obj.getAllFoeDeformIds());
		JsonUtil.addSeparator(out);
		JsonUtil.putKey(out, "AllThumbnails");
		JsonUtil.putStringList(out, obj.getAllThumbnails());

		return true;
	}
}
