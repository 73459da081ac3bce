/*
 * Converts between JSON text and StageMaster records in both directions using a pull parser.
 * Reading runs from the String, InputStream or parser entry points into getList, which walks an
 * array and calls get per element. get reads each key and lets parseValue fill the matching field.
 * Writing runs from encodeList or encode, which choose how null is written, down to encodeValue,
 * which emits all eight fields. An optional listener receives each completed record, or null.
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
 * {@link StageMaster} のパーサイベントをハンドルするジェネレータ
 */
public class StageMasterGen {

	/**
	 * The String and InputStream overloads only create a parser and forward to the parser-taking
	 * form; the forms without a listener pass null, so nothing is reported.
	 */
	public static List<StageMaster> getList(String json) throws IOException, JsonFormatException {

		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, null);
	}

	public static List<StageMaster> getList(String json, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<StageMaster> getList(InputStream in) throws IOException, JsonFormatException {

		JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, null);
	}

	public static List<StageMaster> getList(InputStream in, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, listener);
	}

	public static List<StageMaster> getList(JsonPullParser parser) throws IOException, JsonFormatException {

		return getList(parser, null);
	}

	/**
	 * Requires the first event to be START_ARRAY. A JSON null returns null, not an empty list, and
	 * is reported as onAdd(null); a hash start throws with a hint that a single object was found.
	 */
	public static List<StageMaster> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		List<StageMaster> list = new ArrayList<StageMaster>();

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

		// Peeks rather than consumes, so get still sees each element's START_HASH; an empty array
		// [] skips the loop and yields an empty list.
		while (parser.lookAhead() != State.END_ARRAY) {
			StageMaster tmp = get(parser, listener);
			list.add(tmp);
		}

		// Consumes the closing bracket so that the parser sits after the array, ready for whatever
		// follows it in an enclosing document.
		parser.getEventType(); // END_ARRAY always

		return list;
	}

	public static StageMaster get(String json) throws IOException, JsonFormatException {

		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, null);
	}

	public static StageMaster get(String json, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static StageMaster get(InputStream in) throws IOException, JsonFormatException {

		JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, null);
	}

	public static StageMaster get(InputStream in, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, listener);
	}

	public static StageMaster get(JsonPullParser parser) throws IOException, JsonFormatException {

		return get(parser, null);
	}

	/**
	 * Builds one StageMaster from a JSON object. Fields absent from the JSON keep their defaults,
	 * 0 or null. A JSON null returns null after onAdd(null). The listener receives obj only after
	 * the closing brace.
	 */
	public static StageMaster get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {

		StageMaster obj = new StageMaster();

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

		// Each iteration must start on a KEY. Values of unknown keys are dropped whole by
		// discardValue, even nested arrays or objects, which keeps the loop aligned on the next
		// key.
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
	 * Matches the snake_case keys and fills the matching field, returning true. An unrecognised
	 * key returns false with the parser untouched, so the caller skips its value. Each branch
	 * first advances to the value event and then reads it.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key,
			StageMaster obj) throws IOException, JsonFormatException {

		if ("stage_master_id".equals(key)) {
			parser.getEventType();
			obj.setStageMasterId((int) parser.getValueLong());

		} else if ("stage_name".equals(key)) {
			parser.getEventType();
			obj.setStageName(parser.getValueString());

		} else if ("x".equals(key)) {
			// x, y, width and height are read as long and narrowed to int; getLayout passes them
			// on as the button's rectangle.
			parser.getEventType();
			obj.setX((int) parser.getValueLong());

		} else if ("y".equals(key)) {
			parser.getEventType();
			obj.setY((int) parser.getValueLong());

		} else if ("width".equals(key)) {
			parser.getEventType();
			obj.setWidth((int) parser.getValueLong());

		} else if ("height".equals(key)) {
			parser.getEventType();
			obj.setHeight((int) parser.getValueLong());

		} else if ("icon".equals(key)) {
			parser.getEventType();
			obj.setIcon(parser.getValueString());

		} else if ("bg_filename".equals(key)) {
			parser.getEventType();
			obj.setBgFilename(parser.getValueString());

		} else {
			return false;
		}

		return true;
	}

	/**
	 * Wraps the stream in a writer using the parser's default charset. The writer is flushed but
	 * not closed, so out remains the caller's to close.
	 */
	public static void encodeList(OutputStream out, List<? extends StageMaster> list) throws IOException {

		Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends StageMaster> list) throws IOException {

		encodeListNullToBlank(writer, list);
	}

	/**
	 * A null list becomes [], so this form always yields an array.
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends StageMaster> list) throws IOException {

		if (list == null) {
			writer.write("[]");
			writer.flush();
			return;
		}

		encodeListNullToNull(writer, list);
	}

	/**
	 * A null list becomes the literal null. Otherwise separators are placed only between elements,
	 * so two records give [{..},{..}], and a null element is written as null.
	 */
	public static void encodeListNullToNull(Writer writer, List<? extends StageMaster> list) throws IOException {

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

	public static void encode(OutputStream out, StageMaster obj) throws IOException {

		Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, StageMaster obj) throws IOException {

		encodeNullToBlank(writer, obj);
	}

	/**
	 * A null record is written as {} instead of null.
	 */
	public static void encodeNullToBlank(Writer writer, StageMaster obj) throws IOException {

		if (obj == null) {
			writer.write("{}");
			writer.flush();
			return;
		}

		encodeNullToNull(writer, obj);
	}

	/**
	 * The null branch does not flush; when it runs inside encodeListNullToNull, the flush after
	 * the closing bracket covers it.
	 */
	public static void encodeNullToNull(Writer writer, StageMaster obj) throws IOException {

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
	 * Writes the eight fields in a fixed order under the same keys parseValue reads, with a
	 * separator after every field except bg_filename. A field added after it needs a separator
	 * inserted first. Always returns true.
	 */
	public static boolean encodeValue(Writer writer, StageMaster obj) throws IOException {

		JsonUtil.putKey(writer, "stage_master_id");
		JsonUtil.put(writer, obj.getStageMasterId());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "stage_name");
		JsonUtil.put(writer, obj.getStageName());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "x");
		JsonUtil.put(writer, obj.getX());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "y");
		JsonUtil.put(writer, obj.getY());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "width");
		JsonUtil.put(writer, obj.getWidth());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "height");
		JsonUtil.put(writer, obj.getHeight());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "icon");
		JsonUtil.put(writer, obj.getIcon());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "bg_filename");
		JsonUtil.put(writer, obj.getBgFilename());

		return true;
	}

}
