/*
 * Converts ApiResponse objects to and from JSON with the pull parser. Each get and getList
 * overload turns a string or stream into a parser and ends in the parser-based version. That
 * version checks the opening token, walks the hash keys through parseValue and hands the nested
 * Exc value to ExcGen. Unknown keys are skipped, and an optional listener receives each finished
 * object, or null for a JSON null. The encoders run the other way: wrappers choose the null
 * policy, and encodeValue writes the keys in a fixed order.
 */
package jp.brilavia.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import jp.brilavia.core.ApiResponse.Exc;
import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class ApiResponseGen{

	public static List<ApiResponse> getList(String json)throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}

	public static List<ApiResponse> getList(String json, OnJsonObjectAddListener listener)throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<ApiResponse> getList(InputStream stream)throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(stream), null);
	}

	public static List<ApiResponse> getList(InputStream stream, OnJsonObjectAddListener listener)throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return getList(parser, listener);
	}

	public static List<ApiResponse> getList(JsonPullParser parser)throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * Expects the parser to be at the start of a JSON array. A JSON null returns null rather than
	 * an empty list and reports null to the listener. A '{' or any other token throws, with a hint
	 * when a hash was found.
	 */
	public static List<ApiResponse> getList(JsonPullParser parser, OnJsonObjectAddListener listener)throws IOException, JsonFormatException {
		List<ApiResponse> list = new ArrayList<ApiResponse>();

		State eventType = parser.getEventType();
		if(eventType == State.VALUE_NULL){
			if(listener != null){
				listener.onAdd(null);
			}
			return null;
		}
		if(eventType != State.START_ARRAY){
			if(eventType == State.START_HASH){
				throw new JsonFormatException("not started '['!, Do you want the json hash?");
			}
			throw new JsonFormatException("not started '['!");
		}
		// lookAhead peeks without consuming, so the closing ']' is left for the call below while
		// get consumes each element; an element that is JSON null is added to the list as null.
		while(parser.lookAhead() != State.END_ARRAY){
			ApiResponse tmp = get(parser, listener);
			list.add(tmp);
		}
		// Consumes the END_ARRAY token so the parser rests just past the array, which matters when
		// the array sits inside a larger document.
		parser.getEventType();
		return list;
	}

	public static ApiResponse get(String json)throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	public static ApiResponse get(String json, OnJsonObjectAddListener listener)throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static ApiResponse get(InputStream stream)throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(stream), null);
	}

	public static ApiResponse get(InputStream stream, OnJsonObjectAddListener listener)throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return get(parser, listener);
	}

	public static ApiResponse get(JsonPullParser parser)throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Reads one hash from the parser's current position. The listener is called only after
	 * END_HASH, so the nested Exc objects, which ExcGen reports as they finish, reach it before
	 * their parent.
	 */
	public static ApiResponse get(JsonPullParser parser, OnJsonObjectAddListener listener)throws IOException, IllegalStateException, JsonFormatException {
		ApiResponse obj = new ApiResponse();
		State eventType = parser.getEventType();
		if(eventType == State.VALUE_NULL){
			if(listener != null){
				listener.onAdd(null);
			}
			return null;
		}
		if(eventType != State.START_HASH){
			if(eventType == State.START_ARRAY){
				throw new JsonFormatException("not started '{'! Do you want the json array?");
			}
			throw new JsonFormatException("not started '{'!");
		}
		// Each pass must start at a KEY. parseValue, or discardValue when parseValue declines,
		// consumes the value so the next read is the following key or END_HASH. For
		// {"Error":"x","Other":1}, Error is stored and Other is discarded.
		while( (eventType = parser.getEventType()) != State.END_HASH){
			if(eventType != State.KEY){
				throw new JsonFormatException("expect KEY. we got unexpected value. "+eventType);
			}
			String key = parser.getValueString();
			if( !parseValue(parser, listener, key, obj) ){
				parser.discardValue();
			}
		}
		if(listener != null){
			listener.onAdd(obj);
		}
		return obj;
	}

	/**
	 * 対象オブジェクトのパース用
	 * @param parser
	 * @param listener
	 * @param key
	 * @param obj
	 * @return trueの場合発見したとみなす falseの場合は発見しなかったものとして扱う
	 * @throws IOException
	 * @throws JsonFormatException 
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, ApiResponse obj)throws IOException, JsonFormatException {

		if("Error".equals(key)){
			// The value token is fetched first so that getValueString reads the value, not the
			// key.
			parser.getEventType();
			obj.setError(parser.getValueString());

		} else if("Exc".equals(key)){
			Exc tmp = ExcGen.get(parser, listener);
			obj.setExc(tmp);

		} else {
			// Returning false makes get discard the value, so unrecognized keys are ignored rather
			// than rejected.
			return false;
		}

		return true;
	}

	/**
	 * The writer is flushed but never closed, so the stream stays open for the caller; a null list
	 * is written as [].
	 */
	public static void encodeList(OutputStream out, List<? extends ApiResponse> list)throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends ApiResponse> list)throws IOException {
		encodeListNullToBlank(writer, list);
	}

	public static void encodeListNullToBlank(Writer writer, List<? extends ApiResponse> list)throws IOException {
		if(list == null){
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	/**
	 * Separators go only between elements: for three elements, after the first and after the
	 * second. Null elements are written as null.
	 */
	public static void encodeListNullToNull(Writer writer, List<? extends ApiResponse> list)throws IOException {
		if(list == null){
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);
			for(int i=0, size=list.size(); i<size; i++){
				ApiResponseGen.encodeNullToNull(writer, list.get(i));
				if(i + 1 < size){
					JsonUtil.addSeparator(writer);
				}
			}
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	public static void encode(OutputStream out, ApiResponse obj)throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, ApiResponse obj)throws IOException {
		encodeNullToBlank(writer, obj);
	}

	public static void encodeNullToBlank(Writer writer, ApiResponse obj)throws IOException {
		if(obj == null){
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * Only the non-null branch flushes; a null written here is flushed by the call that wraps it,
	 * as the list encoder does after ']'.
	 */
	public static void encodeNullToNull(Writer writer, ApiResponse obj)throws IOException {
		if(obj == null){
			writer.write("null");
		} else {
			JsonUtil.startHash(writer);
			encodeValue(writer, obj);
			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	/**
	 * Always writes both keys in this order, with a null Exc written as null, and always returns
	 * true.
	 */
	public static boolean encodeValue(Writer writer, ApiResponse obj)throws IOException {
		JsonUtil.putKey(writer, "Error");
		JsonUtil.put(writer, obj.getError());

		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "Exc");
		ExcGen.encodeNullToNull(writer, obj.getExc());

		return true;
	}

}
