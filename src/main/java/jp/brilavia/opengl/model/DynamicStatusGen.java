/*
 * Converts DynamicStatus objects to and from JSON with a pull parser. The String and InputStream
 * overloads build a parser and delegate to the JsonPullParser versions. getList reads an array by
 * calling get once per element, and get reads an object key by key through parseValue. The
 * "ListObject" key hands the same parser to DynamicStatusListGen.getList, which reads its own
 * "List" key back through this class, so nesting depth follows the input. Encoding mirrors this
 * path: encode and encodeList choose how null is written, and encodeValue writes every field in a
 * fixed order.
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

public class DynamicStatusGen{

/**
 * Each String or InputStream overload starts a new parser at the beginning of its input, and the
 * single-argument forms pass a null listener.
 */
public static List<DynamicStatus> getList(String source) throws IOException, JsonFormatException {
	return getList(JsonPullParser.newParser(source),null);
}

public static List<DynamicStatus> getList(String source ,OnJsonObjectAddListener l) throws IOException, JsonFormatException {
   JsonPullParser p;
   p = JsonPullParser.newParser( source );
   return getList(p, l);
}
public static List<DynamicStatus> getList(InputStream is) throws IOException, JsonFormatException {
	return getList(JsonPullParser.newParser(is),null);
}
public static List<DynamicStatus> getList(InputStream is,OnJsonObjectAddListener l) throws IOException, JsonFormatException {
   JsonPullParser p;
   p = JsonPullParser.newParser( is );
   return getList(p, l);
}

public static List<DynamicStatus> getList(JsonPullParser source) throws IOException, JsonFormatException {
	return getList(source,null);
}

/**
 * Reads an array from the parser's current token. A JSON null returns null, not an empty list, and
 * reports null to the listener. Any start token other than '[' throws, and the message adds a hint
 * when '{' was found instead.
 */
public static List<DynamicStatus> getList(JsonPullParser source,OnJsonObjectAddListener l) throws IOException, JsonFormatException {
	List<DynamicStatus> collector = new ArrayList<DynamicStatus>();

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

	// lookAhead only peeks, so get still reads each element's own START_HASH or VALUE_NULL. An
	// empty array [] yields an empty list, and [{...}, null] yields two entries, the second null.
	while(source.lookAhead()!=State.END_ARRAY){
		DynamicStatus tmp = get(source,l);
		collector.add(tmp);
	}

	// consume END_ARRAY
	source.getEventType();

	return collector;
}
	

public static DynamicStatus get(String source) throws IOException, JsonFormatException {
	return get(JsonPullParser.newParser(source),null);
}

public static DynamicStatus get(String source ,OnJsonObjectAddListener l) throws IOException, JsonFormatException {
   JsonPullParser p;
   p = JsonPullParser.newParser( source );
   return get(p, l);
}
public static DynamicStatus get(InputStream is) throws IOException, JsonFormatException {
	return get(JsonPullParser.newParser(is),null);
}
public static DynamicStatus get(InputStream is,OnJsonObjectAddListener l) throws IOException, JsonFormatException {
   JsonPullParser p;
   p = JsonPullParser.newParser( is );
   return get(p, l);
}

