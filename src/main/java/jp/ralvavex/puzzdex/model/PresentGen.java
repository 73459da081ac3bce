/*
 * Converts Present objects to and from JSON with a pull parser, using a fixed set of twelve keys
 * and no base-class delegation, so any other key is skipped. The String and InputStream overloads
 * of get and getList each create a new parser. The parser overloads read on from the caller's
 * current position. getList repeatedly calls get, get drives parseValue key by key, and parseValue
 * sets the matching field. Encoding goes from encode or encodeList through the NullToBlank and
 * NullToNull variants to encodeValue, which writes the same twelve keys that parseValue reads.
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

public class PresentGen {
    
    public static List<Present> getList(String src) throws IOException, JsonFormatException{
        JsonPullParser parser = JsonPullParser.newParser(src);
        return getList(parser, null);
    }
    
    
    public static List<Present> getList(String src, OnJsonObjectAddListener list) throws IOException, JsonFormatException{
        JsonPullParser parser = JsonPullParser.newParser(src);
        return getList(parser, list);
    }
    
    public static List<Present> getList(InputStream is) throws IOException, JsonFormatException{
        JsonPullParser parser = JsonPullParser.newParser(is);
        return getList(parser, null);
    }
    
    
    public static List<Present> getList(InputStream is, OnJsonObjectAddListener list) throws IOException, JsonFormatException{
        JsonPullParser parser = JsonPullParser.newParser(is);
        return getList(parser, list);
    }
    
    
    
    public static List<Present> getList(JsonPullParser parser) throws IOException, JsonFormatException{
        return getList(parser, null);
    }
    
    
    /**
     * One event decides the case. A JSON null returns null after calling onAdd(null), and an array
     * returns a list with one entry per element, null elements included. An object or any other
     * opening token throws. "[]" gives an empty, non-null list.
     */
    public static List<Present> getList(JsonPullParser parser, OnJsonObjectAddListener list) throws IOException, JsonFormatException{
        Present tmp;
        
        List<Present> resultList = new ArrayList<Present>();
        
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
                // lookAhead peeks without consuming, so get reads the element's START_HASH or
                // VALUE_NULL itself and leaves the parser after that element.
                tmp = PresentGen.get(parser, list);
                resultList.add(tmp);
            }
            // Consumes the peeked END_ARRAY so that the next read from a shared parser starts
            // after the array.
            parser.getEventType();// for a pair, START_ARRAY & END_ARRAY
            
        }else if(state == JsonPullParser.State.START_HASH){
            // what's ? or, bug.
            throw new JsonFormatException("not started '['!, Do you want the json hash?");
        }else{
            throw new JsonFormatException("not started '['!");
        }
        return resultList;
    }
    
    
    public static Present get(String src) throws IOException, JsonFormatException{
        JsonPullParser parser = JsonPullParser.newParser(src);
        return get(parser, null);
    }
    
    
    public static Present get(String src, OnJsonObjectAddListener list) throws IOException, JsonFormatException{
        JsonPullParser parser = JsonPullParser.newParser(src);
        return get(parser, list);
    }
    
    public static Present get(InputStream is) throws IOException, JsonFormatException{
        JsonPullParser parser = JsonPullParser.newParser(is);
        return get(parser, null);
    }
    
    
    public static Present get(InputStream is, OnJsonObjectAddListener list) throws IOException, JsonFormatException{
        JsonPullParser parser = JsonPullParser.newParser(is);
        return get(parser, list);
    }
    
    
    
    public static Present get(JsonPullParser parser) throws IOException, JsonFormatException{
        return get(parser, null);
    }
    
    
    /**
     * Each pass through the loop must begin at a KEY, or parsing fails. A key that parseValue does
     * not match has its whole value skipped, even if nested. Fields whose keys never appear keep
     * their constructed values, and a duplicated key is set twice, the later value winning. onAdd
     * receives the object only once END_HASH has been read.
     */
    public static Present get(JsonPullParser parser, OnJsonObjectAddListener list) throws IOException, IllegalStateException, JsonFormatException{
        String key;
        
        Present resultObj = new Present();
        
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
    public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener list, String key, Present obj) throws IOException, JsonFormatException{
        // Each branch first calls getEventType to step from the key onto its value, then reads
        // that value with the getter that fits the field's type. The comparisons are
        // case-sensitive, so "user_id" and "SendDate" must match exactly.
        if ("user_id".equals(key)) {
            parser.getEventType();
            // user_id and present_id are kept as long; the other numeric keys below go through an
            // int cast, which keeps only the low 32 bits, so 4294967297 would become 1.
            obj.setUserId(parser.getValueLong());
        }else if("present_id".equals(key)) {
            parser.getEventType();
            obj.setPresentId(parser.getValueLong());
        }else if("item_type".equals(key)) {
            parser.getEventType();
            obj.setItemType((int) parser.getValueLong());
        }else if("item_id".equals(key)) {
            parser.getEventType();
            obj.setItemId((int) parser.getValueLong());
        }else if("num".equals(key)) {
            parser.getEventType();
            obj.setNum((int) parser.getValueLong());
        }else if("message".equals(key)) {
            parser.getEventType();
            obj.setMessage(parser.getValueString());
        }else if("status".equals(key)) {
            parser.getEventType();
            obj.setStatus((int) parser.getValueLong());
        }else if("SendDate".equals(key)) {
            parser.getEventType();
            // SendDate, ReceiveDate and Expires are read as plain numbers and narrowed to int the
            // same way as the other counters.
            obj.setSenddate((int) parser.getValueLong());
        }else if("ReceiveDate".equals(key)) {
            parser.getEventType();
            obj.setReceivedate((int) parser.getValueLong());
        }else if("Expires".equals(key)) {
            parser.getEventType();
            obj.setExpires((int) parser.getValueLong());
        }else if("Thumbnail".equals(key)) {
            parser.getEventType();
            obj.setThumbnail(parser.getValueString());
        }else if("Name".equals(key)) {
            parser.getEventType();
            obj.setName(parser.getValueString());
        }else{
            // False tells get to discard the value, which is how unknown keys are ignored.
            return false;
        }
        return true; // matched!
    }
    
    
    
    
    /**
     * Wraps the stream in a writer in the parser's default charset, flushed but never closed, so
     * the caller keeps ownership of the stream.
     */
    public static void encodeList(OutputStream os, List<? extends Present> json_array) throws IOException {
        final OutputStreamWriter writer = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
        encodeListNullToBlank(writer, json_array);
    }
    
    
    
    public static void encodeList(final Writer writer, final List<? extends Present> json_array) throws IOException {
        encodeListNullToBlank(writer, json_array);
    }
    
    
    /**
     * nullの場合、[]を出力する
     * @param writer
     * @param json_array
     * @throws IOException
     */
    public static void encodeListNullToBlank(final Writer writer, final List<? extends Present> json_array) throws IOException {
        // Null becomes "[]" here, the variant chosen by both encodeList overloads;
        // encodeListNullToNull would write null instead.
        if (json_array == null) {
            writer.write("[]"); // key not found... return blank
            writer.flush();
        }else{
            encodeListNullToNull(writer, json_array);
        }
    }
    
    
    
    /**
     * Separators go only between elements: for three elements the check i + 1 < size passes at i =
     * 0 and 1 and fails at 2, giving two commas. Null elements are written as null, and an empty
     * list as "[]".
     */
    public static void encodeListNullToNull(final Writer writer, final List<? extends Present> json_array) throws IOException {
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
    
    
    
    
    public static void encode(OutputStream os, Present value) throws IOException {
        final OutputStreamWriter writer = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
        encodeNullToBlank(writer, value);
    }
    
    
    
    public static void encode(final Writer writer, final Present value) throws IOException {
        encodeNullToBlank(writer, value);
    }
    
    
    /**
     * nullの場合、{}を出力する
     * @param writer
     * @param json_object
     * @throws IOException
     */
    public static void encodeNullToBlank(final Writer writer, final Present json_object) throws IOException {
        // A null object becomes "{}" rather than null; this is the variant behind both encode
        // overloads.
        if (json_object == null) {
            writer.write("{}"); // key not found... return blank
            writer.flush();
        }else{
            encodeNullToNull(writer, json_object);
        }
    }
    
    
    
    /**
     * The null branch does not flush; inside encodeListNullToNull, the list's final flush sends it
     * out.
     */
    public static void encodeNullToNull(final Writer writer, final Present json_object) throws IOException {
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
     * Writes the twelve keys in a fixed order, with a separator after every field except Name, so
     * there is no trailing comma. The key spellings match the ones parseValue accepts. The method
     * always returns true.
     */
    public static boolean encodeValue(final Writer writer, final Present obj) throws IOException {
        JsonUtil.putKey(writer, "user_id");
        JsonUtil.put(writer, obj.getUserId());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "present_id");
        JsonUtil.put(writer, obj.getPresentId());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "item_type");
        JsonUtil.put(writer, obj.getItemType());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "item_id");
        JsonUtil.put(writer, obj.getItemId());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "num");
        JsonUtil.put(writer, obj.getNum());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "message");
        JsonUtil.put(writer, obj.getMessage());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "status");
        JsonUtil.put(writer, obj.getStatus());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "SendDate");
        JsonUtil.put(writer, obj.getSenddate());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "ReceiveDate");
        JsonUtil.put(writer, obj.getReceivedate());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "Expires");
        JsonUtil.put(writer, obj.getExpires());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "Thumbnail");
        JsonUtil.put(writer, obj.getThumbnail());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "Name");
        JsonUtil.put(writer, obj.getName());

        return true;
    }
    
}
