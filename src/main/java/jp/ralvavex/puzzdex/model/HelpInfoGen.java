/*
 * Reads and writes HelpInfo objects as JSON through a JsonPullParser and JsonUtil. The reading
 * overloads all end in the parser-based get, which loops over an object's keys. There parseValue
 * fills fields by exact key name, and unknown keys are skipped. The "Help" key recurses into
 * HelpMasterInfoGen.getList with the same listener. Writing goes through encode or encodeList,
 * then encodeNullToNull for the braces and encodeValue for the four fields in fixed order, which
 * again hands the nested list to HelpMasterInfoGen.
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
 * for {@link jp.ralvavex.puzzdex.model.HelpInfo}
 * 
 * @see jp.ralvavex.puzzdex.model.HelpInfo
 */
public class HelpInfoGen {
	
	/**
	 * A string holding "null" gives null, and "[]" gives an empty list.
	 */
	public static List<HelpInfo> getList(String value) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(value), null);
	}
	
	public static List<HelpInfo> getList(String value, OnJsonObjectAddListener onAddListener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(value);
		return getList(parser, onAddListener);
	}
	
	public static List<HelpInfo> getList(InputStream in) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(in), null);
	}
	
	public static List<HelpInfo> getList(InputStream in, OnJsonObjectAddListener onAddListener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, onAddListener);
	}
	
	public static List<HelpInfo> getList(JsonPullParser parser) throws IOException, JsonFormatException{
		return getList(parser, null);
	}
	
	/**
	 * Reads a JSON array of HelpInfo objects from the current parser position. For JSON null it
	 * tells the listener null and returns null instead of a list.
	 */
	public static List<HelpInfo> getList(JsonPullParser parser, OnJsonObjectAddListener onAddListener) throws IOException, JsonFormatException {
		List<HelpInfo> ret = new ArrayList<HelpInfo>();
		
		JsonPullParser.State e = parser.getEventType();
		if (e == JsonPullParser.State.VALUE_NULL) {
			if (onAddListener != null) {
				onAddListener.onAdd(null);
			}
			ret = null;
		} else if (e == JsonPullParser.State.START_ARRAY) {
			// lookAhead only peeks, so each get consumes exactly one element, and the loop ends
			// with END_ARRAY still pending.
			while(parser.lookAhead() != JsonPullParser.State.END_ARRAY){
				HelpInfo tmp = get(parser, onAddListener);
				ret.add(tmp);
			}
			// Consumes the pending END_ARRAY so the parser sits after this array for the caller.
			parser.getEventType();
		} else if (e == JsonPullParser.State.START_HASH) {
			// An object where an array was expected gets a message that points toward get.
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}
		return ret;
	}
	
	public static HelpInfo get(String value) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(value), null);
	}
	
	public static HelpInfo get(String value, OnJsonObjectAddListener onAddListener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(value);
		return get(parser, onAddListener);
	}
	
	public static HelpInfo get(InputStream in) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(in), null);
	}
	
	public static HelpInfo get(InputStream in, OnJsonObjectAddListener onAddListener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, onAddListener);
	}
	
	public static HelpInfo get(JsonPullParser parser) throws IOException, JsonFormatException{
		return get(parser, null);
	}
	
	/**
	 * Builds a HelpInfo from one JSON object. Given {"Text":"a","Help":[{"Title":"t"}]}, the
	 * listener first receives the inner HelpMasterInfo when HelpMasterInfoGen.get finishes it. It
	 * receives this HelpInfo only after END_HASH. Keys absent from the JSON leave fields at their
	 * defaults: 0 for the ints, null for Text and Help.
	 */
	public static HelpInfo get(JsonPullParser parser, OnJsonObjectAddListener onAddListener) throws IOException, IllegalStateException, JsonFormatException{
		HelpInfo obj = new HelpInfo();
		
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
		
		// Each pass consumes a KEY and then exactly one value, so at the top of the loop the
		// parser is on a key or on END_HASH.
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
			
			// Unclaimed keys have their whole value skipped, including keys that differ only in
			// case, such as "text".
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
	 * Returns whether the key's value was consumed. For scalar keys, getEventType moves onto the
	 * value before it is read.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener onAddListener, String key, HelpInfo obj)
				throws IOException, JsonFormatException {
		boolean isUsed = true;
		if("HelpCategoryMasterId".equals(key)){
			parser.getEventType();

			// The long is narrowed to int, so values outside the int range wrap; for example,
			// 4294967297 becomes 1.
			obj.setHelpCategoryMasterId((int) parser.getValueLong());
		}else
		if("Text".equals(key)){
			parser.getEventType();

			obj.setText(parser.getValueString());
		}else
		if("Active".equals(key)){
			parser.getEventType();

			obj.setActive((int) parser.getValueLong());
		}else
		if("Help".equals(key)){
			// The nested list keeps the same listener. JSON null here stores a null list.
			List<HelpMasterInfo> Help = HelpMasterInfoGen.getList(parser, onAddListener);
			obj.setHelp(Help);
		}else
		{
			isUsed = false;
		}
		return isUsed;
	}

	/**
	 * Writes with the parser's default charset. The writer is flushed but never closed, which
	 * leaves the stream open.
	 */
	public static void encodeList(OutputStream out, List<? extends HelpInfo> list) throws IOException{
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends HelpInfo> list) throws IOException{
		encodeListNullToBlank(writer, list);
	}

	/**
	 * At top level a null list is written as "[]" instead of "null".
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends HelpInfo> list) throws IOException{
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	public static void encodeListNullToNull(Writer writer, List<? extends HelpInfo> list) throws IOException{
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);
			int len = list.size();
			// Null elements are written as "null". A separator follows every element but the last,
			// so two elements give one comma.
			for (int i = 0; i < len; i++) {
				HelpInfo obj = list.get(i);
				encodeNullToNull(writer, obj);
				if (i + 1 < len) {
					JsonUtil.addSeparator(writer);
				}
			}
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	public static void encode(OutputStream out, HelpInfo obj) throws IOException{
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, HelpInfo obj) throws IOException{
		encodeNullToBlank(writer, obj);
	}

	/**
	 * At top level a null object is written as "{}".
	 */
	public static void encodeNullToBlank(Writer writer, HelpInfo obj) throws IOException{
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * The null case writes "null" without flushing; encodeListNullToNull flushes once the array
	 * closes.
	 */
	public static void encodeNullToNull(Writer writer, HelpInfo obj) throws IOException{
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
	 * Writes the four fields inside braces that the caller supplies, with separators between them
	 * and none after "Help". A null Help list is written as null. Returns true to signal that
	 * fields were written, the same signal GetStageListResponseGen reads from
	 * ApiResponseGen.encodeValue.
	 */
	public static boolean encodeValue(Writer writer, HelpInfo obj) throws IOException{
		boolean looped = false;
		
		JsonUtil.putKey(writer, "HelpCategoryMasterId");
		JsonUtil.put(writer, obj.getHelpCategoryMasterId());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "Text");
		JsonUtil.put(writer, obj.getText());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "Active");
		JsonUtil.put(writer, obj.getActive());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "Help");
		HelpMasterInfoGen.encodeListNullToNull(writer, obj.getHelp());
		looped = true;
		return looped;
	}
}
