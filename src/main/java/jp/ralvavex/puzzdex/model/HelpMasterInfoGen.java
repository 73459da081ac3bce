/*
 * Reads and writes HelpMasterInfo objects as JSON, and HelpInfoGen uses its list reader and writer
 * for the "Help" key. Every reading overload ends in the parser-based get, which consumes one
 * object key by key. For each key, parseValue either sets Title, Text or Active or leaves the
 * value to be discarded. These objects hold no nested lists, so a listener receives only
 * HelpMasterInfo objects or nulls from here. Writing wraps output in a writer, frames the object
 * in encodeNullToNull, and writes the three fields in fixed order in encodeValue.
 */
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
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/**
 * for {@link jp.ralvavex.puzzdex.model.HelpMasterInfo}
 * 
 * @see jp.ralvavex.puzzdex.model.HelpMasterInfo
 */
public class HelpMasterInfoGen {
	
	/**
	 * A string holding "null" gives null, and "[]" gives an empty list.
	 */
	public static List<HelpMasterInfo> getList(String value) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(value), null);
	}
	
	public static List<HelpMasterInfo> getList(String value, OnJsonObjectAddListener onAddListener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(value);
		return getList(parser, onAddListener);
	}
	
	public static List<HelpMasterInfo> getList(InputStream in) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(in), null);
	}
	
	public static List<HelpMasterInfo> getList(InputStream in, OnJsonObjectAddListener onAddListener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, onAddListener);
	}
	
	public static List<HelpMasterInfo> getList(JsonPullParser parser) throws IOException, JsonFormatException{
		return getList(parser, null);
	}
	
	/**
	 * Reads a JSON array of HelpMasterInfo from the current position. HelpInfoGen calls it for
	 * "Help" right after the KEY event, so the array's opening event is the next one pulled here.
	 */
	public static List<HelpMasterInfo> getList(JsonPullParser parser, OnJsonObjectAddListener onAddListener) throws IOException, JsonFormatException {
		List<HelpMasterInfo> ret = new ArrayList<HelpMasterInfo>();
		
		JsonPullParser.State e = parser.getEventType();
		// JSON null returns null rather than an empty list, after telling the listener null.
		if (e == JsonPullParser.State.VALUE_NULL) {
			if (onAddListener != null) {
				onAddListener.onAdd(null);
			}
			ret = null;
		} else if (e == JsonPullParser.State.START_ARRAY) {
			// lookAhead does not consume, so each get takes one whole element, and the loop exits
			// with END_ARRAY still pending.
			while(parser.lookAhead() != JsonPullParser.State.END_ARRAY){
				HelpMasterInfo tmp = get(parser, onAddListener);
				ret.add(tmp);
			}
			// Consumes the pending END_ARRAY, which lets the enclosing HelpInfo loop continue at
			// its next key.
			parser.getEventType();
		} else if (e == JsonPullParser.State.START_HASH) {
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}
		return ret;
	}
	
	public static HelpMasterInfo get(String value) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(value), null);
	}
	
	public static HelpMasterInfo get(String value, OnJsonObjectAddListener onAddListener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(value);
		return get(parser, onAddListener);
	}
	
	public static HelpMasterInfo get(InputStream in) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(in), null);
	}
	
	public static HelpMasterInfo get(InputStream in, OnJsonObjectAddListener onAddListener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, onAddListener);
	}
	
	public static HelpMasterInfo get(JsonPullParser parser) throws IOException, JsonFormatException{
		return get(parser, null);
	}
	
	/**
	 * Builds one HelpMasterInfo from a JSON object, or returns null for JSON null. The listener
	 * gets the object only after its closing brace has been consumed. Keys missing from the JSON
	 * leave the fields as the new HelpMasterInfo starts them.
	 */
	public static HelpMasterInfo get(JsonPullParser parser, OnJsonObjectAddListener onAddListener) throws IOException, IllegalStateException, JsonFormatException{
		HelpMasterInfo obj = new HelpMasterInfo();
		
		JsonPullParser.State e = parser.getEventType();
		if (e == JsonPullParser.State.VALUE_NULL) {
			if (onAddListener != null) {
				onAddListener.onAdd(null);
			}
			return null;
		} else if (e == JsonPullParser.State.START_HASH) {
		} else if (e == JsonPullParser.State.START_ARRAY) {
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}
		
		// Each pass takes one KEY and then one value, either read by parseValue or skipped, so the
		// loop always resumes on a key or on END_HASH.
		while(true){
			e = parser.getEventType();
			if(e == JsonPullParser.State.END_HASH){
				break;
			}else if(e == JsonPullParser.State.KEY){
				// 続き
			}else{
				throw new JsonFormatException("expect KEY. we got unexpected value. "+e);
			}
			String key = parser.getValueString();
			
			// Keys other than the exact names "Title", "Text" and "Active" have their whole value
			// skipped, nested content included.
			if (parseValue(parser, onAddListener, key, obj) == false) {
				parser.discardValue();
			}
		}
		if (onAddListener != null) {
			onAddListener.onAdd(obj);
		}
		return obj;
	}

	/**
	 * Returns true only for the three known keys. Each of them first advances with getEventType
	 * onto the value, then reads it as a string or a long.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener onAddListener, String key, HelpMasterInfo obj)
				throws IOException, JsonFormatException {
		boolean isUsed = true;
		if("Title".equals(key)){
			parser.getEventType();
			obj.setTitle(parser.getValueString());
		}else
		if("Text".equals(key)){
			parser.getEventType();
			obj.setText(parser.getValueString());
		}else
		if("Active".equals(key)){
			parser.getEventType();
			// Narrowing long to int wraps out-of-range values; for example, 4294967296 becomes 0.
			obj.setActive((int) parser.getValueLong());
		}else
		{
			isUsed = false;
		}
		return isUsed;
	}

	/**
	 * Uses the parser's default charset. The writer is flushed but not closed, so the stream
	 * remains open.
	 */
	public static void encodeList(OutputStream out, List<? extends HelpMasterInfo> list) throws IOException{
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends HelpMasterInfo> list) throws IOException{
		encodeListNullToBlank(writer, list);
	}

	/**
	 * At top level a null list is written as "[]" instead of "null".
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends HelpMasterInfo> list) throws IOException{
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	public static void encodeListNullToNull(Writer writer, List<? extends HelpMasterInfo> list) throws IOException{
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);
			int len = list.size();
			// A separator is written only when another element follows: three elements give two
			// commas and none at the end. Null elements appear as "null".
			for (int i = 0; i < len; i++) {
				HelpMasterInfo obj = list.get(i);
				encodeNullToNull(writer, obj);
				if (i + 1 < len) {
					JsonUtil.addSeparator(writer);
				}
			}
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	public static void encode(OutputStream out, HelpMasterInfo obj) throws IOException{
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, HelpMasterInfo obj) throws IOException{
		encodeNullToBlank(writer, obj);
	}

	/**
	 * At top level a null object is written as "{}".
	 */
	public static void encodeNullToBlank(Writer writer, HelpMasterInfo obj) throws IOException{
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * The null case writes "null" without flushing; the list encoder flushes after closing its
	 * array.
	 */
	public static void encodeNullToNull(Writer writer, HelpMasterInfo obj) throws IOException{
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
	 * Writes Title, Text and Active in that order, with separators only between them, inside
	 * braces supplied by the caller. Always returns true to report that fields were written.
	 */
	public static boolean encodeValue(Writer writer, HelpMasterInfo obj) throws IOException{
		boolean looped = false;
		
		JsonUtil.putKey(writer, "Title");
		JsonUtil.put(writer, obj.getTitle());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "Text");
		JsonUtil.put(writer, obj.getText());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "Active");
		JsonUtil.put(writer, obj.getActive());
		looped = true;
		return looped;
	}
}
