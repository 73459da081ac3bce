/*
 * Maps Received objects to and from JSON with a pull parser and JsonUtil. String and InputStream
 * overloads open a JsonPullParser and delegate to the parser-based getList or get. getList calls
 * get for each array element, and get passes each key to parseValue, discarding values it does not
 * recognize. For output, encodeList and encode settle how a null is written, then encodeNullToNull
 * wraps encodeValue's pairs in braces. Reading depends on a single parser handed down the chain,
 * so each step starts at the event the previous one left.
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
 * Every member is static and no field is kept, so calls share only the parser or writer passed in.
 */
public class ReceivedGen {
    public static List<Received> getList(String jsonString) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(jsonString), null);
    }

    public static List<Received> getList(String jsonString, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(jsonString);
        return getList(parser, listener);
    }

    public static List<Received> getList(InputStream is) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(is), null);
    }

    public static List<Received> getList(InputStream is, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(is);
        return getList(parser, listener);
    }

    public static List<Received> getList(JsonPullParser parser) throws IOException, JsonFormatException {
        return getList(parser, null);
    }

    /**
     * Expects an array at the parser's next event. JSON null returns null after notifying the
     * listener, [] returns an empty list, and an object or scalar throws a JsonFormatException.
     */
    public static List<Received> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        List<Received> list = new ArrayList<Received>();
        JsonPullParser.State parserState = parser.getEventType();

        if (parserState == JsonPullParser.State.VALUE_NULL) {
            if (listener != null) {
                listener.onAdd(null);
            }
            list = null;
        } else if (parserState == JsonPullParser.State.START_ARRAY) {
            // The peek does not consume; each element must be an object or null, and a null
            // element adds null to the list.
            while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
                Received tmp = ReceivedGen.get(parser, listener);
                list.add(tmp);
            }
            // Reading END_ARRAY here leaves a shared parser positioned just after the array.
            parserState = parser.getEventType();
        } else if (parserState == JsonPullParser.State.START_HASH) {
            throw new JsonFormatException("not started '['!, Do you want the json hash?");
        } else {
            throw new JsonFormatException("not started '['!");
        }

        return list;
    }

    public static Received get(String jsonString) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(jsonString), null);
    }

    public static Received get(String jsonString, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(jsonString);
        return get(parser, listener);
    }

    public static Received get(InputStream is) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(is), null);
    }

    public static Received get(InputStream is, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(is);
        return get(parser, listener);
    }

    public static Received get(JsonPullParser parser) throws IOException, JsonFormatException {
        return get(parser, null);
    }

    /**
     * Builds one Received from an object, or returns null for JSON null. The listener is called
     * once per object, after all of its keys have been read.
     */
    public static Received get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {
        Received obj = new Received();
        JsonPullParser.State parserState = parser.getEventType();

        if (parserState == JsonPullParser.State.VALUE_NULL) {
            if (listener != null) {
                listener.onAdd(null);
            }
            obj = null;
        } else if (parserState == JsonPullParser.State.START_HASH) {
            String key;
            // Every pass reads a key and then one value through parseValue or discardValue, which
            // keeps the next read on a key or on END_HASH.
            while((parserState = parser.getEventType()) != JsonPullParser.State.END_HASH) {
                // A value where a key should be, such as a stray number, stops parsing with a
                // JsonFormatException.
                if (parserState != JsonPullParser.State.KEY) {
                    throw new JsonFormatException("expect KEY. we got unexpected value. " + parserState);
                }
                key = parser.getValueString();
                if(!parseValue(parser, listener, key, obj)) {
                    parser.discardValue();
                }
            }

            if (listener != null) {
                listener.onAdd(obj);
            }
        } else if (parserState == JsonPullParser.State.START_ARRAY) {
            throw new JsonFormatException("not started '{'! Do you want the json array?");
        } else {
            throw new JsonFormatException("not started '{'!");
        }

        return obj;
    }

    /**
     * Returns true after storing the value for one of the eight known keys, or false without
     * reading for any other key. Key case matters: "desc" is skipped and "Desc" is stored. A later
     * duplicate overwrites an earlier one.
     */
    public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, Received obj) throws IOException, JsonFormatException {
        JsonPullParser.State parserState;
        if ("camp_bonus_master_id".equals(key)) {
            parserState = parser.getEventType();
            // The long is cut to its low 32 bits, so 4294967296 (2^32) is stored as 0; the other
            // integer fields here behave the same way.
            obj.setCampBonusMasterId((int)parser.getValueLong());

        } else if ("camp_id".equals(key)) {
            parserState = parser.getEventType();
            obj.setCampId((int)parser.getValueLong());

        } else if ("cond_param".equals(key)) {
            parserState = parser.getEventType();
            obj.setCondParam((int)parser.getValueLong());

        } else if ("item_type".equals(key)) {
            parserState = parser.getEventType();
            obj.setItemType((int)parser.getValueLong());

        } else if ("item_id".equals(key)) {
            parserState = parser.getEventType();
            obj.setItemId((int)parser.getValueLong());

        } else if ("item_num".equals(key)) {
            parserState = parser.getEventType();
            obj.setItemNum((int)parser.getValueLong());

        } else if ("message".equals(key)) {
            parserState = parser.getEventType();
            // message and Desc are taken with getValueString instead of the numeric read used
            // above.
            obj.setMessage(parser.getValueString());

        } else if ("Desc".equals(key)) {
            parserState = parser.getEventType();
            obj.setDesc(parser.getValueString());

        } else {
            return false;
        }
        return true;
    }

    public static void encodeList(OutputStream os, List<? extends Received> list) throws IOException {
        // The charset comes from the parser's default; the encoders flush the writer, but nothing
        // here closes it or the stream.
        OutputStreamWriter osw = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
        ReceivedGen.encodeListNullToBlank(osw, list);
    }

    public static void encodeList(Writer writer, List<? extends Received> list) throws IOException {
        ReceivedGen.encodeListNullToBlank(writer, list);
    }

    /**
     * A null list becomes [], while encodeListNullToNull writes null for the same input.
     */
    public static void encodeListNullToBlank(Writer writer, List<? extends Received> list) throws IOException {
        if (list == null) {
            //List is null
            writer.write("[]");
            writer.flush();

        } else {
            ReceivedGen.encodeListNullToNull(writer, list);
        }
    }

    public static void encodeListNullToNull(Writer writer, List<? extends Received> list) throws IOException {
        if (list == null) {
            //List is null
            writer.write("null");
            writer.flush();

        } else {
            JsonUtil.startArray(writer);
            final int listSize = list.size();
            // With two elements one separator is written, after index 0 only; null entries are
            // written as null.
            for (int i = 0; i < listSize; i++) {
                ReceivedGen.encodeNullToNull(writer, list.get(i));
                if (i + 1 < listSize) {
                    JsonUtil.addSeparator(writer);
                }
            }
            JsonUtil.endArray(writer);
            writer.flush();
        }

    }

    /**
     * A null object becomes {} here, while encodeNullToNull writes null.
     */
    public static void encode(OutputStream os, Received obj) throws IOException {
        OutputStreamWriter osw = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
        ReceivedGen.encodeNullToBlank(osw, obj);
    }

    public static void encode(Writer writer, Received obj) throws IOException {
        ReceivedGen.encodeNullToBlank(writer, obj);
    }

    public static void encodeNullToBlank(Writer writer, Received obj) throws IOException {
        if (obj == null) {
            //Received is null
            writer.write("{}");
            writer.flush();

        } else {
            ReceivedGen.encodeNullToNull(writer, obj);
        }
    }

    public static void encodeNullToNull(Writer writer, Received obj) throws IOException {
        // Without a flush on this branch, a standalone null relies on the caller to flush; within
        // a list the closing flush covers it.
        if (obj == null) {
            //Received is null
            writer.write("null");

        } else {
            JsonUtil.startHash(writer);
            ReceivedGen.encodeValue(writer, obj);
            JsonUtil.endHash(writer);
            writer.flush();
        }
    }

    /**
     * Emits the eight pairs in the same order and key spelling that parseValue reads, with no
     * separator after "Desc". The method always returns true.
     */
    public static boolean encodeValue(Writer writer, Received obj) throws IOException {
        JsonUtil.putKey(writer, "camp_bonus_master_id");
        JsonUtil.put(writer, obj.getCampBonusMasterId());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "camp_id");
        JsonUtil.put(writer, obj.getCampId());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "cond_param");
        JsonUtil.put(writer, obj.getCondParam());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "item_type");
        JsonUtil.put(writer, obj.getItemType());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "item_id");
        JsonUtil.put(writer, obj.getItemId());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "item_num");
        JsonUtil.put(writer, obj.getItemNum());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "message");
        JsonUtil.put(writer, obj.getMessage());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "Desc");
        JsonUtil.put(writer, obj.getDesc());

        return true;
    }
}
