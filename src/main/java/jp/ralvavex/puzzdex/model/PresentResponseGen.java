package jp.ralvavex.puzzdex.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import jp.ralvavex.puzzdex.model.Present.PresentResponse;
import jp.brilavia.core.ApiResponseGen;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/**
 * Reads and writes PresentResponse as a JSON object with the single key Presents, plus whatever
 * ApiResponseGen handles. Each reader consumes exactly one JSON value, so a call can be nested
 * inside a larger parse.
 */
public class PresentResponseGen{
	/**
	 * PresentResponseの配列を生成する
	 *
	 * @param str
	 *            json文字列
	 *
	 * @throws IOException
	 *             readに失敗した場合
	 * @throws JsonFormatException
	 *             期待したjson形式でなかった場合
	 *
	 * @return PresentResponseの配列 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static List<PresentResponse> getList(String str) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(str);
		return getList(parser, null);
	}

	/**
	 * PresentResponseの配列を生成する
	 *
	 * @param str
	 *            json文字列
	 * @param listener
	 *            値を組み立てた際に呼び出すlistener
	 *
	 * @throws IOException
	 *             readに失敗した場合
	 * @throws JsonFormatException
	 *             期待したjson形式でなかった場合
	 *
	 * @return PresentResponseの配列 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static List<PresentResponse> getList(String str, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(str);
		return getList(parser, listener);
	}

	/**
	 * PresentResponseの配列を生成する
	 *
	 * @param is
	 *            json文字列をstreamで渡す場合に使う
	 *
	 * @throws IOException
	 *             readに失敗した場合
	 * @throws JsonFormatException
	 *             期待したjson形式でなかった場合
	 *
	 * @return PresentResponseの配列 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static List<PresentResponse> getList(InputStream is) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(is);
		return getList(parser, null);
	}

	/**
	 * PresentResponseの配列を生成する
	 *
	 * @param is
	 *            json文字列をstreamで渡す場合に使う
	 * @param listener
	 *            値を組み立てた際に呼び出すlistener
	 *
	 * @throws IOException
	 *             readに失敗した場合
	 * @throws JsonFormatException
	 *             期待したjson形式でなかった場合
	 *
	 * @return PresentResponseの配列 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static List<PresentResponse> getList(InputStream is, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(is);
		return getList(parser, listener);
	}

	/**
	 * PresentResponseの配列を生成する
	 *
	 * @param parser
	 *            jsonPullParser
	 *
	 * @throws IOException
	 *             readに失敗した場合
	 * @throws JsonFormatException
	 *             期待したjson形式でなかった場合
	 *
	 * @return PresentResponseの配列 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static List<PresentResponse> getList(JsonPullParser parser) throws IOException, JsonFormatException{
		return getList(parser, null);
	}

	/**
	 * PresentResponseの配列を生成する
	 *
	 * @param parser
	 *            jsonPullParser
	 * @param listener
	 *            値を組み立てた際に呼び出すlistener
	 *
	 * @throws IOException
	 *             readに失敗した場合
	 * @throws JsonFormatException
	 *             期待したjson形式でなかった場合
	 * @return PresentResponseの配列 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static List<PresentResponse> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		// A JSON null returns null, but an empty array "[]" returns an empty list, so callers must
		// handle both.
		List<PresentResponse> list = new ArrayList<PresentResponse>();

		State tmp = parser.getEventType();

		// A JSON null is still reported to the listener as onAdd(null) before returning null.
		if(tmp == State.VALUE_NULL){
			if(listener != null){
				listener.onAdd(null);
			}
			return null;
		}else if(tmp != State.START_ARRAY){
			// Only the message differs here. Any start other than an array fails.
			if(tmp == State.START_HASH){
				throw new JsonFormatException("not started '['!, Do you want the json hash?");
			}

			throw new JsonFormatException("not started '['!");
		}

		// lookAhead does not consume END_ARRAY, while each get call consumes one whole element. A
		// null element ends up in the list as a null entry.
		while(parser.lookAhead() != State.END_ARRAY){
			PresentResponse obj = get(parser, listener);
			list.add(obj);
		}

		// 閉じ括弧を読み飛ばす
		parser.getEventType();

		// The read above consumed the closing bracket. Without it, an enclosing object parse would
		// see END_ARRAY instead of the next KEY.
		return list;
	}

	/**
	 * PresentResponseをJSON形式から生成する
	 *
	 * @param str
	 *            json文字列
	 *
	 * @throws IOException
	 *             readに失敗した場合
	 * @throws JsonFormatException
	 *             期待したjson形式でなかった場合
	 *
	 * @return PresentResponse 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static PresentResponse get(String str) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(str);
		return get(parser, null);
	}

	/**
	 * PresentResponseをJSON形式から生成する
	 *
	 * @param str
	 *            json文字列
	 * @param listener
	 *            値を組み立てた際に呼び出すlistener
	 *
	 * @throws IOException
	 *             readに失敗した場合
	 * @throws JsonFormatException
	 *             期待したjson形式でなかった場合
	 *
	 * @return PresentResponse 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static PresentResponse get(String str, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(str);
		return get(parser, listener);
	}

	/**
	 * PresentResponseをJSON形式から生成する
	 *
	 * @param is
	 *            json文字列をstreamで渡す場合に使う
	 *
	 * @throws IOException
	 *             readに失敗した場合
	 * @throws JsonFormatException
	 *             期待したjson形式でなかった場合
	 *
	 * @return PresentResponse 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static PresentResponse get(InputStream is) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(is);
		return get(parser, null);
	}

	/**
	 * PresentResponseをJSON形式から生成する
	 *
	 * @param is
	 *            json文字列をstreamで渡す場合に使う
	 * @param listener
	 *            値を組み立てた際に呼び出すlistener
	 *
	 * @throws IOException
	 *             readに失敗した場合
	 * @throws JsonFormatException
	 *             期待したjson形式でなかった場合
	 *
	 * @return PresentResponse 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static PresentResponse get(InputStream is, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(is);
		return get(parser, listener);
	}

	/**
	 * PresentResponseをJSON形式から生成する
	 *
	 * @param parser
	 *            jsonPullParser
	 *
	 * @throws IOException
	 *             readに失敗した場合
	 * @throws JsonFormatException
	 *             期待したjson形式でなかった場合
	 *
	 * @return PresentResponse 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static PresentResponse get(JsonPullParser parser) throws IOException, JsonFormatException{
		return get(parser, null);
	}

	/**
	 * PresentResponseをJSON形式から生成する
	 *
	 * @param parser
	 *            jsonPullParser
	 * @param listener
	 *            値を組み立てた際に呼び出すlistener
	 *
	 * @throws IOException
	 *             readに失敗した場合
	 * @throws IllegalStateException
	 *             パースに失敗した場合
	 * @throws JsonFormatException
	 *             期待したjson形式でなかった場合
	 *
	 * @return PresentResponse 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static PresentResponse get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException{
		PresentResponse obj = new PresentResponse();

		State tmp = parser.getEventType();

		if(tmp == State.VALUE_NULL){
			if(listener != null){
				listener.onAdd(null);
			}
			return null;
		} else if(tmp != State.START_HASH){
			if(tmp == State.START_ARRAY){
				throw new JsonFormatException("not started '{'! Do you want the json array?");
			}

			throw new JsonFormatException("not started '{'!");
		}

		// Stops at END_HASH. Any event other than KEY here means the input is malformed or the
		// previous value was left partly unread.
		while(true){
			tmp = parser.getEventType();

			if(tmp == State.END_HASH){
				break;
			}else if(tmp != State.KEY){
				throw new JsonFormatException("expect KEY. we got unexpected value. " + tmp);
			}

			String tag = parser.getValueString();

			boolean parsed = parseValue(parser, listener, tag, obj);

			// parseValue returning true means the value is already consumed. A second skip would
			// eat the next key.
			if(parsed){
				continue;
			}

			// 未知のkeyの値は読み捨てる
			parser.discardValue();
		}

		// Called after all fields are read, so any Presents elements passed to the same listener
		// are reported before this object.
		if(listener != null){
			listener.onAdd(obj);
		}

		return obj;
	}

	/**
	 * PresentResponseをJSON形式から生成する際に各keyの値をparseするためによばれる<br/>
	 * PresentResponseクラスに対象のvalueがあった場合のみtrueが返る
	 *
	 * @param parser
	 *            PresentResponseをJSON形式からparseするためのJsonPullParser
	 * @param listener
	 *            値を組み立てた際に呼び出すlistener
	 * @param key
	 *            JSON形式のkeyの値 PresentResponseクラスに対象のkeyがあった場合のみtrueが返る
	 * @param obj
	 *            parseした結果を格納するObject
	 *
	 * @throws IOException
	 *             readに失敗した場合
	 * @throws JsonFormatException
	 *             期待したjson形式でなかった場合
	 *
	 * @return 成功時true
	 *
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, PresentResponse obj) throws IOException, JsonFormatException{
		boolean parsed = true;

		// Presents is tried before ApiResponseGen, so a base key of the same name would be
		// shadowed. Matching is exact and case-sensitive.
		if("Presents".equals(key)){
			obj.setPresents(PresentGen.getList(parser, listener));
		} else if(ApiResponseGen.parseValue(parser, listener, key, obj)){
		}else{
			// Neither this class nor ApiResponseGen took the key. Its value is still unread, and
			// get discards it.
			parsed = false;
		}
		return parsed;
	}

	/**
	 * PresentResponseの配列をJSON形式に変換しstreamに出力します。
	 *
	 * @param os
	 *            json文字列出力先
	 * @param objs
	 *            json文字列に変換するPresentResponseの配列
	 * @throws IOException
	 */
	public static void encodeList(OutputStream os, List<? extends PresentResponse> objs) throws IOException{
		// The writer is flushed but not closed, leaving the stream open for the caller.
		OutputStreamWriter osw = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(osw, objs);
	}

