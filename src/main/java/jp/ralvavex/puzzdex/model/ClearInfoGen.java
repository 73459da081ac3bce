package jp.ralvavex.puzzdex.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import jp.ralvavex.puzzdex.model.User.ClearInfo;
import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/**
 * Static JSON reader and writer for User.ClearInfo with the keys "area_id", "clear_count" and
 * "card_count". Key names must match between parseValue and encodeValue.
 */
public class ClearInfoGen {

	/**
	 * Jsonをデコードして、{@link java.util.List}に変換する。
	 * 
	 * @param str デコードするJson文字列
	 * @return デコードされた{@link java.util.List}
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<ClearInfo> getList(String str) throws IOException,
			JsonFormatException {
		return getList(JsonPullParser.newParser(str), null);
	}

	/**
	 * Jsonをデコードして、{@link java.util.List}に変換する。
	 * 
	 * @param str デコードするJson文字列
	 * @param listener オブジェクト構築の度に呼び出されるリスナ
	 * @return デコードされた{@link java.util.List}
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<ClearInfo> getList(String str,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(str);
		return getList(parser, listener);
	}

	/**
	 * Jsonをデコードして、{@link java.util.List}に変換する。
	 * 
	 * @param in デコードするJson文字列を含むInputStream
	 * @return デコードされた{@link java.util.List}
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<ClearInfo> getList(InputStream in) throws IOException,
			JsonFormatException {
		return getList(JsonPullParser.newParser(in), null);
	}

	/**
	 * Jsonをデコードして、{@link java.util.List}に変換する。
	 * 
	 * @param in デコードするJson文字列を含むInputStream
	 * @param listener オブジェクト構築の度に呼び出されるリスナ
	 * @return デコードされた{@link java.util.List}
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<ClearInfo> getList(InputStream in,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, listener);
	}

	/**
	 * Jsonをデコードして、{@link java.util.List}に変換する。
	 * 
	 * @param parser デコードするJson文字列をバックエンドに持つParser
	 * @return デコードされた{@link java.util.List}
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<ClearInfo> getList(JsonPullParser parser)
			throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * Jsonをデコードして、{@link java.util.List}に変換する。
	 * 
	 * @param parser デコードするJson文字列をバックエンドに持つParser
	 * @param listener オブジェクト構築の度に呼び出されるリスナ
	 * @return デコードされた{@link java.util.List}
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<ClearInfo> getList(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		// "[]" yields an empty list, while JSON null yields null after onAdd(null) is sent to the
		// listener.
		List<ClearInfo> list = new ArrayList<ClearInfo>();

		State state = parser.getEventType();

		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			list = null;
		} else if (state == State.START_ARRAY) {
			// lookAhead leaves the ']' unconsumed so get is never called on it. The following
			// getEventType then consumes it, leaving the parser after the array.
			while (parser.lookAhead() != State.END_ARRAY) {
				ClearInfo tmp = get(parser, listener);
				list.add(tmp);
			}
			parser.getEventType();
		} else if (state == State.START_HASH) {
			throw new JsonFormatException(
					"not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}

		return list;
	}

	/**
	 * Jsonをデコードして、{@link ClearInfo}に変換する。
	 * 
	 * @param str デコードするJson文字列
	 * @return デコードされた{@link ClearInfo}
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static ClearInfo get(String str) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(str), null);
	}

	/**
	 * Jsonをデコードして、{@link ClearInfo}に変換する。
	 * 
	 * @param str デコードするJson文字列
	 * @param listener オブジェクト構築の度に呼び出されるリスナ
	 * @return デコードされた{@link ClearInfo}
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static ClearInfo get(String str, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(str);
		return get(parser, listener);
	}

	/**
	 * Jsonをデコードして、{@link ClearInfo}に変換する。
	 * 
	 * @param in デコードするJson文字列を含むInputStream
	 * @return デコードされた{@link ClearInfo}
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static ClearInfo get(InputStream in) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(in), null);
	}

	/**
	 * Jsonをデコードして、{@link ClearInfo}に変換する。
	 * 
	 * @param in デコードするJson文字列を含むInputStream
	 * @param listener オブジェクト構築の度に呼び出されるリスナ
	 * @return デコードされた{@link ClearInfo}
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static ClearInfo get(InputStream in, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, listener);
	}

	/**
	 * 次にあるのがJsonObjectであることを期待して、トークンを読めるだけ読みObjectに詰めて返す。
	 * 
	 * @param parser デコードするJson文字列をバックエンドに持つParser
	 * @return デコードされたObject
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static ClearInfo get(JsonPullParser parser) throws IOException,
			JsonFormatException {
		return get(parser, null);
	}

	/**
	 * 次にあるのがJsonObjectであることを期待して、トークンを読めるだけ読みObjectに詰めて返す。
	 * 
	 * @param parser デコードするJson文字列をバックエンドに持つParser
	 * @param listener オブジェクト構築の度に呼び出されるリスナ
	 * @return デコードされたObject
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static ClearInfo get(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {

		// Created before the state check and replaced by null when the value is JSON null.
		ClearInfo obj = new ClearInfo();

		State state = parser.getEventType();

		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			obj = null;
		} else if (state == State.START_HASH) {
			LOOP: while (true) {
				state = parser.getEventType();

				if (state == State.END_HASH) {
					break LOOP;
				}

				if (state != State.KEY) {
					throw new JsonFormatException(
							"expect KEY. we got unexpected value. " + state);
				}
				String key = parser.getValueString();

				// Unrecognised keys have their value discarded so that the next token read is a
				// key or '}'. Any other token throws "expect KEY".
				if (parseValue(parser, listener, key, obj) == false) {
					parser.discardValue();
				}
			}

			// Called only once all keys have been read. Keys missing from the input leave their
			// fields as the new ClearInfo had them.
			if (listener != null) {
				listener.onAdd(obj);
			}
		} else if (state == State.START_ARRAY) {
			throw new JsonFormatException(
					"not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		return obj;
	}

	/**
	 * 次の値をパースして該当する領域に突っ込む
	 * 
	 * @param parser デコードするJson文字列をバックエンドに持つParser
	 * @param listener オブジェクト構築の度に呼び出されるリスナ
	 * @param key
	 * @param obj
	 * @return パースを実行した場合は <code>true</code>、実行しなかった場合は <code>false</code>
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static boolean parseValue(JsonPullParser parser,
			OnJsonObjectAddListener listener, String key, ClearInfo obj)
			throws IOException, JsonFormatException {
		boolean handled = false;

		// Runs once. Each matched key breaks out with handled set, and false tells get to discard
		// the value.
		do {

			if ("area_id".equals(key) == true) {
				// Advances from the key onto its value token. getValueLong reads the current
				// token, so dropping this call would read the wrong token.
				parser.getEventType();
				// The long is narrowed to int, keeping only the low 32 bits: 2147483648 becomes
				// -2147483648, and 4294967297 becomes 1.
				obj.setAreaId((int) parser.getValueLong());

				handled = true;
				break;
			}

			// Matching is exact and case-sensitive, so "Clear_Count" falls through and is
			// discarded.
			if ("clear_count".equals(key) == true) {
				parser.getEventType();
				obj.setClearCount((int) parser.getValueLong());

				handled = true;
				break;
			}

			if ("card_count".equals(key) == true) {
				parser.getEventType();
				obj.setCardCount((int) parser.getValueLong());

				handled = true;
				break;
			}

		} while (false);

		return handled;
	}

	/**
	 * {@link java.util.List}に変換されたJsonを生成する。<br />
	 * 
	 * @param os 生成されたJsonを出力する{@link java.io.OutputStream}
	 * @param list Jsonの生成に利用される{@link java.util.List}
	 * @throws IOException
	 */
	public static void encodeList(OutputStream os, List<? extends ClearInfo> list)
			throws IOException {

		// The writer wraps the stream with the parser's default charset and is not closed, so the
		// caller still owns the stream.
		OutputStreamWriter writer = new OutputStreamWriter(os,
				JsonPullParser.DEFAULT_CHARSET);

		encodeListNullToBlank(writer, list);
	}

