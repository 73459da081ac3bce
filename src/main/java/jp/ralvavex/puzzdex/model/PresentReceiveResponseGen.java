package jp.ralvavex.puzzdex.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import jp.brilavia.core.ApiResponseGen;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonParseUtil;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/**
 * Reads and writes PresentReceiveResponse as a JSON object with the keys Presents, Result and
 * Failed, plus whatever ApiResponseGen handles. Each reader consumes exactly one JSON value from
 * the parser, so a call can sit inside a larger parse.
 */
public class PresentReceiveResponseGen{
	/**
	 * PresentReceiveResponseの配列を生成する
	 *
	 * @param str
	 *            json文字列
	 *
	 * @throws IOException
	 *             readに失敗した場合
	 * @throws JsonFormatException
	 *             期待したjson形式でなかった場合
	 *
	 * @return PresentReceiveResponseの配列 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static List<PresentReceiveResponse> getList(String str) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(str);
		return getList(parser, null);
	}

	/**
	 * PresentReceiveResponseの配列を生成する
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
	 * @return PresentReceiveResponseの配列 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static List<PresentReceiveResponse> getList(String str, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(str);
		return getList(parser, listener);
	}

	/**
	 * PresentReceiveResponseの配列を生成する
	 *
	 * @param is
	 *            json文字列をstreamで渡す場合に使う
	 *
	 * @throws IOException
	 *             readに失敗した場合
	 * @throws JsonFormatException
	 *             期待したjson形式でなかった場合
	 *
	 * @return PresentReceiveResponseの配列 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static List<PresentReceiveResponse> getList(InputStream is) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(is);
		return getList(parser, null);
	}

	/**
	 * PresentReceiveResponseの配列を生成する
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
	 * @return PresentReceiveResponseの配列 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static List<PresentReceiveResponse> getList(InputStream is, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(is);
		return getList(parser, listener);
	}

	/**
	 * PresentReceiveResponseの配列を生成する
	 *
	 * @param parser
	 *            jsonPullParser
	 *
	 * @throws IOException
	 *             readに失敗した場合
	 * @throws JsonFormatException
	 *             期待したjson形式でなかった場合
	 *
	 * @return PresentReceiveResponseの配列 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static List<PresentReceiveResponse> getList(JsonPullParser parser) throws IOException, JsonFormatException{
		return getList(parser, null);
	}

	/**
	 * PresentReceiveResponseの配列を生成する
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
	 * @return PresentReceiveResponseの配列 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static List<PresentReceiveResponse> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		// The list exists before the null check, yet a JSON null still returns null while an empty
		// array "[]" returns an empty list, so callers must handle both.
		List<PresentReceiveResponse> list = new ArrayList<PresentReceiveResponse>();

		State tmp = parser.getEventType();

		// A JSON null is reported to the listener as onAdd(null) before returning. get does the
		// same for a null element.
		if(tmp == State.VALUE_NULL){
			if(listener != null){
				listener.onAdd(null);
			}
			return null;
		}else if(tmp != State.START_ARRAY){
			// Only the message differs here. Any start other than an array fails, whether it is a
			// hash or a scalar.
			if(tmp == State.START_HASH){
				throw new JsonFormatException("not started '['!, Do you want the json hash?");
			}

			throw new JsonFormatException("not started '['!");
		}

		// lookAhead peeks without consuming, which leaves END_ARRAY for the read below. Each get
		// call consumes one whole element including its braces, and a null element is added to the
		// list as null.
		while(parser.lookAhead() != State.END_ARRAY){
			PresentReceiveResponse obj = get(parser, listener);
			list.add(obj);
		}

		// 閉じ括弧を読み飛ばす
		parser.getEventType();

		// The read just above consumed the closing bracket, so the parser now sits after the
		// array. Without that read, an enclosing object parse would meet END_ARRAY where it
		// expects a KEY.
		return list;
	}

	/**
	 * PresentReceiveResponseをJSON形式から生成する
	 *
	 * @param str
	 *            json文字列
	 *
	 * @throws IOException
	 *             readに失敗した場合
	 * @throws JsonFormatException
	 *             期待したjson形式でなかった場合
	 *
	 * @return PresentReceiveResponse 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static PresentReceiveResponse get(String str) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(str);
		return get(parser, null);
	}

	/**
	 * PresentReceiveResponseをJSON形式から生成する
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
	 * @return PresentReceiveResponse 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static PresentReceiveResponse get(String str, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(str);
		return get(parser, listener);
	}

	/**
	 * PresentReceiveResponseをJSON形式から生成する
	 *
	 * @param is
	 *            json文字列をstreamで渡す場合に使う
	 *
	 * @throws IOException
	 *             readに失敗した場合
	 * @throws JsonFormatException
	 *             期待したjson形式でなかった場合
	 *
	 * @return PresentReceiveResponse 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static PresentReceiveResponse get(InputStream is) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(is);
		return get(parser, null);
	}

	/**
	 * PresentReceiveResponseをJSON形式から生成する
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
	 * @return PresentReceiveResponse 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static PresentReceiveResponse get(InputStream is, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(is);
		return get(parser, listener);
	}

	/**
	 * PresentReceiveResponseをJSON形式から生成する
	 *
	 * @param parser
	 *            jsonPullParser
	 *
	 * @throws IOException
	 *             readに失敗した場合
	 * @throws JsonFormatException
	 *             期待したjson形式でなかった場合
	 *
	 * @return PresentReceiveResponse 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static PresentReceiveResponse get(JsonPullParser parser) throws IOException, JsonFormatException{
		return get(parser, null);
	}

	/**
	 * PresentReceiveResponseをJSON形式から生成する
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
	 * @return PresentReceiveResponse 引数のjson文字列がnullだった場合、nullを返す
	 *
	 */
	public static PresentReceiveResponse get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException{
		PresentReceiveResponse obj = new PresentReceiveResponse();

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

		// Entries are read until END_HASH. Anything other than a KEY here means the input is
		// malformed or the previous value was not fully consumed. For example,
		// {"Result":[1,2],"x":5} yields KEY Result, its array, KEY x, the skipped 5, then
		// END_HASH.
		while(true){
			tmp = parser.getEventType();

			if(tmp == State.END_HASH){
				break;
			}else if(tmp != State.KEY){
				throw new JsonFormatException("expect KEY. we got unexpected value. " + tmp);
			}

			String tag = parser.getValueString();

			boolean parsed = parseValue(parser, listener, tag, obj);

			// A true result means parseValue already consumed the value. Discarding here as well
			// would swallow the following key.
			if(parsed){
				continue;
			}

			// 未知のkeyの値は読み捨てる
			parser.discardValue();
		}

		// The listener fires only after every field is read. Presents elements parsed with the
		// same listener are therefore reported before this object.
		if(listener != null){
			listener.onAdd(obj);
		}

		return obj;
	}

