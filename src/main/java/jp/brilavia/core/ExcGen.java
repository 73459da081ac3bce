/*
 * Converts Exc objects, which hold a string, a list of stack-trace strings and an optional inner
 * Exc, to and from JSON with the pull parser. The string and stream overloads of get and getList
 * build a parser and defer to the parser-based versions. parseValue fills the three known keys,
 * recursing through get for Inner, and leaves other keys to be discarded. The encoders mirror
 * this: wrappers choose whether null becomes {}, [] or the literal null, and encodeValue writes
 * Error, StackTrace and Inner, recursing for Inner.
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
import net.vvakame.util.jsonpullparser.util.JsonParseUtil;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class ExcGen{

	public static List<Exc> getList(String json)throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}

	public static List<Exc> getList(String json, OnJsonObjectAddListener listener)throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<Exc> getList(InputStream stream)throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(stream), null);
	}

	public static List<Exc> getList(InputStream stream, OnJsonObjectAddListener listener)throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return getList(parser, listener);
	}

	public static List<Exc> getList(JsonPullParser parser)throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * A JSON null yields null and a null listener event, and anything other than '[' throws. Each
	 * element is read by get until lookAhead sees ']'.
	 */
	public static List<Exc> getList(JsonPullParser parser, OnJsonObjectAddListener listener)throws IOException, JsonFormatException {
		List<Exc> list = new ArrayList<Exc>();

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
		while(parser.lookAhead() != State.END_ARRAY){
			Exc tmp = get(parser, listener);
			list.add(tmp);
		}
		// Consumes the ']' itself, leaving the parser after the array.
		parser.getEventType();
		return list;
	}

	public static Exc get(String json)throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	public static Exc get(String json, OnJsonObjectAddListener listener)throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static Exc get(InputStream stream)throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(stream), null);
	}

	public static Exc get(InputStream stream, OnJsonObjectAddListener listener)throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(stream);
		return get(parser, listener);
	}

	public static Exc get(JsonPullParser parser)throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Reads one Exc hash. parseValue calls back into this method for Inner, so a chain of n nested
	 * exceptions recurses n levels deep and the listener hears the innermost first; a null Inner
	 * is reported as null.
	 */
	public static Exc get(JsonPullParser parser, OnJsonObjectAddListener listener)throws IOException, IllegalStateException, JsonFormatException {
		Exc obj = new Exc();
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
		// Each key's value is consumed by parseValue or skipped by discardValue, keeping the
		// parser aligned on the next KEY or END_HASH.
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
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, Exc obj)throws IOException, JsonFormatException {

		if("Error".equals(key)){
			// Moves from the key to the value token before reading the string.
			parser.getEventType();
			obj.setError(parser.getValueString());

		} else if("StackTrace".equals(key)){
			// The value is read as a list of strings by the library helper.
			obj.setStackTrace(JsonParseUtil.parserStringList(parser));

		} else if("Inner".equals(key)){
			// The value may be another hash or JSON null; null leaves Inner null and ends the
			// chain.
			Exc tmp = get(parser, listener);
			obj.setInner(tmp);

		} else {
			// An unknown key returns false so that get discards its value.
			return false;
		}

		return true;
	}

	/**
	 * Uses the parser's default charset and flushes without closing; a null list becomes [].
	 */
	public static void encodeList(OutputStream out, List<? extends Exc> list)throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends Exc> list)throws IOException {
		encodeListNullToBlank(writer, list);
	}

	public static void encodeListNullToBlank(Writer writer, List<? extends Exc> list)throws IOException {
		if(list == null){
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	/**
	 * A null list writes null. Otherwise separators go only between elements, so two elements give
	 * one separator, and each null element is written as null.
	 */
	public static void encodeListNullToNull(Writer writer, List<? extends Exc> list)throws IOException {
		if(list == null){
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);
			for(int i=0, size=list.size(); i<size; i++){
				ExcGen.encodeNullToNull(writer, list.get(i));
				if(i + 1 < size){
					JsonUtil.addSeparator(writer);
				}
			}
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	public static void encode(OutputStream out, Exc obj)throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, Exc obj)throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * A null Exc becomes {} here, while encodeNullToNull writes null.
	 */
	public static void encodeNullToBlank(Writer writer, Exc obj)throws IOException {
		if(obj == null){
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * Only the non-null path flushes; a nested null Inner is flushed when the enclosing hash
	 * finishes.
	 */
	public static void encodeNullToNull(Writer writer, Exc obj)throws IOException {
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
	 * Writes all three keys every time. Recursion into Inner stops at the first null, and the
	 * result is always true.
	 */
	public static boolean encodeValue(Writer writer, Exc obj)throws IOException {
		JsonUtil.putKey(writer, "Error");
		JsonUtil.put(writer, obj.getError());

		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "StackTrace");
		JsonUtil.putStringList(writer, obj.getStackTrace());

		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "Inner");
		ExcGen.encodeNullToNull(writer, obj.getInner());

		return true;
	}

}
