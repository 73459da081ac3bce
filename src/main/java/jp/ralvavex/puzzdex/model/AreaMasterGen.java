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
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/**
 * Reads and writes AreaMaster as JSON. Keys are snake_case except "Quests", and every key must
 * match what parseValue and encodeValue use.
 */
public class AreaMasterGen {

    /**
     * @param json InputString to parse.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static List<AreaMaster> getList(String json) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(json), null);
    }

    /**
     * @param json InputString to parse.
     * @param listener listener.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static List<AreaMaster> getList(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(json);
        return getList(parser, listener);
    }

    /**
     * @param in raw json.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static List<AreaMaster> getList(InputStream in) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(in), null);
    }

    /**
     * @param in raw json.
     * @param listener listener.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static List<AreaMaster> getList(InputStream in, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(in);
        return getList(parser, listener);
    }

    /**
     * @param jpp instance of {@link JsonPullParser}.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static List<AreaMaster> getList(JsonPullParser jpp) throws IOException, JsonFormatException {
        return getList(jpp, null);
    }

    /**
     * @param jpp instance of {@link JsonPullParser}.
     * @param listener listener.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static List<AreaMaster> getList(JsonPullParser jpp, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        // The list is created first, but a JSON null still returns null rather than an empty list.
        List<AreaMaster> list = new ArrayList<AreaMaster>();
        {
            // The parser must stand just before the array. A null returns null after onAdd(null);
            // an object or any other token throws.
            State state = jpp.getEventType();
            switch (state) {
            case VALUE_NULL: {
                if (listener != null) {
                    listener.onAdd(null);
                }
                return null;
            }
            case START_ARRAY:
                break;
            case START_HASH: {
                throw new JsonFormatException("not started '['!, Do you want the json hash?");
            }
            default:
                throw new JsonFormatException("not started '['!");
            }
        }
        // lookAhead does not consume, so get() still reads each element's '{'. An empty "[]"
        // yields an empty list.
        while (jpp.lookAhead() != State.END_ARRAY) {
            AreaMaster tmp = get(jpp, listener);
            list.add(tmp);
        }
        // Consumes END_ARRAY so the caller continues after the array.
        jpp.getEventType(); // skip last parse.
        return list;
    }

    /**
     * @param json raw json.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static AreaMaster get(String json) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(json), null);
    }
    /**
     * @param json raw json.
     * @param listener listener.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static AreaMaster get(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(json);
        return get(parser, listener);
    }

    /**
     * @param in raw json.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static AreaMaster get(InputStream in) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(in), null);
    }
    /**
     * @param in raw json.
     * @param listener listener.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static AreaMaster get(InputStream in, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(in);
        return get(parser, listener);
    }

    /**
     * @param jpp instance of {@link JsonPullParser}.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static AreaMaster get(JsonPullParser jpp) throws IOException, JsonFormatException {
        return get(jpp, null);
    }

    /**
     * @param jpp instance of {@link JsonPullParser}.
     * @param listener listener.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static AreaMaster get(JsonPullParser jpp, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {
        AreaMaster obj = new AreaMaster();
        {
            // A null returns null after onAdd(null); anything but '{' throws.
            State state = jpp.getEventType();
            switch (state) {
            case START_HASH:
                break;
            case VALUE_NULL: {
                if (listener != null) {
                    listener.onAdd(null);
                }
                return null;
            }
            case START_ARRAY: {
                throw new JsonFormatException("not started '{'! Do you want the json array?");
            }
            default:
                throw new JsonFormatException("not started '{'!");
            }
        }
        // Keys may come in any order. Any token other than KEY or END_HASH throws.
        for (;;) {
            State state = jpp.getEventType();
            if (state == State.END_HASH) {
                // end of hash.
                break;
            } else if (state == State.KEY) {
                // hash中身あり
            } else {
                throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
            }

            String key = jpp.getValueString();
            // Unknown keys have their values discarded so parsing stays aligned on the next key.
            if (parseValue(jpp, listener, key, obj) == false) {
                jpp.discardValue();
            }
        }
        // Nested quests are reported to the listener before the area that holds them.
        if (listener != null) {
            listener.onAdd(obj);
        }
        return obj;
    }

    /**
     * parse and set value.
     * @param jpp instance of {@link JsonPullParser}.
     * @param listener listener.
     * @param key json key string value.
     * @param obj instance of {@link AreaMaster}.
     * @return true:parsed / false:skipped or failed parse
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static boolean parseValue(JsonPullParser jpp, OnJsonObjectAddListener listener, String key, AreaMaster obj) throws IOException, JsonFormatException {
        boolean success = true;
        // For scalar keys, getEventType first moves onto the value token; without it the getter
        // would read the key again. "Quests" skips this because QuestMasterGen.getList reads its
        // own opening token.
        if ("area_master_id".equals(key)) {
            jpp.getEventType();
            // Numbers are read as long and cast to int, so out-of-range values wrap silently; for
            // example, 4294967297 becomes 1. Keys missing from the input leave the int fields at
            // 0.
            obj.setAreaMasterId((int) jpp.getValueLong());
        } else if ("stage_master_id".equals(key)) {
            jpp.getEventType();
            obj.setStageMasterId((int) jpp.getValueLong());
        } else if ("area_name".equals(key)) {
            jpp.getEventType();
            obj.setAreaName(jpp.getValueString());
        } else if ("x".equals(key)) {
            jpp.getEventType();
            obj.setX((int) jpp.getValueLong());
        } else if ("y".equals(key)) {
            jpp.getEventType();
            obj.setY((int) jpp.getValueLong());
        } else if ("width".equals(key)) {
            jpp.getEventType();
            obj.setWidth((int) jpp.getValueLong());
        } else if ("height".equals(key)) {
            jpp.getEventType();
            obj.setHeight((int) jpp.getValueLong());
        } else if ("icon".equals(key)) {
            jpp.getEventType();
            obj.setIcon(jpp.getValueString());
        } else if ("Quests".equals(key)) {
            obj.setQuests(QuestMasterGen.getList(jpp, listener));
        } else if ("description".equals(key)) {
            jpp.getEventType();
            obj.setDescription(jpp.getValueString());
        } else if ("navi_filename".equals(key)) {
            jpp.getEventType();
            obj.setNaviFileName(jpp.getValueString());
        } else {
            // Returning false makes get() discard this key's value.
            success = false;
        }

        return success;
    }

    /**
     * Stream out to OutputStream as JSON format.<br>
     * null to Blank.
     * @param out
     * @param list
     * @throws IOException 
     */
    public static void encodeList(OutputStream out, List<? extends AreaMaster> list) throws IOException {
        // The writer is not closed, so the stream stays open; the encode path flushes before
        // returning.
        Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
        encodeListNullToBlank(writer, list);
    }

