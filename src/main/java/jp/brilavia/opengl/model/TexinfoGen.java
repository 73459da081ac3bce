/*
 * Converts JSON objects to Texinfo values and back with a pull parser, using only flat scalar
 * fields: resId, x, y, rev and update. Reading enters through getList or get, and each key goes to
 * parseValue, which reads one scalar. Keys it does not know are skipped, so extra fields in the
 * input are ignored. Writing goes from encodeList through encode to encodeValue, which emits the
 * five fields in a fixed order. Every reader expects the parser before its value and leaves it
 * after, so these calls can be nested inside other generated readers.
 */
package jp.brilavia.opengl.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.List;

import jp.brilavia.opengl.model.TextureInfo.Texinfo;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class TexinfoGen {

	/**
	 * The String and InputStream forms build a new parser and delegate. Without a listener
	 * argument, null is passed on and no callbacks happen.
	 */
	public static List<Texinfo> getList(String jsonStr) throws IOException, JsonFormatException {
		return getList(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(jsonStr), null);
	}

	public static List<Texinfo> getList(String jsonStr, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(jsonStr);
		return getList(parser, listener);
	}

	public static List<Texinfo> getList(InputStream in) throws IOException, JsonFormatException {
		return getList(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(in), null);
	}

	public static List<Texinfo> getList(InputStream in, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(in);
		return getList(parser, listener);
	}

	public static List<Texinfo> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * Accepts an array or a JSON null. A top-level object or scalar throws JsonFormatException
	 * before anything is read.
	 */
	public static List<Texinfo> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		List<Texinfo> list = new java.util.ArrayList<Texinfo>();

		net.vvakame.util.jsonpullparser.JsonPullParser.State event = parser.getEventType();

		// Null input gives a null list, not an empty one, and the listener is told with
		// onAdd(null).
		if (event == JsonPullParser.State.VALUE_NULL) {
			list = null;
			if (listener != null) {
				listener.onAdd(null);
			}
			return list;
		} else if (event == JsonPullParser.State.START_ARRAY) {
			// まずJSON ARRAYが来るのを想定している

		} else if (event == JsonPullParser.State.START_HASH) {
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}

		// Peeking rather than consuming lets get see each START_HASH itself. A JSON null element
		// comes back as a null entry in the list.
		while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {

			Texinfo tmp = get(parser, listener);
			list.add(tmp);
		}

		// ARRAYの終了イベントまでパースする
		event = parser.getEventType();

		// END_ARRAY was consumed just before this, so the parser is positioned after the array.
		return list;
	}
	public static Texinfo get(String jsonStr) throws IOException, JsonFormatException {
		return get(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(jsonStr), null);
	}

	public static Texinfo get(String jsonStr, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(jsonStr);
		return get(parser, listener);
	}

	public static Texinfo get(InputStream in) throws IOException, JsonFormatException {
		return get(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(in), null);
	}

	public static Texinfo get(InputStream in, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(in);
		return get(parser, listener);
	}

	public static Texinfo get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * The parser must be before an object's opening brace or a JSON null. The call consumes the
	 * whole object, including END_HASH.
	 */
	public static Texinfo get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException { 

		Texinfo obj = new Texinfo();

		net.vvakame.util.jsonpullparser.JsonPullParser.State event = parser.getEventType();

		if (event == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (event == JsonPullParser.State.START_HASH) {
			// まずJSON HASHが来るのを想定している

		} else if (event == JsonPullParser.State.START_ARRAY) {
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		// getEventType both advances and returns, so the loop condition consumes the closing brace
		// that ends it.
		for (event = parser.getEventType(); 
				event != net.vvakame.util.jsonpullparser.JsonPullParser.State.END_HASH; 
				event = parser.getEventType()) {

			if (event == JsonPullParser.State.KEY) {

				String keyStr = parser.getValueString();

				// The value of an unknown key, such as "z", is discarded here so the loop stays
				// aligned on KEY events.
				if (parseValue(parser, listener, keyStr, obj) == false) {
					// パース処理はここまでだが、JSONに読んでもいないところがあるかもよ？
					// だからパースをちゃんと終わらせなきゃならない
					parser.discardValue();
				}
			} else {
				// 来る前の様子を見れば、キーのはず、なんだけど
				// ん-、やっぱなんかおかしいなー
				throw new JsonFormatException("expect KEY. we got unexpected value. " + event);
			}
		}

		// onAdd runs once per completed object, after every field is set.
		if (listener != null) {
			listener.onAdd(obj);
		}

		return obj;
	}


	/**
	 * Each known key first steps onto its value event and then reads it. Any other key returns
	 * false and leaves its value for the caller to discard.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String keyStr, Texinfo obj) throws IOException, JsonFormatException {

		boolean keyUnderstood = true;

		if ("resId".equals(keyStr)) {
			parser.getEventType();
			obj.setResId(parser.getValueString());
		} else if ("x".equals(keyStr)) {
			parser.getEventType();
			// The (int) cast keeps only the low 32 bits of the long, so 4294967297 becomes 1. The
			// same holds for y and rev.
			obj.setX((int)parser.getValueLong());
		} else if ("y".equals(keyStr)) {
			parser.getEventType();
			obj.setY((int)parser.getValueLong());
		} else if ("rev".equals(keyStr)) {
			parser.getEventType();
			obj.setRev((int)parser.getValueLong());
		} else if ("update".equals(keyStr)) {
			parser.getEventType();
			// update stays a long, so large values such as millisecond counts keep their full
			// range.
			obj.setUpdate(parser.getValueLong());
		} else {

			keyUnderstood = false;
		}

		return keyUnderstood;
	}
	public static void encodeList(java.io.OutputStream out, List<? extends Texinfo> list) throws java.io.IOException {

		java.io.Writer writer = new java.io.OutputStreamWriter(out, net.vvakame.util.jsonpullparser.JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}
	public static void encodeList(java.io.Writer out, List<? extends Texinfo> list) throws java.io.IOException {
		encodeListNullToBlank(out, list);
	}
	/**
	 * A null list is encoded as "[]", so this path never writes JSON null at top level.
	 */
	public static void encodeListNullToBlank(java.io.Writer out, List<? extends Texinfo> list) throws java.io.IOException {

		if (list == null) {
			out.write("[]");
			out.flush();
		} else {
			encodeListNullToNull(out, list);
		}
	}
	public static void encodeListNullToNull(java.io.Writer out, List<? extends Texinfo> list) throws java.io.IOException {

		if (list == null) {
			out.write("null");
			out.flush();
		} else {
			net.vvakame.util.jsonpullparser.util.JsonUtil.startArray(out);

			// size is taken once before the loop and gives the comma count: size minus one, with
			// none for an empty list.
			int i = 0, size = list.size();
			for (Texinfo tmp : list) {
				encodeNullToNull(out, tmp);

				i++;
				if (i < size) {
					// 最後の一個以外は','を付加する
					net.vvakame.util.jsonpullparser.util.JsonUtil.addSeparator(out);
				}
			}

			net.vvakame.util.jsonpullparser.util.JsonUtil.endArray(out);

			out.flush();
		}
	}
	public static void encode(java.io.OutputStream out, Texinfo obj) throws java.io.IOException {

		java.io.Writer writer = new java.io.OutputStreamWriter(out, net.vvakame.util.jsonpullparser.JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}
	public static void encode(java.io.Writer out, Texinfo obj) throws java.io.IOException {

		encodeNullToBlank(out, obj);
	}
	/**
	 * A null Texinfo is written as an empty object "{}" and flushed.
	 */
	public static void encodeNullToBlank(java.io.Writer out, Texinfo obj) throws java.io.IOException {

		if (obj == null) {
			out.write("{}");
			out.flush();
		} else {
			encodeNullToNull(out, obj);
		}
	}
	/**
	 * The flush happens only on the object branch; a bare "null" waits for the caller's flush.
	 */
	public static void encodeNullToNull(java.io.Writer out, Texinfo obj) throws java.io.IOException {

		if (obj == null) {
			out.write("null");
		} else {
			net.vvakame.util.jsonpullparser.util.JsonUtil.startHash(out);

			encodeValue(out, obj);

			net.vvakame.util.jsonpullparser.util.JsonUtil.endHash(out);

			out.flush();
		}
	}

	/**
	 * Emits all five fields with commas between them and no trailing comma, so a caller that adds
	 * more keys must write its own separator first.
	 */
	public static boolean encodeValue(Writer out, Texinfo obj) throws IOException {

		{

			JsonUtil.putKey(out, "resId");
			JsonUtil.put(out, obj.getResId());
			JsonUtil.addSeparator(out);

			JsonUtil.putKey(out, "x");
			JsonUtil.put(out, obj.getX());
			JsonUtil.addSeparator(out);

			JsonUtil.putKey(out, "y");
			JsonUtil.put(out, obj.getY());
			JsonUtil.addSeparator(out);

			JsonUtil.putKey(out, "rev");
			JsonUtil.put(out, obj.getRev());
			JsonUtil.addSeparator(out);

			JsonUtil.putKey(out, "update");
			JsonUtil.put(out, obj.getUpdate());
		}

		// Always true, since fields are always written; callers use true to decide whether to add
		// a separator.
		return true;
	}
}
