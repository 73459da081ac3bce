/*
 * Converts DynamicStatus.DynamicStatusList objects to and from JSON, following the same pattern as
 * DynamicStatusGen. getList reads an array by calling get per element, and get walks an object's
 * keys through parseValue. The only recognized key, "List", is read through
 * DynamicStatusGen.getList, whose elements can in turn hold more lists, so the two classes recurse
 * as deep as the input nests. Encoding writes {"List":...}, with a null list kept as null.
 */
package jp.brilavia.opengl.model;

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

public class DynamicStatusListGen{

/**
 * This overload parses from the beginning of a string with a new parser and no listener.
 */
public static List<DynamicStatus.DynamicStatusList> getList(String source) throws IOException, JsonFormatException {
	return getList(JsonPullParser.newParser(source),null);
}

public static List<DynamicStatus.DynamicStatusList> getList(String source ,OnJsonObjectAddListener l) throws IOException, JsonFormatException {
   JsonPullParser p;
   p = JsonPullParser.newParser( source );
   return getList(p, l);
}
public static List<DynamicStatus.DynamicStatusList> getList(InputStream is) throws IOException, JsonFormatException {
	return getList(JsonPullParser.newParser(is),null);
}
public static List<DynamicStatus.DynamicStatusList> getList(InputStream is,OnJsonObjectAddListener l) throws IOException, JsonFormatException {
   JsonPullParser p;
   p = JsonPullParser.newParser( is );
   return getList(p, l);
}

public static List<DynamicStatus.DynamicStatusList> getList(JsonPullParser source) throws IOException, JsonFormatException {
	return getList(source,null);
}

/**
 * Behaves like DynamicStatusGen.getList: a JSON null returns null and is reported to the listener,
 * and any start token other than '[' throws.
 */
public static List<DynamicStatus.DynamicStatusList> getList(JsonPullParser source,OnJsonObjectAddListener l) throws IOException, JsonFormatException {
	List<DynamicStatus.DynamicStatusList> collector = new ArrayList<DynamicStatus.DynamicStatusList>();

	final State startState = source.getEventType();
	if (startState == State.VALUE_NULL) {
		if(l!=null){
			l.onAdd(null);
		}
		collector = null;

		return collector;
	} else if (startState != State.START_ARRAY) {
		if(startState==State.START_HASH){
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		}else{
			throw new JsonFormatException("not started '['!");
		}
	}

	// Peeking with lookAhead leaves each element's opening token for get, and an empty array
	// yields an empty list.
	while(source.lookAhead()!=State.END_ARRAY){
		DynamicStatus.DynamicStatusList tmp = get(source,l);
		collector.add(tmp);
	}

	// consume END_ARRAY
	source.getEventType();

	// END_ARRAY has been consumed at this point, so a caller inside DynamicStatusGen.parseValue
	// resumes at the next key.
	return collector;
}
	

public static DynamicStatus.DynamicStatusList get(String source) throws IOException, JsonFormatException {
	return get(JsonPullParser.newParser(source),null);
}

public static DynamicStatus.DynamicStatusList get(String source ,OnJsonObjectAddListener l) throws IOException, JsonFormatException {
   JsonPullParser p;
   p = JsonPullParser.newParser( source );
   return get(p, l);
}
public static DynamicStatus.DynamicStatusList get(InputStream is) throws IOException, JsonFormatException {
	return get(JsonPullParser.newParser(is),null);
}
public static DynamicStatus.DynamicStatusList get(InputStream is,OnJsonObjectAddListener l) throws IOException, JsonFormatException {
   JsonPullParser p;
   p = JsonPullParser.newParser( is );
   return get(p, l);
}

public static DynamicStatus.DynamicStatusList get(JsonPullParser source) throws IOException, JsonFormatException {
	return get(source,null);
}

/**
 * get
 * @param source json source
 * @return domain object
 * @throws IOException 
 * @throws JsonFormatException 
 * @throws IllegalStateException 
 */
public static DynamicStatus.DynamicStatusList get(JsonPullParser source,OnJsonObjectAddListener l) throws IOException, IllegalStateException, JsonFormatException {
// The instance is dropped if the token turns out to be a JSON null.
DynamicStatus.DynamicStatusList obj = new DynamicStatus.DynamicStatusList();
	State state = source.getEventType();

	if (state == State.VALUE_NULL) {
		if(l!=null){
			l.onAdd(null);
		}
		return null;
	} else if (state != State.START_HASH) {
		if(state==State.START_ARRAY){
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		}else{
			throw new JsonFormatException("not started '{'!");
		}
	}

	// Each pass must start on a KEY. Values of unknown keys are skipped with discardValue, so
	// {"List":[],"Other":1} keeps only List.
	for(;;){
		state = source.getEventType();
		if(state == State.END_HASH) break;

		if(state == State.KEY){
			final String key = source.getValueString();
			boolean res = parseValue(source, l, key, obj);
			if(!res) source.discardValue();
		}else{
			throw new JsonFormatException("expect KEY. we got unexpected value. "+state);
		}
	}
	// The listener fires after the nested List and all of its elements have been reported.
	if(l!=null){
		l.onAdd(obj);
	}

	return obj;
}

/**
 * Only "List" is recognized. It calls no getEventType first, because getList reads the '[' or null
 * token itself.
 */
public static boolean parseValue(JsonPullParser source,OnJsonObjectAddListener l,String key, DynamicStatus.DynamicStatusList obj) throws IOException, JsonFormatException{
	
 if("List".equals(key)){
	// Each element is a DynamicStatus whose ListObject may hold more lists, so recursion depth
	// follows the JSON nesting on the Java call stack.
	obj.setList(DynamicStatusGen.getList(source,l));
	return true;
 }
 
	return false;
}

/**
 * このメソッドは{@link JsonPullParser#DEFAULT_CHARSET}のエンコーディングを利用します。
 * 
 * @param os
 * @param list
 * @throws IOException
 */
public static void encodeList(OutputStream os,List<? extends DynamicStatus.DynamicStatusList> list) throws IOException{
	// The writer is not closed, and the callee flushes it so output reaches os.
	Writer writer = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
	encodeListNullToBlank(writer, list);
}
public static void encodeList(Writer writer,List<? extends DynamicStatus.DynamicStatusList> list) throws IOException{
	encodeListNullToBlank(writer, list);
}
/**
 * A null list is written as "[]" here. encodeListNullToNull writes "null" instead.
 */
public static void encodeListNullToBlank(Writer writer,List<? extends DynamicStatus.DynamicStatusList> list) throws IOException{
	if (list == null) {
		writer.write("[]");
		writer.flush();
	} else {
		encodeListNullToNull(writer,list);
	}
}
public static void encodeListNullToNull(Writer writer,List<? extends DynamicStatus.DynamicStatusList> list) throws IOException{
	if (list == null) {
		writer.write("null");
		writer.flush();
	} else {
		JsonUtil.startArray(writer);

		// A separator is added only while count is below the size, so n elements get n-1 commas.
		int count = 0;
		final int length = list.size();
		for (DynamicStatus.DynamicStatusList i : list) {
			encodeNullToNull(writer, i);
			count++;
			if (count < length) {
				JsonUtil.addSeparator(writer);
			}
		}

		JsonUtil.endArray(writer);
		writer.flush();
	}
}

/**
 * このメソッドは{@link JsonPullParser#DEFAULT_CHARSET}のエンコーディングを利用します。
 * 
 * @param os
 * @param obj
 * @throws IOException
 */
public static void encode(OutputStream os, DynamicStatus.DynamicStatusList obj) throws IOException{
	Writer writer = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
	encodeNullToBlank(writer, obj);
}
public static void encode(Writer writer, DynamicStatus.DynamicStatusList obj) throws IOException{
	encodeNullToBlank(writer, obj);
}
public static void encodeNullToBlank(Writer writer, DynamicStatus.DynamicStatusList obj) throws IOException {
	if (obj == null) {
		writer.write("{}");
		writer.flush();
	} else {
		encodeNullToNull(writer,obj);
	}
}
/**
 * A null object is written as the literal null without a flush. The enclosing array code flushes
 * after its closing bracket.
 */
public static void encodeNullToNull(Writer writer, DynamicStatus.DynamicStatusList obj) throws IOException {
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
 * Writes the single List key with no trailing separator. An empty list gives {"List":[]}, and a
 * null list gives {"List":null}. Always returns true.
 */
public static boolean encodeValue(Writer writer, DynamicStatus.DynamicStatusList obj) throws IOException {
	{ // List
	JsonUtil.putKey(writer, "List");
	DynamicStatusGen.encodeListNullToNull(writer, obj.getList());
	} // List
	return true;
}

}
