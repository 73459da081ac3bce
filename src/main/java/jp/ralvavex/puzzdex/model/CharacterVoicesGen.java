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
 * Static JSON reader and writer for CharacterVoices. The only field mapped is the "Voices" array,
 * which is delegated to VoiceInfoGen. A change to that key name must be made in both parseValue
 * and encodeValue, or written output will no longer read back.
 */
public class CharacterVoicesGen {

	/**
	 * Jsonをデコードして、{@link java.util.List}に変換する。
	 * 
	 * @param str デコードするJson文字列
	 * @return デコードされた{@link java.util.List}
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<CharacterVoices> getList(String str) throws IOException,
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
	public static List<CharacterVoices> getList(String str,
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
	public static List<CharacterVoices> getList(InputStream in) throws IOException,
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
	public static List<CharacterVoices> getList(InputStream in,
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
	public static List<CharacterVoices> getList(JsonPullParser parser)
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
	public static List<CharacterVoices> getList(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		// The list is created up front but replaced by null for a JSON null. Callers must
		// therefore tell the two apart: "[]" yields an empty list, while "null" yields null.
		List<CharacterVoices> list = new ArrayList<CharacterVoices>();

		State state = parser.getEventType();

		if (state == State.VALUE_NULL) {
			if (listener != null) {
				// A JSON null is still reported to the listener, as onAdd(null), before null is
				// returned.
				listener.onAdd(null);
			}
			list = null;
		} else if (state == State.START_ARRAY) {
			// lookAhead peeks without consuming, so the closing ']' is still pending when the loop
			// ends. Calling get on it would throw "not started '{'!".
			while (parser.lookAhead() != State.END_ARRAY) {
				CharacterVoices tmp = get(parser, listener);
				list.add(tmp);
			}
			// Consumes the ']' so that an enclosing object parse resumes at its next key. This
			// matters when the list is a field value, as with "Voices".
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
	 * Jsonをデコードして、{@link CharacterVoices}に変換する。
	 * 
	 * @param str デコードするJson文字列
	 * @return デコードされた{@link CharacterVoices}
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static CharacterVoices get(String str) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(str), null);
	}

	/**
	 * Jsonをデコードして、{@link CharacterVoices}に変換する。
	 * 
	 * @param str デコードするJson文字列
	 * @param listener オブジェクト構築の度に呼び出されるリスナ
	 * @return デコードされた{@link CharacterVoices}
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static CharacterVoices get(String str,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(str);
		return get(parser, listener);
	}

	/**
	 * Jsonをデコードして、{@link CharacterVoices}に変換する。
	 * 
	 * @param in デコードするJson文字列を含むInputStream
	 * @return デコードされた{@link CharacterVoices}
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static CharacterVoices get(InputStream in) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(in), null);
	}

	/**
	 * Jsonをデコードして、{@link CharacterVoices}に変換する。
	 * 
	 * @param in デコードするJson文字列を含むInputStream
	 * @param listener オブジェクト構築の度に呼び出されるリスナ
	 * @return デコードされた{@link CharacterVoices}
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static CharacterVoices get(InputStream in,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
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
	public static CharacterVoices get(JsonPullParser parser) throws IOException,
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
	public static CharacterVoices get(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {

		// Created before the state check. It is discarded and null is returned when the value is
		// JSON null.
		CharacterVoices obj = new CharacterVoices();

		State state = parser.getEventType();

		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			obj = null;
		} else if (state == State.START_HASH) {
			// Reads key after key until '}'. A key that appears twice is parsed twice, and its
			// setter is called again with the later value.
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

				// Values of unrecognised keys are skipped. Without discardValue, the next
				// getEventType would land on that value rather than a key and throw "expect KEY".
				if (parseValue(parser, listener, key, obj) == false) {
					parser.discardValue();
				}
			}

			// Fires only after every key is parsed. Elements built for nested values therefore
			// reach the listener before the object that holds them.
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
			OnJsonObjectAddListener listener, String key, CharacterVoices obj)
			throws IOException, JsonFormatException {
		boolean handled = false;

		// The do/while(false) runs once and gives each key test a break target. A new key needs
		// its own if block that sets handled and breaks.
		do {
			if ("Voices".equals(key) == true) {
				// The same listener is passed down, so each voice element is reported as well. A
				// JSON null here leaves the voice list null.
				obj.setVoiceList(VoiceInfoGen.getList(parser, listener));
				handled = true;
				break;
			}
		} while (false);

		return handled;
	}

	/**
	 * {@link java.util.List}に変換されたJsonを生成する。<br />
	 * 
	 * @param out 生成されたJsonを出力する{@link java.io.OutputStream}
	 * @param list Jsonの生成に利用される{@link java.util.List}
	 * @throws IOException
	 */
	public static void encodeList(OutputStream out,
			List<? extends CharacterVoices> list) throws IOException {

		// The writer is never closed, so the caller's stream stays open. The flush calls further
		// down push the encoded characters through to it.
		OutputStreamWriter writer = new OutputStreamWriter(out,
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
	public static void encodeList(Writer writer,
			List<? extends CharacterVoices> list) throws IOException {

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
			List<? extends CharacterVoices> list) throws IOException {

		// Only a null list becomes "[]". Null elements inside a list are still written as "null"
		// by encodeNullToNull.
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
			List<? extends CharacterVoices> list) throws IOException {

		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);

			int size = list.size();
			// Separators go only between elements: with 3 elements they follow indexes 0 and 1,
			// and none follows the last.
			for (int i = 0; i < size; i++) {
				encodeNullToNull(writer, list.get(i));

				if ((i + 1) < size) {
					JsonUtil.addSeparator(writer);
				}
			}

			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	/**
	 * {@link CharacterVoices}に変換されたJsonを生成する。<br />
	 * 
	 * @param out 生成されたJsonを出力する{@link java.io.OutputStream}
	 * @param obj Jsonの生成に利用されるObject
	 * @throws IOException
	 */
	public static void encode(OutputStream out, CharacterVoices obj)
			throws IOException {

		OutputStreamWriter writer = new OutputStreamWriter(out,
				JsonPullParser.DEFAULT_CHARSET);

		encodeNullToBlank(writer, obj);
	}

	/**
	 * {@link CharacterVoices}に変換されたJsonを生成する。<br />
	 * 
	 * @param writer 生成されたJsonを出力する{@link java.io.Writer}
	 * @param obj Jsonの生成に利用されるObject
	 * @throws IOException
	 */
	public static void encode(Writer writer, CharacterVoices obj)
			throws IOException {

		encodeNullToBlank(writer, obj);
	}

	/**
	 * {@link CharacterVoices}に変換されたJsonを生成する。<br />
	 * 特に指定がない場合JavaBeansに<code>null</code>が含まれていると空文字に変換されます。
	 * 
	 * @param writer 生成されたJsonを出力する{@link java.io.Writer}
	 * @param obj Jsonの生成に利用されるObject
	 * @throws IOException
	 */
	public static void encodeNullToBlank(Writer writer, CharacterVoices obj)
			throws IOException {

		if (obj == null) {
			// Only a null object becomes "{}". A null voice list inside a present object is still
			// written as null.
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * {@link CharacterVoices}に変換されたJsonを生成する。<br />
	 * 特に指定がない場合JavaBeansに<code>null</code>が含まれていると<code>null</code>文字列に変換されます。
	 * 
	 * @param writer 生成されたJsonを出力する{@link java.io.Writer}
	 * @param obj Jsonの生成に利用されるObject
	 * @throws IOException
	 */
	public static void encodeNullToNull(Writer writer, CharacterVoices obj)
			throws IOException {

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
	public static boolean encodeValue(Writer writer, CharacterVoices obj)
			throws IOException {

		// "Voices" is always written. A null list produces "Voices":null, which getList reads back
		// as null, so null and empty lists survive a round trip.
		JsonUtil.putKey(writer, "Voices");

		VoiceInfoGen.encodeListNullToNull(writer, obj.getVoiceList());

		return true;
	}

}
