/*
 * Reads and writes ActionLog objects as JSON with a streaming JsonPullParser. The String and
 * InputStream overloads only build a parser and delegate to the parser-based methods; getList
 * calls get for each array element, and get reads each key and hands it to parseValue, which sets
 * the matching field or returns false so the value is skipped. Encoding runs the other way: the
 * list encoders write the brackets and call encodeNullToNull per element, which wraps
 * encodeValue's key/value pairs in a hash. A listener, when given, receives each object, or null,
 * once it is complete.
 */
package jp.brilavia.core;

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

@SuppressWarnings("all")
public class ActionLogGen{
	public static List<ActionLog> getList(final String json) throws IOException, JsonFormatException{
		return getList(JsonPullParser.newParser(json), null);
	}
	public static List<ActionLog> getList(final String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}
	public static List<ActionLog> getList(final InputStream is) throws IOException, JsonFormatException{
		return getList(JsonPullParser.newParser(is), null);
	}
	public static List<ActionLog> getList(final InputStream is, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(is);
		return getList(parser, listener);
	}
	public static List<ActionLog> getList(final JsonPullParser p) throws IOException, JsonFormatException{
		return getList(p, null);
	}
	public static List<ActionLog> getList(final JsonPullParser p, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		List<ActionLog> list = new ArrayList<ActionLog>();
		// Each getEventType call advances to the next token, so the parser must stand just before
		// the array's opening bracket.
		JsonPullParser.State eventType = p.getEventType();
		if(eventType == JsonPullParser.State.VALUE_NULL){
			if(listener!=null) listener.onAdd(null);
			// A JSON null gives a null list, not an empty one, and the listener is told with null.
			list = null;
			return list;
		}

		if (eventType == JsonPullParser.State.START_ARRAY) {
			// pass
		} else if (eventType == JsonPullParser.State.START_HASH) {
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}

		for(;;){
			ActionLog tmp;
			// lookAhead peeks without consuming, leaving the element's first token for get to
			// read.
			eventType = p.lookAhead();

			if(eventType == JsonPullParser.State.END_ARRAY){
				// Consumes the closing bracket so the parser ends just past the array.
				eventType = p.getEventType();
				break;
			}
			
			// An element written as null is added to the list as null.
			tmp = ActionLogGen.get(p, listener);
			
			list.add(tmp);
		}
		return list;
	}
	public static ActionLog get(final String json) throws IOException, JsonFormatException{
		return get(JsonPullParser.newParser(json), null);
	}
	public static ActionLog get(final String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}
	public static ActionLog get(final InputStream is) throws IOException, JsonFormatException{
		return get(JsonPullParser.newParser(is), null);
	}
	public static ActionLog get(final InputStream is, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(is);
		return get(parser, listener);
	}
	public static ActionLog get(final JsonPullParser p) throws IOException, JsonFormatException{
		return get(p, null);
	}
	public static ActionLog get(final JsonPullParser p, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException{
		ActionLog obj = new ActionLog();
		JsonPullParser.State eventType = p.getEventType();

		if(eventType == JsonPullParser.State.VALUE_NULL){
			if(listener!=null) listener.onAdd(null);
			return null;
		}

		if (eventType == JsonPullParser.State.START_HASH) {
			// pass
		} else if (eventType == JsonPullParser.State.START_ARRAY) {
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		for(;;){
			// Each pass lands on either the closing brace or a key, because the previous key's
			// value was consumed by parseValue or discardValue.
			eventType = p.getEventType();
			
			if(eventType == JsonPullParser.State.END_HASH){
				break;
			}else if(eventType != JsonPullParser.State.KEY){
				throw new JsonFormatException("expect "+JsonPullParser.State.KEY+". we got unexpected value. "+eventType);
			}

			final String key = p.getValueString();
			
			if(!parseValue(p, listener, key, obj)){
				// Skipping values of unknown keys lets input carry extra fields without failing
				// the parse.
				p.discardValue();
			}

		}
		// The listener is called only after every field has been read.
		if(listener!=null) listener.onAdd(obj);
		return obj;
	}

	public static boolean parseValue(final JsonPullParser p, OnJsonObjectAddListener listener, final String key, ActionLog obj) throws IOException, JsonFormatException{
		if(("page").equals(key)){

			// getEventType moves the parser onto the value token so that getValueString reads the
			// value and not the key.
			JsonPullParser.State eventType = p.getEventType();
			
			obj.setPage( p.getValueString() );

		}else if(("level").equals(key)){

			JsonPullParser.State eventType = p.getEventType();
			
			obj.setLevel( p.getValueString() );

		}else if(("timestamp").equals(key)){

			JsonPullParser.State eventType = p.getEventType();
			
			// The timestamp is read as a long via getValueLong.
			obj.setTimestamp( p.getValueLong() );

		}else if(("action").equals(key)){

			JsonPullParser.State eventType = p.getEventType();
			
			obj.setAction( p.getValueString() );

		}else if(("param").equals(key)){

			JsonPullParser.State eventType = p.getEventType();
			
			obj.setParam( p.getValueString() );

		}else{
			// False tells get to discard this key's value.
			return false;
		}
		return true;
	}
	public static void encodeList(OutputStream os, List<? extends ActionLog> list) throws IOException{
		// The writer uses the parser's DEFAULT_CHARSET and is not closed here; output reaches the
		// stream through the encoder's flush.
		OutputStreamWriter writer = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}
	public static void encodeList(Writer writer, List<? extends ActionLog> list) throws IOException{
		encodeListNullToBlank(writer, list);
	}
	public static void encodeListNullToBlank(Writer writer, List<? extends ActionLog> list) throws IOException{
		// null to blank
		if(list == null){
			// A null list is written as an empty array here, while encodeListNullToNull writes
			// null.
			writer.write("[]");
			writer.flush();
		}else{
			encodeListNullToNull(writer, list);
		}
	}
	public static void encodeListNullToNull(Writer writer, List<? extends ActionLog> list) throws IOException{
		if(list == null){
			writer.write("null");
			writer.flush();
		}else{
			JsonUtil.startArray(writer);
			final int size = list.size();
			for(int i=0; i<size; i++){
				encodeNullToNull(writer, list.get(i));
				// Separators go only between elements, so three elements get two separators.
				if(i+1 < size) JsonUtil.addSeparator(writer);
			}
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}
	public static void encode(OutputStream os, ActionLog obj) throws IOException{
		OutputStreamWriter writer = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}
	public static void encode(Writer writer, ActionLog obj) throws IOException{
		encodeNullToBlank(writer, obj);
	}
	public static void encodeNullToBlank(Writer writer, ActionLog obj) throws IOException{
		// null to blank
		if(obj == null){
			writer.write("{}");
			writer.flush();
		}else{
			encodeNullToNull(writer, obj);
		}
	}
	public static void encodeNullToNull(Writer writer, ActionLog obj) throws IOException{
		if(obj == null){
			// This branch does not flush; inside a list, encodeListNullToNull flushes after
			// closing the array.
			writer.write("null");
		}else{
			JsonUtil.startHash(writer);
			encodeValue(writer, obj);
			JsonUtil.endHash(writer);
			writer.flush();
		}
	}
	/**
	 * Writes the five fields in a fixed order (page, level, timestamp, action, param) with a
	 * separator between each pair and none after the last; field values are passed to JsonUtil.put
	 * as they are, and the method returns true in every case.
	 */
	public static boolean encodeValue(Writer writer, ActionLog obj) throws IOException{
		//page(String)
		JsonUtil.putKey(writer, ("page"));
		{
			JsonUtil.put(writer, obj.getPage());
		}
		
		JsonUtil.addSeparator(writer);
		
		//level(String)
		JsonUtil.putKey(writer, ("level"));
		{
			JsonUtil.put(writer, obj.getLevel());
		}
		
		JsonUtil.addSeparator(writer);
		
		//timestamp(Long)
		JsonUtil.putKey(writer, ("timestamp"));
		{
			JsonUtil.put(writer, obj.getTimestamp());
		}
		
		JsonUtil.addSeparator(writer);
		
		//action(String)
		JsonUtil.putKey(writer, ("action"));
		{
			JsonUtil.put(writer, obj.getAction());
		}
		
		JsonUtil.addSeparator(writer);
		
		//param(String)
		JsonUtil.putKey(writer, ("param"));
		{
			JsonUtil.put(writer, obj.getParam());
		}
		
		return true;
	}
}
