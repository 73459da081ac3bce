/*
 * Converts EffectMaster objects to and from JSON with a pull parser, using static helpers only.
 * Reading funnels every String, InputStream or parser overload into get(parser, listener), which
 * walks one hash and passes each key to parseValue. getList repeats get over an array until the
 * parser peeks at the closing bracket. Writing funnels through encodeNullToNull, which wraps
 * encodeValue in braces, and the list encoders call it once per element with separators in
 * between. The keys written by encodeValue are the same ones parseValue matches, so an encoded
 * object can be read back, and an optional listener is told of each object, or null, once it is
 * built.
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

public class EffectMasterGen {

	/**
	 * JSON文字列からリストを生成します
	 */
	public static List<EffectMaster> getList(String json) throws IOException, JsonFormatException {
		// Convenience overloads here and below only build a parser and pass a null listener; all
		// reading logic lives in getList(parser, listener).
		return getList(JsonPullParser.newParser(json), null);
	}

	/**
	 * JSON文字列からリストを生成します
	 */
	public static List<EffectMaster> getList(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	/**
	 * InputStreamからリストを生成します
	 */
	public static List<EffectMaster> getList(InputStream stream) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(stream), null);
	}

	/**
	 * InputStreamからリストを生成します
	 */
	public static List<EffectMaster> getList(InputStream stream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return getList(parser, listener);
	}

	/**
	 * リストを生成します
	 */
	public static List<EffectMaster> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * リストを生成します
	 */
	public static List<EffectMaster> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		// The list is created up front but replaced by null when the JSON value is null, so
		// callers get null for "null" and an empty list for "[]".
		List<EffectMaster> list = new ArrayList<EffectMaster>();
		JsonPullParser.State eventType = parser.getEventType();
		if (eventType == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				// The listener still hears about a null top-level value, through onAdd(null).
				listener.onAdd(null);
			}
			list = null;
		} else if (eventType == JsonPullParser.State.START_ARRAY) {
			// lookAhead peeks without consuming, so get still reads the element's own first event;
			// a null element comes back from get as null and is stored as a null entry.
			while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
				EffectMaster tmp = get(parser, listener);
				list.add(tmp);
			}
			// Pop the array event marker
			parser.getEventType();
		} else if (eventType == JsonPullParser.State.START_HASH) {
			// A top-level object gets its own message, pointing the caller to get instead of
			// getList.
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}

		return list;
	}

	/**
	 * EffectMasterを生成します
	 */
	public static EffectMaster get(String json) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	/**
	 * EffectMasterを生成します
	 */
	public static EffectMaster get(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	/**
	 * EffectMasterを生成します
	 */
	public static EffectMaster get(InputStream stream) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(stream), null);
	}

	/**
	 * EffectMasterを生成します
	 */
	public static EffectMaster get(InputStream stream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return get(parser, listener);
	}

	/**
	 * EffectMasterを生成します
	 */
	public static EffectMaster get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * EffectMasterを生成します
	 */
	public static EffectMaster get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {
		// The object is allocated before the null check, so for a JSON null it is dropped and null
		// is returned.
		EffectMaster obj = new EffectMaster();

		JsonPullParser.State eventType;
		eventType = parser.getEventType();
		if (eventType == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		}

		if (eventType != JsonPullParser.State.START_HASH) {
			if (eventType == JsonPullParser.State.START_ARRAY) {
				throw new JsonFormatException("not started '{'! Do you want the json array?");
			}
			throw new JsonFormatException("not started '{'!");
		}
		// Loops over key/value pairs until the closing brace; each value after a KEY must either
		// be consumed by parseValue or skipped by discardValue before the next key is read.
		for (;;) {
			eventType = parser.getEventType();
			if (eventType == JsonPullParser.State.END_HASH) { // hash end
				break;
			}
			if (eventType == JsonPullParser.State.KEY) {
				String key = parser.getValueString();
				boolean parsed = parseValue(parser, listener, key, obj);
				if (!parsed) {
					// Unknown keys are skipped together with their whole value, so extra fields in
					// the input do not stop parsing.
					parser.discardValue();
				}
			} else {
				// maybe, we never reached to here.
				throw new JsonFormatException("expect KEY. we got unexpected value. " + eventType);
			}
		}
		// onAdd fires only after the closing brace, so the listener always receives a fully
		// populated object.
		if (listener != null) {
			listener.onAdd(obj);
		}
		return obj;
	}

	/**
	 * EffectMaster 内部のパースを行ないます
	 * 
	 * @return EffectMaster のフィールドだった場合 true, 想定されないキーが存在した場合 false が帰ります。
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, EffectMaster obj) throws IOException, JsonFormatException {
		// Each branch first advances from the KEY to the value event with getEventType, then reads
		// that value, because the read calls need the parser positioned on the value.
		boolean result = true;

		// parse
		if ("effect_master_id".equals(key)) {
			parser.getEventType();
			
			
			// Integer fields are read as long and narrowed with a cast, so a value beyond int
			// range wraps: 4294967297 becomes 1.
			int value = (int)parser.getValueLong();
			obj.setEffectMasterId(value);
		} else if ("sound_id".equals(key)) {
			parser.getEventType();
			
			
			int value = (int)parser.getValueLong();
			obj.setSoundId(value);
		} else if ("image_filename".equals(key)) {
			parser.getEventType();
			
			
			// String fields such as image_filename, display_sequence and the two interval fields
			// are stored as given, with no splitting or checking here.
			String value = parser.getValueString();
			obj.setImageFilename(value);
		} else if ("is_additional".equals(key)) {
			parser.getEventType();
			
			
			// Booleans are read directly; the is_additional key maps onto setAdditional.
			boolean value = parser.getValueBoolean();
			obj.setAdditional(value);
		} else if ("display_sequence".equals(key)) {
			parser.getEventType();
			
			
			String value = parser.getValueString();
			obj.setDisplaySequence(value);
		} else if ("intervals_tex_anim".equals(key)) {
			parser.getEventType();
			
			
			String value = parser.getValueString();
			obj.setIntervalsTexAnim(value);
		} else if ("num_display_effect".equals(key)) {
			parser.getEventType();
			
			
			int value = (int)parser.getValueLong();
			obj.setNumDisplayEffect(value);
		} else if ("intervals_disp_effect".equals(key)) {
			parser.getEventType();
			
			
			String value = parser.getValueString();
			obj.setIntervalsDispEffect(value);
		} else if ("blur".equals(key)) {
			parser.getEventType();
			
			
			boolean value = parser.getValueBoolean();
			obj.setBlur(value);
		} else if ("pos_x".equals(key)) {
			parser.getEventType();
			
			
			// Positions and scales are read as double and narrowed to float, so digits beyond
			// float precision are lost; for example, 0.1234567891 is stored as about 0.12345679.
			float value = (float)parser.getValueDouble();
			obj.setPosX(value);
		} else if ("pos_y".equals(key)) {
			parser.getEventType();
			
			
			float value = (float)parser.getValueDouble();
			obj.setPosY(value);
		} else if ("scale_x".equals(key)) {
			parser.getEventType();
			
			
			float value = (float)parser.getValueDouble();
			obj.setScaleX(value);
		} else if ("scale_y".equals(key)) {
			parser.getEventType();
			
			
			float value = (float)parser.getValueDouble();
			obj.setScaleY(value);
		} else {
			// False tells get to discard this key's value; in this branch the parser has not moved
			// past the key.
			result = false;
		}

		return result;
	}

	/**
	 * リストをエンコードして出力します。<br>
	 * リストが null の場合、空の配列として出力します。
	 * @param out 出力先
	 * @param list エンコード対象のリスト
	 * @throws IOException
	 */
	public static void encodeList(OutputStream out, List<? extends EffectMaster> list) throws IOException {
		// The OutputStream overloads wrap out in a writer using the parser's default charset; the
		// writer is not closed, but the encoder it is passed to flushes it.
		Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	/**
	 * リストをエンコードして出力します。<br>
	 * リストが null の場合、空の配列として出力します。
	 * @param writer 出力先
	 * @param list エンコード対象のリスト
	 * @throws IOException
	 */
	public static void encodeList(Writer writer, List<? extends EffectMaster> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * リストをエンコードして出力します。<br>
	 * リストが null の場合、空の配列として出力します。
	 * @param writer 出力先
	 * @param list エンコード対象のリスト
	 * @throws IOException
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends EffectMaster> list) throws IOException {
		// A null list becomes an empty array here, unlike encodeListNullToNull, which writes the
		// literal null.
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	/**
	 * リストをエンコードして出力します。<br>
	 * リストに null が含まれている場合、その部分は null に展開されます。
	 * @param writer 出力先
	 * @param list エンコード対象のリスト
	 * @throws IOException
	 */
	public static void encodeListNullToNull(Writer writer, List<? extends EffectMaster> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			// startArray
			JsonUtil.startArray(writer);

			// Separators go only between elements: with three items, one follows item 0 and one
			// follows item 1, and none follows the last.
			int count = list.size();
			for (int i = 0; i < count; i++) {
				EffectMaster obj = list.get(i);

				// Null entries are written as null rather than {}, so the array keeps its length
				// and positions.
				encodeNullToNull(writer, obj);

				// endItem
				if (i + 1 < count) {
					JsonUtil.addSeparator(writer);
				}
			}

			// endArray
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	/**
	 * 1つのインスタンスをエンコードして out に出力します
	 * @param out 出力先
	 * @throws IOException
	 */
	public static void encode(OutputStream out, EffectMaster obj) throws IOException {
		Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	/**
	 * モデルをエンコードします。<br>
	 * obj が null だった場合、空のモデルとして扱います。
	 * @param writer 出力先
	 * @throws IOException
	 */
	public static void encode(Writer writer, EffectMaster obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * モデルをエンコードします。<br>
	 * obj が null だった場合、空のモデルとして扱います。
	 * @param writer 出力先
	 * @throws IOException
	 */
	public static void encodeNullToBlank(Writer writer, EffectMaster obj) throws IOException {
		// A null object becomes {}, which get reads back as an EffectMaster with every field at
		// its default value.
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * モデルをエンコードします。<br>
	 * obj が null だった場合、 null として扱います。
	 * @param writer 出力先
	 * @throws IOException
	 */
	public static void encodeNullToNull(Writer writer, EffectMaster obj) throws IOException {
		if (obj == null) {
			// Writes the literal null, so a missing value stays distinct from an empty object when
			// nested in a list.
			writer.write("null");
		} else {
			// The braces are written here rather than in encodeValue, so encodeValue emits bare
			// key/value pairs that another encoder can place inside its own braces, as
			// EnterToQuestResponseGen does with ApiResponseGen.encodeValue.
			JsonUtil.startHash(writer);
			encodeValue(writer, obj);
			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	/**
	 * モデルのエンコードを行ないます
	 * @return 項目を1つでも書き出したら true
	 * @throws IOException
	 */
	public static boolean encodeValue(Writer writer, EffectMaster obj) throws IOException {
		{
			// put key
			JsonUtil.putKey(writer, "effect_master_id");
			// put value
			JsonUtil.put(writer, obj.getEffectMasterId());
		}

		// add separator
		JsonUtil.addSeparator(writer);

		{
			// put key
			JsonUtil.putKey(writer, "sound_id");
			// put value
			JsonUtil.put(writer, obj.getSoundId());
		}

		// add separator
		JsonUtil.addSeparator(writer);

		{
			// put key
			JsonUtil.putKey(writer, "image_filename");
			// put value
			JsonUtil.put(writer, obj.getImageFilename());
		}

		// add separator
		JsonUtil.addSeparator(writer);

		{
			// put key
			JsonUtil.putKey(writer, "is_additional");
			// put value
			JsonUtil.put(writer, obj.isAdditional());
		}

		// add separator
		JsonUtil.addSeparator(writer);

		{
			// put key
			JsonUtil.putKey(writer, "display_sequence");
			// put value
			JsonUtil.put(writer, obj.getDisplaySequence());
		}

		// add separator
		JsonUtil.addSeparator(writer);

		{
			// put key
			JsonUtil.putKey(writer, "intervals_tex_anim");
			// put value
			JsonUtil.put(writer, obj.getIntervalsTexAnim());
		}

		// add separator
		JsonUtil.addSeparator(writer);

		{
			// put key
			JsonUtil.putKey(writer, "num_display_effect");
			// put value
			JsonUtil.put(writer, obj.getNumDisplayEffect());
		}

		// add separator
		JsonUtil.addSeparator(writer);

		{
			// put key
			JsonUtil.putKey(writer, "intervals_disp_effect");
			// put value
			JsonUtil.put(writer, obj.getIntervalsDispEffect());
		}

		// add separator
		JsonUtil.addSeparator(writer);

		{
			// put key
			JsonUtil.putKey(writer, "blur");
			// put value
			JsonUtil.put(writer, obj.isBlur());
		}

		// add separator
		JsonUtil.addSeparator(writer);

		{
			// put key
			JsonUtil.putKey(writer, "pos_x");
			// put value
			JsonUtil.put(writer, obj.getPosX());
		}

		// add separator
		JsonUtil.addSeparator(writer);

		{
			// put key
			JsonUtil.putKey(writer, "pos_y");
			// put value
			JsonUtil.put(writer, obj.getPosY());
		}

		// add separator
		JsonUtil.addSeparator(writer);

		{
			// put key
			JsonUtil.putKey(writer, "scale_x");
			// put value
			JsonUtil.put(writer, obj.getScaleX());
		}

		// add separator
		JsonUtil.addSeparator(writer);

		{
			// put key
			JsonUtil.putKey(writer, "scale_y");
			// put value
			JsonUtil.put(writer, obj.getScaleY());
		}

		// Every field is always written, with one separator between each pair and none after the
		// last, so the result is always true; a caller can use it to decide whether to add a
		// separator before its own keys.
		return true;
	}
}