	/**
	 * PresentResponseの配列をJSON形式に変換しWriterに出力します。
	 *
	 * @param writer
	 *            json文字列出力先
	 * @param objs
	 *            json文字列に変換するPresentResponseの配列
	 * @throws IOException
	 */
	public static void encodeList(Writer writer, List<? extends PresentResponse> objs) throws IOException{
		encodeListNullToBlank(writer, objs);
	}

	/**
	 * PresentResponseの配列をJSON形式に変換しWriterに出力します。<br/>
	 * 引数objsがnullの場合は"[]"をWriteします。
	 *
	 * @param writer
	 *            json文字列出力先
	 * @param objs
	 *            json文字列に変換するPresentResponseの配列
	 * @throws IOException
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends PresentResponse> objs) throws IOException{
		// A null list at the top level is written as "[]". Nested null lists are written as
		// "null".
		if(objs == null){
			writer.write("[]");
			writer.flush();
			return;
		}else{
			encodeListNullToNull(writer, objs);
		}
	}

	/**
	 * PresentResponseの配列をJSON形式に変換しWriterに出力します。<br/>
	 * 引数objsがnullの場合は"null"をWriteします。
	 *
	 * @param writer
	 *            json文字列出力先
	 * @param objs
	 *            json文字列に変換するPresentResponseの配列
	 * @throws IOException
	 */
	public static void encodeListNullToNull(Writer writer, List<? extends PresentResponse> objs) throws IOException{
		if(objs == null){
			writer.write("null");
			writer.flush();
			return;
		}else{
			JsonUtil.startArray(writer);

			// Separators go only between elements; for example, two elements give one separator.
			// Null elements are written as "null".
			int i, max = objs.size();
			for(i = 0; i < max; i++){
				encodeNullToNull(writer, objs.get(i));
				if(i + 1 < max){
					JsonUtil.addSeparator(writer);
				}
			}
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	/**
	 * PresentResponseをJSON形式に変換しstreamに出力します。
	 *
	 * @param os
	 *            json文字列出力先
	 * @param obj
	 *            json文字列に変換するPresentResponseオブジェクト
	 * @throws IOException
	 */
	public static void encode(OutputStream os, PresentResponse obj) throws IOException{
		OutputStreamWriter osw = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(osw, obj);
	}

	/**
	 * PresentResponseをJSON形式に変換しWriterに出力します。
	 *
	 * @param writer
	 *            json文字列出力先
	 * @param obj
	 *            json文字列に変換するPresentResponseオブジェクト
	 * @throws IOException
	 */
	public static void encode(Writer writer, PresentResponse obj) throws IOException{
		encodeNullToBlank(writer, obj);
	}

	/**
	 * PresentResponseをJSON形式に変換しWriterに出力します。<br/>
	 * 引数objがnullの場合は"{}"をWriteします。
	 *
	 * @param writer
	 *            json文字列出力先
	 * @param obj
	 *            json文字列に変換するPresentResponseオブジェクト
	 * @throws IOException
	 */
	public static void encodeNullToBlank(Writer writer, PresentResponse obj) throws IOException{
		if(obj == null){
			writer.write("{}");
			writer.flush();
			return;
		}else{
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * PresentResponseをJSON形式に変換しWriterに出力します。<br/>
	 * 引数objがnullの場合は"null"をWriteします。
	 *
	 * @param writer
	 *            json文字列出力先
	 * @param obj
	 *            json文字列に変換するPresentResponseオブジェクト
	 * @throws IOException
	 */
	public static void encodeNullToNull(Writer writer, PresentResponse obj) throws IOException{
		// Writes "null" without flushing, so a direct caller passing null must flush the writer
		// itself.
		if(obj == null){
			writer.write("null");
			return;
		}else{
			JsonUtil.startHash(writer);

			encodeValue(writer, obj);

			JsonUtil.endHash(writer);

			writer.flush();
		}
	}

	/**
	 * PresentResponseをJSON形式に変換しWriterに出力します。<br/>
	 * {@link #encodeNullToNull(Writer, PresentResponse)}から呼び出されて 実際の内容を書き出す 処理です。
	 *
	 * @param writer
	 *            json文字列出力先
	 * @param obj
	 *            json文字列に変換するPresentResponseオブジェクト
	 * @throws IOException
	 */
	public static boolean encodeValue(Writer writer, PresentResponse obj) throws IOException{
		// A separator is added only when ApiResponseGen.encodeValue returns true, so Presents
		// never follows the opening brace with a leading separator.
		if(ApiResponseGen.encodeValue(writer, obj)){
			JsonUtil.addSeparator(writer);
		}

		JsonUtil.putKey(writer, "Presents");
		PresentGen.encodeListNullToNull(writer, obj.getPresents());

		// Always true because Presents is always written, so a caller adding keys after this must
		// write a separator first.
		return true;
	}
}
