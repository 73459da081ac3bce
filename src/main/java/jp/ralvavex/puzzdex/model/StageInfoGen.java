/*
 * Converts between JSON text and StageInfo objects in both directions using a pull parser. Reading
 * starts from a String, InputStream or parser and ends in getList, which walks an array and calls
 * get once per element. get reads each key/value pair and hands it to parseValue; the nested
 * Quests array is passed on to QuestInfoGen along with the same listener. Writing goes the other
 * way: encodeList and encode decide how a null input is written, encodeNullToNull wraps one object
 * in braces, and encodeValue emits every field in a fixed order. When a listener is given, it
 * receives each finished object, or null.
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
import net.vvakame.util.jsonpullparser.util.JsonParseUtil;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/**
 * {@link StageInfo} のパーサイベントをハンドルするジェネレータ
 */
public class StageInfoGen {

	/**
	 * The String and InputStream overloads only build a parser from the input and delegate to the
	 * two-argument parser form; the one-argument forms pass a null listener, so no callbacks fire.
	 */
	public static List<StageInfo> getList(String json) throws IOException, JsonFormatException {

		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, null);
	}

	public static List<StageInfo> getList(String json, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<StageInfo> getList(InputStream in) throws IOException, JsonFormatException {

		JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, null);
	}

	public static List<StageInfo> getList(InputStream in, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, listener);
	}

	public static List<StageInfo> getList(JsonPullParser parser) throws IOException, JsonFormatException {

		return getList(parser, null);
	}

	/**
	 * Reads one JSON array of StageInfo objects. The first event must be START_ARRAY. A JSON null
	 * returns null rather than an empty list and is reported as onAdd(null), while [] returns an
	 * empty list; a hash or any other start throws JsonFormatException.
	 */
	public static List<StageInfo> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		List<StageInfo> list = new ArrayList<StageInfo>();

		State state = parser.getEventType();
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (state == State.START_ARRAY) {
			// ok
		} else if (state == State.START_HASH) {
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}

		// lookAhead peeks without consuming, so each element's opening brace is still unread when
		// get starts; the loop ends as soon as the next event would close the array.
		while (parser.lookAhead() != State.END_ARRAY) {
			StageInfo tmp = get(parser, listener);
			list.add(tmp);
		}

		// Consuming the closing bracket leaves the parser just past the array, so that when this
		// list is a value inside an enclosing object, the caller's next read lands on the
		// following key.
		parser.getEventType(); // END_ARRAY always

		return list;
	}

	public static StageInfo get(String json) throws IOException, JsonFormatException {

		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, null);
	}

	public static StageInfo get(String json, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static StageInfo get(InputStream in) throws IOException, JsonFormatException {

		JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, null);
	}

	public static StageInfo get(InputStream in, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, listener);
	}

	public static StageInfo get(JsonPullParser parser) throws IOException, JsonFormatException {

		return get(parser, null);
	}

	/**
	 * Reads one JSON object into a new StageInfo, with its keys in any order. Each key goes to
	 * parseValue. If the key is unknown, its whole value (scalar, array or object) is skipped, so
	 * the next pass again starts on a KEY. A JSON null returns null and calls onAdd(null). The
	 * listener receives obj only after END_HASH, once every present field is set.
	 */
	public static StageInfo get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {

		StageInfo obj = new StageInfo();

		State state = parser.getEventType();
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (state == State.START_HASH) {
		// ok
		} else if (state == State.START_ARRAY) {
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		// Every pass must begin on a KEY. A value found where a key belongs throws, and the
		// message includes the state that was found.
		while ((state = parser.getEventType()) != State.END_HASH) {
			if (state != State.KEY) {
				throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
			}
			String key = parser.getValueString();

			boolean isParsed = parseValue(parser, listener, key, obj);
			if (isParsed == false) {
				parser.discardValue();
			}
		}

		if (listener != null) {
			listener.onAdd(obj);
		}
		return obj;
	}

	/**
	 * Reads the value for one key into obj and returns true. For an unknown key it consumes
	 * nothing and returns false, so get can discard the value. Scalar branches first advance to
	 * the value event with getEventType and then read it. Numbers arrive as long or double and are
	 * narrowed by cast: a StageId read as 12L becomes int 12, and a bonus rate read as a double
	 * becomes a float.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key,
			StageInfo obj) throws IOException, JsonFormatException {

		if ("StageId".equals(key)) {
			parser.getEventType();
			obj.setStageId((int) parser.getValueLong());

		} else if ("ColRate".equals(key)) {
			// The list helper consumes the array itself, so no getEventType call comes first. A
			// null result leaves colRate as it was.
			List<Integer> colRate = JsonParseUtil.parserIntegerList(parser);
			if (colRate != null) {
				obj.setColRate(colRate);
			}

		} else if ("StageName".equals(key)) {
			parser.getEventType();
			obj.setStageName(parser.getValueString());

		} else if ("St".equals(key)) {
			parser.getEventType();
			obj.setSt((int) parser.getValueLong());

		} else if ("Quests".equals(key)) {
			// Hands the whole nested array to QuestInfoGen, which consumes it, and passes the same
			// listener along.
			obj.setQuests(QuestInfoGen.getList(parser, listener));

		} else if ("bonus_rate1".equals(key)) {
			parser.getEventType();
			obj.setBonusRate1((float) parser.getValueDouble());

		} else if ("bonus_rate2".equals(key)) {
			parser.getEventType();
			obj.setBonusRate2((float) parser.getValueDouble());

		} else if ("QuestType".equals(key)) {
			parser.getEventType();
			obj.setQuestType((int) parser.getValueLong());

		} else if ("Param1".equals(key)) {
			// The JSON keys Param1 to Param3 fill the questParam1 to questParam3 properties.
			// encodeValue writes them under the same keys, so its output reads back in here.
			parser.getEventType();
			obj.setQuestParam1((int) parser.getValueLong());

		} else if ("Param2".equals(key)) {
			parser.getEventType();
			obj.setQuestParam2((int) parser.getValueLong());

		} else if ("Param3".equals(key)) {
			parser.getEventType();
			obj.setQuestParam3((int) parser.getValueLong());

		} else if ("Star".equals(key)) {
			parser.getEventType();
			obj.setStar((int) parser.getValueLong());

		} else if ("Point".equals(key)) {
			parser.getEventType();
			obj.setPoint((int) parser.getValueLong());

		} else if ("Step".equals(key)) {
			parser.getEventType();
			obj.setStep((int) parser.getValueLong());

		} else if ("Time".equals(key)) {
			parser.getEventType();
			// Time stays a long with no narrowing, unlike the other integer fields.
			obj.setTime(parser.getValueLong());

		} else {
			return false;
		}

		return true;
	}

	/**
	 * Wraps the stream in a writer that uses the parser's default charset. The callee flushes the
	 * writer but never closes it, so out remains the caller's to close.
	 */
	public static void encodeList(OutputStream out, List<? extends StageInfo> list) throws IOException {

		Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends StageInfo> list) throws IOException {

		encodeListNullToBlank(writer, list);
	}

	/**
	 * A null list is written as an empty array [], so readers of this form always receive an
	 * array.
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends StageInfo> list) throws IOException {

		if (list == null) {
			writer.write("[]");
			writer.flush();
			return;
		}

		encodeListNullToNull(writer, list);
	}

	/**
	 * A null list is written as the literal null, which getList reads back as null. Separators go
	 * only between elements: three items produce [{..},{..},{..}]. A null element is written as
	 * null inside the array.
	 */
	public static void encodeListNullToNull(Writer writer, List<? extends StageInfo> list) throws IOException {

		if (list == null) {
			writer.write("null");
			writer.flush();
			return;
		}

		JsonUtil.startArray(writer);
		final int size = list.size();
		for (int i = 0; i < size; i++) {
			encodeNullToNull(writer, list.get(i));
			if (i + 1 < size) {
				JsonUtil.addSeparator(writer);
			}
		}
		JsonUtil.endArray(writer);

		writer.flush();
	}

	public static void encode(OutputStream out, StageInfo obj) throws IOException {

		Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, StageInfo obj) throws IOException {

		encodeNullToBlank(writer, obj);
	}

	/**
	 * A null object is written as {} rather than null.
	 */
	public static void encodeNullToBlank(Writer writer, StageInfo obj) throws IOException {

		if (obj == null) {
			writer.write("{}");
			writer.flush();
			return;
		}

		encodeNullToNull(writer, obj);
	}

	/**
	 * This null branch writes without flushing. When it runs inside encodeListNullToNull, that
	 * method's flush after the closing bracket covers it.
	 */
	public static void encodeNullToNull(Writer writer, StageInfo obj) throws IOException {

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
	 * Writes every field as key/value pairs in a fixed order, with a separator after each one
	 * except Time. Time must therefore stay last, or the separators must move with it. The keys
	 * match those parseValue accepts, so the output round-trips through get. Quests uses the
	 * null-to-null list form, so a null quest list becomes null. Always returns true.
	 */
	public static boolean encodeValue(Writer writer, StageInfo obj) throws IOException {

		JsonUtil.putKey(writer, "StageId");
		JsonUtil.put(writer, obj.getStageId());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "ColRate");
		JsonUtil.putIntegerList(writer, obj.getColRate());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "StageName");
		JsonUtil.put(writer, obj.getStageName());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "St");
		JsonUtil.put(writer, obj.getSt());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Quests");
		QuestInfoGen.encodeListNullToNull(writer, obj.getQuests());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "bonus_rate1");
		JsonUtil.put(writer, obj.getBonusRate1());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "bonus_rate2");
		JsonUtil.put(writer, obj.getBonusRate2());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "QuestType");
		JsonUtil.put(writer, obj.getQuestType());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Param1");
		JsonUtil.put(writer, obj.getQuestParam1());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Param2");
		JsonUtil.put(writer, obj.getQuestParam2());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Param3");
		JsonUtil.put(writer, obj.getQuestParam3());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Star");
		JsonUtil.put(writer, obj.getStar());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Point");
		JsonUtil.put(writer, obj.getPoint());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Step");
		JsonUtil.put(writer, obj.getStep());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Time");
		JsonUtil.put(writer, obj.getTime());

		return true;
	}

}
