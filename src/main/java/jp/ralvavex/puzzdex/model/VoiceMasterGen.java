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
 * VoiceMaster の JSON をエンコード/デコードするためのクラス
 */
public class VoiceMasterGen {

	/**
	 * 文字列 json を構文解析して VoiceMaster のリストを生成するメソッド.
	 * 
	 * @param json 解析する文字列
	 * @return 得られたリスト
	 * @throws IOException 入出力に異常が発生した時
	 * @throws JsonFormatException 解析に失敗した時
	 */
	public static List<VoiceMaster> getList(String json) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}

	/**
	 * 文字列 json を構文解析して VoiceMaster のリストを生成するメソッド.
	 * 
	 * @param json 解析する文字列
	 * @param listener オブジェクト追加時に呼び出されるリスナ
	 * @return 得られたリスト
	 * @throws IOException 入出力に異常が発生した時
	 * @throws JsonFormatException 解析に失敗した時
	 */
	public static List<VoiceMaster> getList(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	/**
	 * ストリームを構文解析して VoiceMaster のリストを生成するメソッド.
	 * 
	 * @param stream 解析するストリーム
	 * @return 得られたリスト
	 * @throws IOException 入出力に異常が発生した時
	 * @throws JsonFormatException 解析に失敗した時
	 */
	public static List<VoiceMaster> getList(InputStream stream) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(stream), null);
	}

	/**
	 * ストリームを構文解析して VoiceMaster のリストを生成するメソッド.
	 * 
	 * @param stream 解析するストリーム
	 * @param listener オブジェクト追加時に呼び出されるリスナ
	 * @return 得られたリスト
	 * @throws IOException 入出力に異常が発生した時
	 * @throws JsonFormatException 解析に失敗した時
	 */
	public static List<VoiceMaster> getList(InputStream stream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return getList(parser, listener);
	}

	/**
	 * パーサから VoiceMaster のリストを生成するメソッド.
	 * 
	 * @param parser 使用するパーサ
	 * @return 得られたリスト
	 * @throws IOException 入出力に異常が発生した時
	 * @throws JsonFormatException 解析に失敗した時
	 */
	public static List<VoiceMaster> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * パーサから VoiceMaster のリストを生成するメソッド.
	 * 
	 * @param parser 使用するパーサ
	 * @param listener オブジェクト追加時に呼び出されるリスナ
	 * @return 得られたリスト
	 * @throws IOException 入出力に異常が発生した時
	 * @throws JsonFormatException 解析に失敗した時
	 */
	public static List<VoiceMaster> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		List<VoiceMaster> list = new ArrayList<VoiceMaster>();

		// A JSON null yields a null list rather than an empty one, and the listener still gets
		// onAdd(null). Any top-level value other than null or '[' is rejected, and a '{' gets its
		// own message pointing to get().
		State event = parser.getEventType();
		if ( event == State.VALUE_NULL ) {

			if ( listener != null ) {
				listener.onAdd(null);
			}

			list = null;
		} else if ( event == State.START_ARRAY ) {

			// lookAhead peeks without consuming, so END_ARRAY stays unread until the loop ends. An
			// empty array ("[]") returns an empty list.
			while ( parser.lookAhead() != JsonPullParser.State.END_ARRAY ) {
				VoiceMaster tmp = get(parser, listener);

				list.add(tmp);
			}

			// Consumes the END_ARRAY that was peeked, leaving the parser just past this array for
			// any caller that keeps reading.
			parser.getEventType(); // skip end of array

		} else if ( event == State.START_HASH ) {
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}

		return list;
	}

	/**
	 * 文字列 json を構文解析して VoiceMaster のインスタンスを生成するメソッド.
	 * 
	 * @param json 解析する文字列
	 * @return 得られたインスタンス
	 * @throws IOException 入出力に異常が発生した時
	 * @throws JsonFormatException 解析に失敗した時
	 */
	public static VoiceMaster get(String json) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json));
	}

	/**
	 * 文字列 json を構文解析して VoiceMaster のインスタンスを生成するメソッド.
	 * 
	 * @param json 解析する文字列
	 * @param listener オブジェクト追加時に呼び出されるリスナ
	 * @return 得られたインスタンス
	 * @throws IOException 入出力に異常が発生した時
	 * @throws JsonFormatException 解析に失敗した時
	 */
	public static VoiceMaster get(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	/**
	 * ストリームを構文解析して VoiceMaster のインスタンスを生成するメソッド.
	 * 
	 * @param stream 解析するストリーム
	 * @return 得られたインスタンス
	 * @throws IOException 入出力に異常が発生した時
	 * @throws JsonFormatException 解析に失敗した時
	 */
	public static VoiceMaster get(InputStream stream) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(stream), null);
	}

	/**
	 * ストリームを構文解析して VoiceMaster のインスタンスを生成するメソッド.
	 * 
	 * @param stream 解析するストリーム
	 * @param listener オブジェクト追加時に呼び出されるリスナ
	 * @return 得られたインスタンス
	 * @throws IOException 入出力に異常が発生した時
	 * @throws JsonFormatException 解析に失敗した時
	 */
	public static VoiceMaster get(InputStream stream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return get(parser, listener);
	}

	/**
	 * パーサから VoiceMaster のインスタンスを生成するメソッド.
	 * 
	 * @param parser 使用するパーサ
	 * @return 得られたインスタンス
	 * @throws IOException 入出力に異常が発生した時
	 * @throws JsonFormatException 解析に失敗した時
	 */
	public static VoiceMaster get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * パーサから VoiceMaster のインスタンスを生成するメソッド.
	 * 
	 * @param parser 使用するパーサ
	 * @param listener オブジェクト追加時に呼び出されるリスナ
	 * @return 得られたインスタンス
	 * @throws IOException 入出力に異常が発生した時
	 * @throws IllegalStateException 解析に失敗した時(予期しない構文を検出した時)
	 * @throws JsonFormatException 解析に失敗した時
	 */
	public static VoiceMaster get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {
		VoiceMaster obj = new VoiceMaster();

		// A JSON null returns null, and the listener is told with onAdd(null). Otherwise the value
		// must start with '{'.
		State e = parser.getEventType();
		if ( e == State.VALUE_NULL ) {

			if ( listener != null ) {
				listener.onAdd(null);
			}

			obj = null;
		} else {
			if ( e == State.START_HASH ) {

			} else if ( e == State.START_ARRAY ) {
				throw new JsonFormatException("not started '{'! Do you want the json array?");
			} else {
				throw new JsonFormatException("not started '{'!");
			}

			while ( true ) {
				e = parser.getEventType();

				if ( e == State.END_HASH ) {
					break;
				}

				if ( e == State.KEY ) {
					String key = parser.getValueString();

					// Values of keys that parseValue does not recognise are skipped, so the parser
					// stays lined up on the next KEY.
					if ( parseValue(parser, listener, key, obj) == false ) {
						parser.discardValue();
					}
				} else {
					throw new JsonFormatException("expect KEY. we got unexpected value. " + e);
				}
			}

			// The listener is called only after the closing '}' is read, so it always receives a
			// fully populated object.
			if ( listener != null ) {
				listener.onAdd(obj);
			}
		}

		return obj;
	}

	/**
	 * Returns false for unknown keys so the caller discards their value. Each getEventType() call
	 * advances to the value token before its string is read. The key "cond_description" maps to
	 * the description property.
	 */
	public static boolean parseValue(final JsonPullParser p, final OnJsonObjectAddListener listener,
			final String key, final VoiceMaster obj) throws IOException, JsonFormatException {

		if ( "file_name".equals(key) ) {
			p.getEventType();

			obj.setFileName(p.getValueString());
			return true;

		} else if ( "message".equals(key) ) {
			p.getEventType();

			obj.setMessage(p.getValueString());
			return true;

		} else if ( "cond_description".equals(key) ) {
			p.getEventType();

			obj.setDescription(p.getValueString());
			return true;
		}

		return false;
	}

	public static void encodeList(OutputStream out, List<? extends VoiceMaster> list) throws IOException {
		// The stream is wrapped in the parser's default charset. The writer is flushed but never
		// closed, so the caller still owns the stream.
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);

		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends VoiceMaster> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * A null list is written as "[]". The NullToNull variant writes "null" instead.
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends VoiceMaster> list) throws IOException {
		if ( list == null ) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	public static void encodeListNullToNull(Writer writer, List<? extends VoiceMaster> list) throws IOException {
		if ( list == null ) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);

			int size = list.size();
			// Separators go only between items, so 3 items get 2 separators. A null element is
			// written as "null".
			for ( int i = 0; i < size; i++ ) {
				encodeNullToNull(writer, list.get(i));
				if ( i + 1 < size ) {
					JsonUtil.addSeparator(writer);
				}
			}

			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	public static void encode(OutputStream out, VoiceMaster obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);

		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, VoiceMaster obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * A null object is written as "{}", while encodeNullToNull writes "null".
	 */
	public static void encodeNullToBlank(Writer writer, VoiceMaster obj) throws IOException {
		if ( obj == null ) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	public static void encodeNullToNull(Writer writer, VoiceMaster obj) throws IOException {
		if ( obj == null ) {
			writer.write("null");
		} else {
			JsonUtil.startHash(writer);

			encodeValue(writer, obj);

			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	/**
	 * The separator follows each pair except the last, giving
	 * {"file_name":…,"message":…,"cond_description":…}. Always returns true.
	 */
	public static boolean encodeValue(Writer writer, VoiceMaster obj) throws IOException {
		// key
		JsonUtil.putKey(writer, "file_name");
		// value
		JsonUtil.put(writer, obj.getFileName());

		JsonUtil.addSeparator(writer);

		// key
		JsonUtil.putKey(writer, "message");
		// value
		JsonUtil.put(writer, obj.getMessage());

		JsonUtil.addSeparator(writer);

		// key
		JsonUtil.putKey(writer, "cond_description");
		// value
		JsonUtil.put(writer, obj.getDescription());

		return true;
	}
}
