/*
 * Converts MonthlyAccountResponse objects to and from JSON with a pull parser, handling the
 * "Total" key itself and passing every other key to ApiResponseGen. The String and InputStream
 * overloads of get and getList each build a fresh parser. The parser overloads continue from
 * wherever the caller's parser currently stands. getList calls get once per array element, and get
 * hands each key to parseValue, which either consumes the value or returns false so that get skips
 * it. Encoding flows from encode or encodeList through the NullToBlank and NullToNull variants
 * down to encodeValue, which writes the inherited fields before "Total".
 */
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
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class MonthlyAccountResponseGen {
    
    public static List<MonthlyAccountResponse> getList(String src) throws IOException, JsonFormatException{
        JsonPullParser parser = JsonPullParser.newParser(src);
        return getList(parser, null);
    }
    
    
    public static List<MonthlyAccountResponse> getList(String src, OnJsonObjectAddListener list) throws IOException, JsonFormatException{
        JsonPullParser parser = JsonPullParser.newParser(src);
        return getList(parser, list);
    }
    
    public static List<MonthlyAccountResponse> getList(InputStream is) throws IOException, JsonFormatException{
        JsonPullParser parser = JsonPullParser.newParser(is);
        return getList(parser, null);
    }
    
    
    public static List<MonthlyAccountResponse> getList(InputStream is, OnJsonObjectAddListener list) throws IOException, JsonFormatException{
        JsonPullParser parser = JsonPullParser.newParser(is);
        return getList(parser, list);
    }
    
    
    
    public static List<MonthlyAccountResponse> getList(JsonPullParser parser) throws IOException, JsonFormatException{
        return getList(parser, null);
    }
    
    
    /**
     * Reads one event to pick the case. A JSON null yields a null list and is reported to the
     * listener as onAdd(null). An array yields one entry per element. An object or any other token
     * is rejected. For "[]" the loop body never runs, so an empty but non-null list comes back.
     */
    public static List<MonthlyAccountResponse> getList(JsonPullParser parser, OnJsonObjectAddListener list) throws IOException, JsonFormatException{
        MonthlyAccountResponse tmp;
        
        List<MonthlyAccountResponse> resultList = new ArrayList<MonthlyAccountResponse>();
        
        JsonPullParser.State state = parser.getEventType();
        if (state == JsonPullParser.State.VALUE_NULL) {
            // do ntg
            if (list != null) {
                list.onAdd(null);
            }
            resultList = null;
        }else if(state == JsonPullParser.State.START_ARRAY){
            // normal.
            while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
                // lookAhead only peeks, so get still reads each element's opening token itself; a
                // null element comes back as null and is stored in the list as null.
                tmp = MonthlyAccountResponseGen.get(parser, list);
                resultList.add(tmp);
            }
            // Consumes the END_ARRAY that lookAhead only peeked at, which leaves the parser just
            // past the array so a caller sharing it can keep reading.
            parser.getEventType();// for a pair, START_ARRAY & END_ARRAY
            
        }else if(state == JsonPullParser.State.START_HASH){
            // what's ? or, bug.
            throw new JsonFormatException("not started '['!, Do you want the json hash?");
        }else{
            throw new JsonFormatException("not started '['!");
        }
        return resultList;
    }
    
    
    public static MonthlyAccountResponse get(String src) throws IOException, JsonFormatException{
        JsonPullParser parser = JsonPullParser.newParser(src);
        return get(parser, null);
    }
    
    
    public static MonthlyAccountResponse get(String src, OnJsonObjectAddListener list) throws IOException, JsonFormatException{
        JsonPullParser parser = JsonPullParser.newParser(src);
        return get(parser, list);
    }
    
    public static MonthlyAccountResponse get(InputStream is) throws IOException, JsonFormatException{
        JsonPullParser parser = JsonPullParser.newParser(is);
        return get(parser, null);
    }
    
    
    public static MonthlyAccountResponse get(InputStream is, OnJsonObjectAddListener list) throws IOException, JsonFormatException{
        JsonPullParser parser = JsonPullParser.newParser(is);
        return get(parser, list);
    }
    
    
    
    public static MonthlyAccountResponse get(JsonPullParser parser) throws IOException, JsonFormatException{
        return get(parser, null);
    }
    
    
    /**
     * The first event read decides the case, as in getList. Inside an object each iteration must
     * land on a KEY, and parseValue then consumes the value; otherwise the value, including any
     * nested object or array, is skipped. Absent keys leave a field as the constructor set it, and
     * a repeated key calls its setter again, so the last value wins. The listener sees the object
     * only after END_HASH has been read.
     */
    public static MonthlyAccountResponse get(JsonPullParser parser, OnJsonObjectAddListener list) throws IOException, IllegalStateException, JsonFormatException{
        String key;
        
        MonthlyAccountResponse resultObj = new MonthlyAccountResponse();
        
        JsonPullParser.State state = parser.getEventType();
        if (state == JsonPullParser.State.VALUE_NULL) {
            // do ntg
            if (list != null) {
                list.onAdd(null);
            }
            resultObj = null;
        }else if(state == JsonPullParser.State.START_HASH){
            // normal.
            while ((state = parser.getEventType()) != JsonPullParser.State.END_HASH) {
                if (state != JsonPullParser.State.KEY) {
                    throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
                }
                key = parser.getValueString();
                if (parseValue(parser, list, key, resultObj) == false) {
                    // future used key, discard this value.
                    parser.discardValue();
                }
            }
            if (list != null) {
                list.onAdd(resultObj);
            }
        }else if(state == JsonPullParser.State.START_ARRAY){
            // what's ? or, bug.
            throw new JsonFormatException("not started '{'! Do you want the json array?");
        }else{
            throw new JsonFormatException("not started '{'!");
        }
        return resultObj;
    }
    
    // value key parser.
    public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener list, String key, MonthlyAccountResponse obj) throws IOException, JsonFormatException{
        // This class's own key is tested before the base keys, so "Total" is never offered to
        // ApiResponseGen. getEventType moves the parser onto the value token before it is read,
        // and the int cast keeps only the low 32 bits, so 4294967297 becomes 1.
        if ("Total".equals(key)) {
            parser.getEventType();
            obj.setTotal((int) parser.getValueLong());
        }else if(ApiResponseGen.parseValue(parser, list, key, obj) == false){
            return false;
        }
        return true; // matched!
    }
    
    
    
    
    
    
    
    
    /**
     * Wraps the stream in a writer using the parser's default charset; the writer is flushed but
     * never closed, so the stream stays open for the caller.
     */
    public static void encodeList(OutputStream os, List<? extends MonthlyAccountResponse> json_array) throws IOException {
        final OutputStreamWriter writer = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
        encodeListNullToBlank(writer, json_array);
    }
    
    
    
    public static void encodeList(final Writer writer, final List<? extends MonthlyAccountResponse> json_array) throws IOException {
        encodeListNullToBlank(writer, json_array);
    }
    
    
    /**
     * nullの場合、[]を出力する
     * @param writer
     * @param json_array
     * @throws IOException
     */
    public static void encodeListNullToBlank(final Writer writer, final List<? extends MonthlyAccountResponse> json_array) throws IOException {
        // A null list becomes "[]" here, whereas encodeListNullToNull writes null; encode and
        // encodeList pick this variant.
        if (json_array == null) {
            writer.write("[]"); // key not found... return blank
            writer.flush();
        }else{
            encodeListNullToNull(writer, json_array);
        }
    }
    
    
    
    /**
     * A separator goes only between elements: with two elements the loop writes "[", the first
     * object, ",", the second object, "]", because the check 1 < 2 passes and 2 < 2 fails. An
     * empty list gives "[]", and null elements come out as null, not {}.
     */
    public static void encodeListNullToNull(final Writer writer, final List<? extends MonthlyAccountResponse> json_array) throws IOException {
        if (json_array == null) {
            writer.write("null");
            writer.flush();
        }else{
            JsonUtil.startArray(writer);
            final int size = json_array.size();
            for (int i = 0; i < size; i++) {
                encodeNullToNull(writer, json_array.get(i));
                if (i + 1 < size) {
                    JsonUtil.addSeparator(writer);
                }
            }
            JsonUtil.endArray(writer);
            writer.flush();
        }
    }
    
    
    
    
    public static void encode(OutputStream os, MonthlyAccountResponse value) throws IOException {
        final OutputStreamWriter writer = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
        encodeNullToBlank(writer, value);
    }
    
    
    
    public static void encode(final Writer writer, final MonthlyAccountResponse value) throws IOException {
        encodeNullToBlank(writer, value);
    }
    
    
    /**
     * nullの場合、{}を出力する
     * @param writer
     * @param json_object
     * @throws IOException
     */
    public static void encodeNullToBlank(final Writer writer, final MonthlyAccountResponse json_object) throws IOException {
        if (json_object == null) {
            writer.write("{}"); // key not found... return blank
            writer.flush();
        }else{
            encodeNullToNull(writer, json_object);
        }
    }
    
    
    
    /**
     * The null branch writes without flushing; when called from encodeListNullToNull, the list's
     * closing flush sends it out.
     */
    public static void encodeNullToNull(final Writer writer, final MonthlyAccountResponse json_object) throws IOException {
        if (json_object == null) {
            writer.write("null");
        }else{
            JsonUtil.startHash(writer);
            
            encodeValue(writer, json_object);
            
            JsonUtil.endHash(writer);
            writer.flush();
        }
    }
    
    
    
    
    /**
     * A comma is written only when ApiResponseGen.encodeValue returns true, which keeps one
     * separator between the inherited fields and "Total" and none otherwise. Returning true
     * follows the same convention: this method has written a field.
     */
    public static boolean encodeValue(final Writer writer, final MonthlyAccountResponse obj) throws IOException {
        if (ApiResponseGen.encodeValue(writer, obj)) {
            JsonUtil.addSeparator(writer);
        }
        JsonUtil.putKey(writer, "Total");
        JsonUtil.put(writer, obj.getTotal());

        return true;
    }
    
    
}