public static DynamicStatus get(JsonPullParser source) throws IOException, JsonFormatException {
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
public static DynamicStatus get(JsonPullParser source,OnJsonObjectAddListener l) throws IOException, IllegalStateException, JsonFormatException {
// The instance is created before the null check, so on a JSON null it is dropped and null is
// returned.
DynamicStatus obj = new DynamicStatus();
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

	// Every member must begin with a KEY. Its value is consumed either by parseValue or, for
	// unknown keys, by discardValue, so the next getEventType lands on the following key or on
	// END_HASH. Example: {"Text":"a","Foo":[1,2]} sets Text, skips the array, then breaks.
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
	// The listener is called only after every field, including nested lists, has been filled, so
	// inner objects are reported before the object that holds them.
	if(l!=null){
		l.onAdd(obj);
	}

	return obj;
}

/**
 * Returns true when the key is known and its value has been read. It returns false without
 * touching the value, so that get can discard it. Key matching is case-sensitive.
 */
public static boolean parseValue(JsonPullParser source,OnJsonObjectAddListener l,String key, DynamicStatus obj) throws IOException, JsonFormatException{
	
 if("LayoutPath".equals(key)){
	// getEventType moves onto the value token before the typed getter reads it. Every scalar
	// branch follows this two-step order.
	source.getEventType();
	obj.setLayoutPath(source.getValueString());
	return true;
}else if("Active".equals(key)){
	source.getEventType();
	obj.setActive(source.getValueBoolean());
	return true;
 }else if("Enable".equals(key)){
	source.getEventType();
	obj.setEnable(source.getValueBoolean());
	return true;
 }else if("Text".equals(key)){
	source.getEventType();
	obj.setText(source.getValueString());
	return true;
 }else if("Number".equals(key)){
	// The long is narrowed to int, which keeps only the low 32 bits. For example, 4294967297
	// becomes 1.
	source.getEventType();
	obj.setNumber((int) source.getValueLong());
	return true;
 }else if("Texture".equals(key)){
	source.getEventType();
	obj.setTexture(source.getValueString());
	return true;
 }else if("ScaleX".equals(key)){
	source.getEventType();
	// The double is narrowed to float, so values keep about seven significant digits.
	obj.setScaleX((float) source.getValueDouble());
	return true;
 }else if("ScaleY".equals(key)){
	source.getEventType();
	obj.setScaleY((float) source.getValueDouble());
	return true;
 }else if("Action".equals(key)){
	source.getEventType();
	obj.setAction(source.getValueString());
	return true;
 }else if("ListObject".equals(key)){
	// There is no getEventType here, because getList reads the opening '[' or null itself and
	// consumes up to END_ARRAY.
	obj.setListObject(DynamicStatusListGen.getList(source,l));
	return true;
 }else if("Data".equals(key)){
	source.getEventType();
	obj.setData(source.getValueString());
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
public static void encodeList(OutputStream os,List<? extends DynamicStatus> list) throws IOException{
	// The writer is not closed. The encode path flushes it, so the bytes reach os.
	Writer writer = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
	encodeListNullToBlank(writer, list);
}
public static void encodeList(Writer writer,List<? extends DynamicStatus> list) throws IOException{
	encodeListNullToBlank(writer, list);
}
/**
 * A null list is written as "[]" at top level. encodeListNullToNull writes "null" instead, and
 * nested fields use that form.
 */
public static void encodeListNullToBlank(Writer writer,List<? extends DynamicStatus> list) throws IOException{
	if (list == null) {
		writer.write("[]");
		writer.flush();
	} else {
		encodeListNullToNull(writer,list);
	}
}
public static void encodeListNullToNull(Writer writer,List<? extends DynamicStatus> list) throws IOException{
	if (list == null) {
		writer.write("null");
		writer.flush();
	} else {
		JsonUtil.startArray(writer);

		// A separator follows every element except the last, judged against the size taken before
		// the loop. Three elements give two commas. A null element is written as null.
		int count = 0;
		final int length = list.size();
		for (DynamicStatus i : list) {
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
public static void encode(OutputStream os, DynamicStatus obj) throws IOException{
	// The writer is left open, and the callees flush it.
	Writer writer = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
	encodeNullToBlank(writer, obj);
}
public static void encode(Writer writer, DynamicStatus obj) throws IOException{
	encodeNullToBlank(writer, obj);
}
public static void encodeNullToBlank(Writer writer, DynamicStatus obj) throws IOException {
	if (obj == null) {
		writer.write("{}");
		writer.flush();
	} else {
		encodeNullToNull(writer,obj);
	}
}
/**
 * A null object becomes the literal null without a flush here. When it is an array element,
 * encodeListNullToNull flushes after the closing bracket.
 */
public static void encodeNullToNull(Writer writer, DynamicStatus obj) throws IOException {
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
 * Writes all eleven keys in fixed order whatever their values, with a separator after each key
 * except Data, so the hash body is always complete. Always returns true.
 */
public static boolean encodeValue(Writer writer, DynamicStatus obj) throws IOException {
	{ // LayoutPath
	JsonUtil.putKey(writer, "LayoutPath");
	JsonUtil.put(writer, obj.getLayoutPath());
	JsonUtil.addSeparator(writer);
	} // LayoutPath
	{ // Active
	JsonUtil.putKey(writer, "Active");
	JsonUtil.put(writer, obj.isActive());
	JsonUtil.addSeparator(writer);
	} // Active
	{ // Enable
	JsonUtil.putKey(writer, "Enable");
	JsonUtil.put(writer, obj.isEnable());
	JsonUtil.addSeparator(writer);
	} // Enable
	{ // Text
	JsonUtil.putKey(writer, "Text");
	JsonUtil.put(writer, obj.getText());
	JsonUtil.addSeparator(writer);
	} // Text
	{ // Number
	JsonUtil.putKey(writer, "Number");
	JsonUtil.put(writer, obj.getNumber());
	JsonUtil.addSeparator(writer);
	} // Number
	{ // Texture
	JsonUtil.putKey(writer, "Texture");
	JsonUtil.put(writer, obj.getTexture());
	JsonUtil.addSeparator(writer);
	} // Texture
	{ // ScaleX
	JsonUtil.putKey(writer, "ScaleX");
	JsonUtil.put(writer, obj.getScaleX());
	JsonUtil.addSeparator(writer);
	} // ScaleX
	{ // ScaleY
	JsonUtil.putKey(writer, "ScaleY");
	JsonUtil.put(writer, obj.getScaleY());
	JsonUtil.addSeparator(writer);
	} // ScaleY
	{ // Action
	JsonUtil.putKey(writer, "Action");
	JsonUtil.put(writer, obj.getAction());
	JsonUtil.addSeparator(writer);
	} // Action
	{ // ListObject
	JsonUtil.putKey(writer, "ListObject");
	// A null list is kept as null rather than [], and parsing it back through getList sets
	// ListObject to null again.
	DynamicStatusListGen.encodeListNullToNull(writer, obj.getListObject());
	JsonUtil.addSeparator(writer);
	} // ListObject
	{ // Data
	JsonUtil.putKey(writer, "Data");
	// No separator follows the last field, because endHash comes next in encodeNullToNull.
	JsonUtil.put(writer, obj.getData());
	} // Data
	return true;
}

}