	/**
	 * PresentReceiveResponseをJSON形式から生成する際に各keyの値をparseするためによばれる<br/>
	 * PresentReceiveResponseクラスに対象のvalueがあった場合のみtrueが返る
	 *
	 * @param parser
	 *            PresentReceiveResponseをJSON形式からparseするためのJsonPullParser
	 * @param listener
	 *            値を組み立てた際に呼び出すlistener
	 * @param key
	 *            JSON形式のkeyの値 PresentReceiveResponseクラスに対象のkeyがあった場合のみtrueが返る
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
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, PresentReceiveResponse obj) throws IOException, JsonFormatException{
		// Keys match exactly and case-sensitively, and their order in the input does not matter.
		// This class's keys are tried before ApiResponseGen, so a key of the same name there would
		// never reach it.
		boolean parsed = true;

		if("Presents".equals(key)){
			obj.setPresents(PresentGen.getList(parser, listener));
		} else if("Result".equals(key)){
			obj.setResult(JsonParseUtil.parserLongList(parser));
		} else if("Failed".equals(key)){
			obj.setFailed(JsonParseUtil.parserStringList(parser));
		} else if(ApiResponseGen.parseValue(parser, listener, key, obj)){
		}else{
			// Reached only when neither this class nor ApiResponseGen took the key. The value is
			// still unread, and get discards it.
			parsed = false;
		}
		return parsed;
	}

	/**
	 * PresentReceiveResponseの配列をJSON形式に変換しstreamに出力します。
	 *
	 * @param os
	 *            json文字列出力先
	 * @param objs
	 *            json文字列に変換するPresentReceiveResponseの配列
	 * @throws IOException
	 */
	public static void encodeList(OutputStream os, List<? extends PresentReceiveResponse> objs) throws IOException{
		// The encode methods flush this writer but never close it, so the stream stays open for
		// the caller.
		OutputStreamWriter osw = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(osw, objs);
	}

	/**
	 * PresentReceiveResponseの配列をJSON形式に変換しWriterに出力します。
	 *
	 * @param writer
	 *            json文字列出力先
	 * @param objs
	 *            json文字列に変換するPresentReceiveResponseの配列
	 * @throws IOException
	 */
	public static void encodeList(Writer writer, List<? extends PresentReceiveResponse> objs) throws IOException{
		encodeListNullToBlank(writer, objs);
	}

