/*
 * Converts JSON to and from LayoutManager.Layout objects with JsonPullParser. Every get and
 * getList overload funnels into the parser-based form. getList expects an array and calls get per
 * element. get reads key/value pairs and hands each to parseValue, which fills known fields; get
 * discards values for unknown keys. The encoders choose "[]"/"{}" or "null" for null input, and
 * encodeValue writes all thirteen fields in a fixed order. An optional listener receives each
 * finished Layout, or null for a JSON null.
 */
package jp.brilavia.opengl;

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

public class LayoutGen {

	/**
	 * json表現からList&lt;Layout&gt;を構築する。
	 *
	 * @param json json表現
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<LayoutManager.Layout> getList(String json) throws IOException, JsonFormatException {
		// A null listener means no onAdd calls are made.
		return getList(JsonPullParser.newParser(json), null);
	}

	/**
	 * json表現からList&lt;Layout&gt;を構築する。
	 *
	 * @param json json表現
	 * @param listener JavaObject生成時に追加的な操作を加えたい場合
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<LayoutManager.Layout> getList(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	/**
	 * json表現からList&lt;Layout&gt;を構築する。
	 *
	 * @param is json表現
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<LayoutManager.Layout> getList(InputStream is) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(is), null);
	}

	/**
	 * json表現からList&lt;Layout&gt;を構築する。
	 *
	 * @param is json表現
	 * @param listener JavaObject生成時に追加的な操作を加えたい場合
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<LayoutManager.Layout> getList(InputStream is, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		// The stream is wrapped but not closed by this method.
		JsonPullParser parser = JsonPullParser.newParser(is);
		return getList(parser, listener);
	}

	/**
	 * json表現からList&lt;Layout&gt;を構築する。
	 *
	 * @param parser json表現
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<LayoutManager.Layout> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * json表現からList&lt;Layout&gt;を構築する。
	 *
	 * @param parser json表現
	 * @param listener JavaObject生成時に追加的な操作を加えたい場合
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<LayoutManager.Layout> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		List<LayoutManager.Layout> objArray = new ArrayList<LayoutManager.Layout>();

		// getEventType consumes the first event, so the parser must sit just before the array's
		// opening bracket.
		JsonPullParser.State state = parser.getEventType();
		// A JSON null yields a null result rather than an empty list, and the listener is told
		// with null.
		if (state == JsonPullParser.State.VALUE_NULL) {
			// null
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (state != JsonPullParser.State.START_ARRAY) {
			// A hash gets a hinting message because single objects belong to get.
			if (state == JsonPullParser.State.START_HASH) {
				throw new JsonFormatException("not started '['!, Do you want the json hash?");
			} else {
				throw new JsonFormatException("not started '['!");
			}
		}

		while (true) {
			// lookAhead peeks without consuming, leaving each element's '{' for get to read. For
			// [{...},{...}] it sees START_HASH twice, then END_ARRAY ends the loop.
			state = parser.lookAhead();
			if (state == JsonPullParser.State.END_ARRAY) {
				break;
			}

			// A null element comes back as null and is stored as a null entry.
			LayoutManager.Layout tmp = get(parser, listener);
			objArray.add(tmp);

		}

		// Consuming END_ARRAY leaves the parser just past the array, ready for whatever encloses
		// it.
		parser.getEventType(); // read END_ARRAY

		return objArray;
	}

	/**
	 * json表現からLayoutを構築する。
	 *
	 * @param json json表現
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static LayoutManager.Layout get(String json) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	/**
	 * json表現からLayoutを構築する。
	 *
	 * @param json json表現
	 * @param listener JavaObject生成時に追加的な操作を加えたい場合
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static LayoutManager.Layout get(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	/**
	 * json表現からLayoutを構築する。
	 *
	 * @param is json表現
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static LayoutManager.Layout get(InputStream is) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(is), null);
	}

	/**
	 * json表現からLayoutを構築する。
	 *
	 * @param is json表現
	 * @param listener JavaObject生成時に追加的な操作を加えたい場合
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static LayoutManager.Layout get(InputStream is, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(is);
		return get(parser, listener);
	}

	/**
	 * json表現からLayoutを構築する。
	 *
	 * @param parser json表現
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static LayoutManager.Layout get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * json表現からLayoutを構築する。
	 *
	 * @param parser json表現
	 * @param listener JavaObject生成時に追加的な操作を加えたい場合
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static LayoutManager.Layout get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException,
			JsonFormatException {
		// Created before any key is read, so keys absent from the JSON keep the Layout's initial
		// values.
		LayoutManager.Layout obj = new LayoutManager.Layout();
		JsonPullParser.State state = parser.getEventType();

		if (state == JsonPullParser.State.VALUE_NULL) {
			// null
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (state != JsonPullParser.State.START_HASH) {
			if (state == JsonPullParser.State.START_ARRAY) {
				throw new JsonFormatException("not started '{'! Do you want the json array?");
			} else {
				throw new JsonFormatException("not started '{'!");
			}
		}

		while (true) {
			// Each pass must consume either a KEY or END_HASH; any other event aborts with
			// JsonFormatException.
			state = parser.getEventType();
			if (state == JsonPullParser.State.END_HASH) {
				break;
			} else if (state != JsonPullParser.State.KEY) {
				throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
			}
			String key = parser.getValueString(); // read KEY

			// parseValue consumes the value only for keys it knows. Others are skipped with
			// discardValue so the next getEventType lands on a key. For {"x":1,"foo":[1,2]}, x
			// becomes 1.0f and the foo array is dropped.
			if (parseValue(parser, listener, key, obj)) {
			} else {
				parser.discardValue();
			}
		}

		// Reached only for a non-null object, after its closing brace has been read.
		if (listener != null) {
			listener.onAdd(obj);
		}

		return obj;
	}

	/**
	 * Each known key consumes exactly one event and reads it as a string, double or long without
	 * checking the event type. An unknown key returns false having consumed nothing, which get
	 * relies on before calling discardValue.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, LayoutManager.Layout obj)
			throws IOException, JsonFormatException {

		if (("page_name").equals(key)) {
			// page_name
			parser.getEventType(); // STRING
			obj.setPageName(parser.getValueString());
		} else if (("layout_name").equals(key)) {
			// layout_name
			parser.getEventType(); // STRING
			obj.setLayoutName(parser.getValueString());
		} else if (("texture_name").equals(key)) {
			// texture_name
			parser.getEventType(); // STRING
			obj.setTextureName(parser.getValueString());
		} else if (("part_name").equals(key)) {
			// part_name
			parser.getEventType(); // STRING
			obj.setPartName(parser.getValueString());
		} else if (("x").equals(key)) {
			// x
			parser.getEventType(); // NUMBER
			// JSON numbers are read as double and narrowed to float, so e.g. 0.1 becomes the
			// nearest float value.
			obj.setX((float) parser.getValueDouble());
		} else if (("y").equals(key)) {
			// y
			parser.getEventType(); // NUMBER
			obj.setY((float) parser.getValueDouble());
		} else if (("width").equals(key)) {
			// width
			parser.getEventType(); // NUMBER
			obj.setWidth((float) parser.getValueDouble());
		} else if (("height").equals(key)) {
			// height
			parser.getEventType(); // NUMBER
			obj.setHeight((float) parser.getValueDouble());
		} else if (("obj_type").equals(key)) {
			// obj_type
			parser.getEventType(); // STRING
			obj.setObjType(parser.getValueString());
		} else if (("action").equals(key)) {
			// action
			parser.getEventType(); // STRING
			obj.setAction(parser.getValueString());
		} else if (("pri").equals(key)) {
			// pri
			parser.getEventType(); // NUMBER
			// Read as long and narrowed to int, which keeps only the low 32 bits: 4294967297
			// becomes 1.
			obj.setPri((int) parser.getValueLong());
		} else if (("color").equals(key)) {
			// color
			parser.getEventType(); // STRING
			// Stored as the raw string; nothing here interprets it as a color value.
			obj.setColor(parser.getValueString());
		} else if (("align").equals(key)) {
			// align
			parser.getEventType(); // STRING
			obj.setAlign(parser.getValueString());
		} else {
			return false;
		}

		return true;
	}

	/**
	 * json表現に変換する。
	 *
	 * @param os 出力先のストリーム
	 * @param array 変換するのJavaオブジェクトの配列(nullを渡すと "[]" が出力される)
	 * @throws IOException
	 */
	public static void encodeList(OutputStream os, List<? extends LayoutManager.Layout> array) throws IOException {
		// Uses the parser library's default charset; the stream stays open, and the called encoder
		// flushes the writer.
		OutputStreamWriter writer = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, array);
	}

	/**
	 * json表現に変換する。
	 *
	 * @param writer 出力先のライター
	 * @param array 変換するのJavaオブジェクトの配列(nullを渡すと "[]" が出力される)
	 * @throws IOException
	 */
	public static void encodeList(Writer writer, List<? extends LayoutManager.Layout> array) throws IOException {
		encodeListNullToBlank(writer, array);
	}

	/**
	 * json表現に変換する。
	 *
	 * @param writer 出力先のライター
	 * @param array 変換するのJavaオブジェクトの配列(nullを渡すと "[]" が出力される)
	 * @throws IOException
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends LayoutManager.Layout> array) throws IOException {
		// A null list is written as an empty array and flushed.
		if (array == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, array);
		}
	}

	/**
	 * json表現に変換する。
	 *
	 * @param writer 出力先のライター
	 * @param array 変換するのJavaオブジェクトの配列(nullを渡すと "null" が出力される)
	 * @throws IOException
	 */
	public static void encodeListNullToNull(Writer writer, List<? extends LayoutManager.Layout> array) throws IOException {
		// A null list is written as the literal null, unlike encodeListNullToBlank.
		if (array == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);
			// Separators go only between elements, so no trailing comma appears. Elements use
			// encodeNullToNull, so a null entry is written as null.
			for (int i = 0, max = array.size(); i < max; i++) {
				encodeNullToNull(writer, array.get(i));
				if (i + 1 < max) {
					JsonUtil.addSeparator(writer);
				}
			}
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	/**
	 * json表現に変換する。
	 *
	 * @param os 出力先のストリーム
	 * @param obj 変換するのJavaオブジェクト(nullを渡すと、"{}"が出力される)
	 * @throws IOException
	 */
	public static void encode(OutputStream os, LayoutManager.Layout obj) throws IOException {
		// Same charset as encodeList, and this method leaves the stream open.
		OutputStreamWriter writer = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	/**
	 * json表現に変換する。
	 *
	 * @param writer 出力先のライター
	 * @param obj 変換するのJavaオブジェクト(nullを渡すと、"{}"が出力される)
	 * @throws IOException
	 */
	public static void encode(Writer writer, LayoutManager.Layout obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * json表現に変換する。
	 *
	 * @param writer 出力先のライター
	 * @param obj 変換するのJavaオブジェクト(nullを渡すと、"{}"が出力される)
	 * @throws IOException
	 */
	public static void encodeNullToBlank(Writer writer, LayoutManager.Layout obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * json表現に変換する。
	 *
	 * @param writer 出力先のライター
	 * @param obj 変換するのJavaオブジェクト(nullを渡すと、"null"が出力される)
	 * @throws IOException
	 */
	public static void encodeNullToNull(Writer writer, LayoutManager.Layout obj) throws IOException {
		// This null branch does not flush; inside encodeListNullToNull the flush after endArray
		// covers it.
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
	 * Writes all thirteen keys every time, with a separator after every pair except the last, so
	 * startHash/endHash wrap it into a valid object. The key names match those parseValue
	 * recognizes. The return value is always true.
	 */
	public static boolean encodeValue(Writer writer, LayoutManager.Layout obj) throws IOException {

		JsonUtil.putKey(writer, "page_name");
		JsonUtil.put(writer, obj.getPageName());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "layout_name");
		JsonUtil.put(writer, obj.getLayoutName());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "texture_name");
		JsonUtil.put(writer, obj.getTextureName());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "part_name");
		JsonUtil.put(writer, obj.getPartName());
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
		JsonUtil.putKey(writer, "obj_type");
		JsonUtil.put(writer, obj.getObjType());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "action");
		JsonUtil.put(writer, obj.getAction());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "pri");
		JsonUtil.put(writer, obj.getPri());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "color");
		JsonUtil.put(writer, obj.getColor());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "align");
		JsonUtil.put(writer, obj.getAlign());

		return true;
	}
}