	/**
	 * {@link java.util.List}に変換されたJsonを生成する。<br />
	 * 
	 * @param writer 生成されたJsonを出力する{@link java.io.Writer}
	 * @param list Jsonの生成に利用される{@link java.util.List}
	 * @throws IOException
	 */
	public static void encodeList(Writer writer, List<? extends ClearInfo> list)
			throws IOException {

		encodeListNullToBlank(writer, list);
	}

	/**
	 * {@link java.util.List}に変換されたJsonを生成する。<br />
	 * 特に指定がない場合JavaBeansに<code>null</code>が含まれていると空文字に変換されます。
	 * 
	 * @param writer 生成されたJsonを出力する{@link java.io.Writer}
	 * @param list Jsonの生成に利用される{@link java.util.List}
	 * @throws IOException
	 */
	public static void encodeListNullToBlank(Writer writer,
			List<? extends ClearInfo> list) throws IOException {

		// Only a null list becomes "[]". Null elements are written as "null".
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	/**
	 * {@link java.util.List}に変換されたJsonを生成する。<br />
	 * 特に指定がない場合JavaBeansに<code>null</code>が含まれていると単体の<code>null</code>文字列に変換されます。
	 * 
	 * @param writer 生成されたJsonを出力する{@link java.io.Writer}
	 * @param list Jsonの生成に利用される{@link java.util.List}
	 * @throws IOException
	 */
	public static void encodeListNullToNull(Writer writer,
			List<? extends ClearInfo> list) throws IOException {

		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);

			int size = list.size();
			for (int i = 0; i < size; i++) {
				encodeNullToNull(writer, list.get(i));

				// Separators go between elements only: for 2 elements there is exactly one
				// separator.
				if ((i + 1) < size) {
					JsonUtil.addSeparator(writer);
				}
			}

			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	/**
	 * {@link ClearInfo}に変換されたJsonを生成する。<br />
	 * 
	 * @param os 生成されたJsonを出力する{@link java.io.OutputStream}
	 * @param obj Jsonの生成に利用されるObject
	 * @throws IOException
	 */
	public static void encode(OutputStream os, ClearInfo obj) throws IOException {

		OutputStreamWriter writer = new OutputStreamWriter(os,
				JsonPullParser.DEFAULT_CHARSET);

		encodeNullToBlank(writer, obj);
	}

	/**
	 * {@link ClearInfo}に変換されたJsonを生成する。<br />
	 * 
	 * @param writer 生成されたJsonを出力する{@link java.io.Writer}
	 * @param obj Jsonの生成に利用されるObject
	 * @throws IOException
	 */
	public static void encode(Writer writer, ClearInfo obj) throws IOException {

		encodeNullToBlank(writer, obj);
	}

	/**
	 * {@link ClearInfo}に変換されたJsonを生成する。<br />
	 * 特に指定がない場合JavaBeansに<code>null</code>が含まれていると空文字に変換されます。
	 * 
	 * @param writer 生成されたJsonを出力する{@link java.io.Writer}
	 * @param obj Jsonの生成に利用されるObject
	 * @throws IOException
	 */
	public static void encodeNullToBlank(Writer writer, ClearInfo obj) throws IOException {

		if (obj == null) {
			// Only a null object becomes "{}". A present object always gets all three keys.
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * {@link ClearInfo}に変換されたJsonを生成する。<br />
	 * 特に指定がない場合JavaBeansに<code>null</code>が含まれていると<code>null</code>文字列に変換されます。
	 * 
	 * @param writer 生成されたJsonを出力する{@link java.io.Writer}
	 * @param obj Jsonの生成に利用されるObject
	 * @throws IOException
	 */
	public static void encodeNullToNull(Writer writer, ClearInfo obj) throws IOException {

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
	 * JsonのmapにObjectの値をセットする。
	 * 
	 * @param writer JsonのmapにObjectの値をセットしたものをストリームとして書き出す{@link Writer}
	 * @param obj JsonのmapにセットするObject
	 * @return 書き込みを実行したらtrue
	 * @throws IOException
	 */
	public static boolean encodeValue(Writer writer, ClearInfo obj) throws IOException {

		// The body runs exactly once, since it ends in break.
		while (true) {

			JsonUtil.putKey(writer, "area_id");

			JsonUtil.put(writer, obj.getAreaId());

			// A separator follows every pair except the last, so the three pairs need two
			// separators and no trailing comma.
			JsonUtil.addSeparator(writer);

			JsonUtil.putKey(writer, "clear_count");

			JsonUtil.put(writer, obj.getClearCount());

			JsonUtil.addSeparator(writer);

			JsonUtil.putKey(writer, "card_count");

			JsonUtil.put(writer, obj.getCardCount());

			break;
		}

		// Always true, because every field is written unconditionally.
		return true;
	}

}