	/**
	 * PresentReceiveResponseの配列をJSON形式に変換しWriterに出力します。<br/>
	 * 引数objsがnullの場合は"[]"をWriteします。
	 *
	 * @param writer
	 *            json文字列出力先
	 * @param objs
	 *            json文字列に変換するPresentReceiveResponseの配列
	 * @throws IOException
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends PresentReceiveResponse> objs) throws IOException{
		// At the top level a null list becomes "[]", whereas a null list nested inside an object
		// is written as "null" by encodeListNullToNull.
		if(objs == null){
			writer.write("[]");
			writer.flush();
			return;
		}else{
			encodeListNullToNull(writer, objs);
		}
	}

	/**
	 * PresentReceiveResponseの配列をJSON形式に変換しWriterに出力します。<br/>
	 * 引数objsがnullの場合は"null"をWriteします。
	 *
	 * @param writer
	 *            json文字列出力先
	 * @param objs
	 *            json文字列に変換するPresentReceiveResponseの配列
	 * @throws IOException
	 */
	public static void encodeListNullToNull(Writer writer, List<? extends PresentReceiveResponse> objs) throws IOException{
		if(objs == null){
			writer.write("null");
			writer.flush();
			return;
		}else{
			JsonUtil.startArray(writer);

			// A separator goes only between elements, so three elements give two separators. Null
			// elements are written as "null", not "{}".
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
	 * PresentReceiveResponseをJSON形式に変換しstreamに出力します。
	 *
	 * @param os
	 *            json文字列出力先
	 * @param obj
	 *            json文字列に変換するPresentReceiveResponseオブジェクト
	 * @throws IOException
	 */
	public static void encode(OutputStream os, PresentReceiveResponse obj) throws IOException{
		OutputStreamWriter osw = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(osw, obj);
	}

	/**
	 * PresentReceiveResponseをJSON形式に変換しWriterに出力します。
	 *
	 * @param writer
	 *            json文字列出力先
	 * @param obj
	 *            json文字列に変換するPresentReceiveResponseオブジェクト
	 * @throws IOException
	 */
	public static void encode(Writer writer, PresentReceiveResponse obj) throws IOException{
		encodeNullToBlank(writer, obj);
	}

	/**
	 * PresentReceiveResponseをJSON形式に変換しWriterに出力します。<br/>
	 * 引数objがnullの場合は"{}"をWriteします。
	 *
	 * @param writer
	 *            json文字列出力先
	 * @param obj
	 *            json文字列に変換するPresentReceiveResponseオブジェクト
	 * @throws IOException
	 */
	public static void encodeNullToBlank(Writer writer, PresentReceiveResponse obj) throws IOException{
		if(obj == null){
			writer.write("{}");
			writer.flush();
			return;
		}else{
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * PresentReceiveResponseをJSON形式に変換しWriterに出力します。<br/>
	 * 引数objがnullの場合は"null"をWriteします。
	 *
	 * @param writer
	 *            json文字列出力先
	 * @param obj
	 *            json文字列に変換するPresentReceiveResponseオブジェクト
	 * @throws IOException
	 */
	public static void encodeNullToNull(Writer writer, PresentReceiveResponse obj) throws IOException{
		// This branch writes without flushing, so a direct caller that passes null must flush the
		// writer itself.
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
	 * PresentReceiveResponseをJSON形式に変換しWriterに出力します。<br/>
	 * {@link #encodeNullToNull(Writer, PresentReceiveResponse)}から呼び出されて 実際の内容を書き出す 処理です。
	 *
	 * @param writer
	 *            json文字列出力先
	 * @param obj
	 *            json文字列に変換するPresentReceiveResponseオブジェクト
	 * @throws IOException
	 */
	public static boolean encodeValue(Writer writer, PresentReceiveResponse obj) throws IOException{
		// The separator follows the base fields only when ApiResponseGen.encodeValue returns true,
		// which avoids a separator directly after the opening brace.
		if(ApiResponseGen.encodeValue(writer, obj)){
			JsonUtil.addSeparator(writer);
		}

		// These keys are the ones parseValue accepts, so get can read this output back. A null
		// Presents list is written as "null", not "[]".
		JsonUtil.putKey(writer, "Presents");
		PresentGen.encodeListNullToNull(writer, obj.getPresents());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Result");
		JsonUtil.putLongList(writer, obj.getResult());

		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Failed");
		JsonUtil.putStringList(writer, obj.getFailed());

		// Always true, because Presents, Result and Failed are always written. A caller appending
		// more keys must therefore add a separator first.
		return true;
	}
}