    /**
     * Stream out to Writer as JSON format.<br>
     * null to Blank.
     * @param writer
     * @param list
     * @throws IOException 
     */
    public static void encodeList(Writer writer, List<? extends AreaMaster> list) throws IOException {
        encodeListNullToBlank(writer, list);
    }

    /**
     * Stream out to Writer as JSON format.<br>
     * null to Blank.
     * @param writer
     * @param list
     * @throws IOException 
     */
    public static void encodeListNullToBlank(Writer writer, List<? extends AreaMaster> list) throws IOException {
        // A null list becomes "[]"; encodeListNullToNull would write "null".
        if (list == null) {
            writer.write("[]");
            writer.flush();
        } else {
            encodeListNullToNull(writer, list);
        }
    }

    /**
     * Stream out to Writer as JSON format.<br>
     * null to null.
     * @param writer
     * @param list
     * @throws IOException 
     */
    public static void encodeListNullToNull(Writer writer, List<? extends AreaMaster> list) throws IOException {
        if (list == null) {
            writer.write("null");
            writer.flush();
        } else {
            JsonUtil.startArray(writer);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                encodeNullToNull(writer, list.get(i));
                // The comma goes only between elements, never after the last.
                if (i + 1 < size) {
                    JsonUtil.addSeparator(writer);
                }
            }
            JsonUtil.endArray(writer);
            writer.flush();
        }
    }

    /**
     * Stream out to OutputStream as JSON format.<br>
     * null to Blank.
     * @param out
     * @param obj
     * @throws IOException 
     */
    public static void encode(OutputStream out, AreaMaster obj) throws IOException {
        Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
        encodeNullToBlank(writer, obj);
    }

    /**
     * Stream out to Writer as JSON format.<br>
     * null to Blank.
     * @param writer
     * @param obj
     * @throws IOException 
     */
    public static void encode(Writer writer, AreaMaster obj) throws IOException {
        encodeNullToBlank(writer, obj);
    }

    /**
     * Stream out to Writer as JSON format.<br>
     * null to Blank.
     * @param writer
     * @param obj
     * @throws IOException 
     */
    public static void encodeNullToBlank(Writer writer, AreaMaster obj) throws IOException {
        // A null object becomes "{}".
        if (obj == null) {
            writer.write("{}");
            writer.flush();
        } else {
            encodeNullToNull(writer, obj);
        }
    }

    /**
     * Stream out to Writer as JSON format.<br>
     * null to null.
     * @param writer
     * @param obj
     * @throws IOException 
     */
    public static void encodeNullToNull(Writer writer, AreaMaster obj) throws IOException {
        // The null branch does not flush; inside a list, the list's final flush covers it.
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
     * Stream out to Writer as JSON format.<br>
     * @param writer
     * @param obj
     * @return true:such data write / false:without ','.<br>
     * if true then we need ',' to continue encode value.
     * @throws IOException 
     */
    public static boolean encodeValue(Writer writer, AreaMaster obj) throws IOException {
        boolean needSeparator = false;

        // Every field is written in a fixed order with a comma after each but the last. A new
        // field needs its own separator, and the method always returns true.
        JsonUtil.putKey(writer, "area_master_id");
        JsonUtil.put(writer, obj.getAreaMasterId());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "stage_master_id");
        JsonUtil.put(writer, obj.getStageMasterId());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "area_name");
        JsonUtil.put(writer, obj.getAreaName());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "x");
        JsonUtil.put(writer, obj.getX());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "y");
        JsonUtil.put(writer, obj.getY());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "width");
        JsonUtil.put(writer, obj.getWidth());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "height");
        JsonUtil.put(writer, obj.getHeight());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "icon");
        JsonUtil.put(writer, obj.getIcon());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "Quests");
        // Null quests are written as JSON null, not [].
        QuestMasterGen.encodeListNullToNull(writer, obj.getQuests());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "description");
        JsonUtil.put(writer, obj.getDescription());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "navi_filename");
        JsonUtil.put(writer, obj.getNaviFileName());
        needSeparator = true;

        return needSeparator;
    }

}
