package jp.ralvavex.puzzdex.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import jp.ralvavex.puzzdex.model.AreaInfo.AreaInfoResponse;
import jp.brilavia.core.ApiResponseGen;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/**
 * Reads and writes AreaInfoResponse as JSON. The area list sits under the key "AreaList", and
 * every other key is handed to ApiResponseGen.
 */
public class AreaInfoResponseGen {

    /**
     * @param json InputString to parse.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static List<AreaInfoResponse> getList(String json) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(json), null);
    }

    /**
     * @param json InputString to parse.
     * @param listener listener.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static List<AreaInfoResponse> getList(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(json);
        return getList(parser, listener);
    }

    /**
     * @param in raw json.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static List<AreaInfoResponse> getList(InputStream in) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(in), null);
    }

    /**
     * @param in raw json.
     * @param listener listener.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static List<AreaInfoResponse> getList(InputStream in, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(in);
        return getList(parser, listener);
    }

    /**
     * @param jpp instance of {@link JsonPullParser}.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static List<AreaInfoResponse> getList(JsonPullParser jpp) throws IOException, JsonFormatException {
        return getList(jpp, null);
    }

    /**
     * @param jpp instance of {@link JsonPullParser}.
     * @param listener listener.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static List<AreaInfoResponse> getList(JsonPullParser jpp, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        // The list is created before the first token is checked, yet a JSON null still returns
        // null rather than this empty list.
        List<AreaInfoResponse> list = new ArrayList<AreaInfoResponse>();
        {
            // The parser must stand just before the array. A null returns null after onAdd(null);
            // an object or any other token throws JsonFormatException.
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
        // lookAhead peeks without consuming, so each element's opening token is left for get() to
        // read. An empty "[]" yields an empty list.
        while (jpp.lookAhead() != State.END_ARRAY) {
            AreaInfoResponse tmp = get(jpp, listener);
            list.add(tmp);
        }
        // Consumes END_ARRAY so the parser ends up after the array, ready for the caller's next
        // key.
        jpp.getEventType(); // skip last parse.
        return list;
    }

    /**
     * @param json raw json.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static AreaInfoResponse get(String json) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(json), null);
    }
    /**
     * @param json raw json.
     * @param listener listener.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static AreaInfoResponse get(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(json);
        return get(parser, listener);
    }

    /**
     * @param in raw json.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static AreaInfoResponse get(InputStream in) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(in), null);
    }
    /**
     * @param in raw json.
     * @param listener listener.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static AreaInfoResponse get(InputStream in, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(in);
        return get(parser, listener);
    }

    /**
     * @param jpp instance of {@link JsonPullParser}.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static AreaInfoResponse get(JsonPullParser jpp) throws IOException, JsonFormatException {
        return get(jpp, null);
    }

    /**
     * @param jpp instance of {@link JsonPullParser}.
     * @param listener listener.
     * @return instance.
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static AreaInfoResponse get(JsonPullParser jpp, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {
        AreaInfoResponse obj = new AreaInfoResponse();
        {
            // Same entry check as getList, but for '{'. A null returns null after onAdd(null); '['
            // or any other token throws.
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
        // Each pass reads one key and its value. Any token other than KEY or END_HASH means
        // malformed input and throws.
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
            // A key nobody claims has its value discarded, so the next read lands on the next key
            // and not inside the skipped value.
            if (parseValue(jpp, listener, key, obj) == false) {
                jpp.discardValue();
            }
        }
        // The listener hears about an object only after all its keys are read, so nested objects
        // are reported before the one holding them.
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
     * @param obj instance of {@link AreaInfoResponse}.
     * @return true:parsed / false:skipped or failed parse
     * @throws IOException error occurred.
     * @throws JsonFormatException error occurred.
     */
    public static boolean parseValue(JsonPullParser jpp, OnJsonObjectAddListener listener, String key, AreaInfoResponse obj) throws IOException, JsonFormatException {
        boolean success = true;
        // "AreaList" is tested before the shared keys, so ApiResponseGen never sees it.
        // AreaInfoGen.getList reads the opening token itself, so no getEventType call precedes it.
        if ("AreaList".equals(key)) {
            obj.setAreaList(AreaInfoGen.getList(jpp, listener));
        } else if (ApiResponseGen.parseValue(jpp, listener, key, obj)) {
            // does nothing.
        } else {
            success = false;
        }

        return success;
    }

    /**
     * Stream out to OutputStream as JSON format.<br>
     * null to Array.
     * @param out
     * @param list
     * @throws IOException 
     */
    public static void encodeList(OutputStream out, List<? extends AreaInfoResponse> list) throws IOException {
        // The writer is not closed, so the stream stays open for the caller. The flush at the end
        // of each encode path pushes the bytes out.
        Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
        encodeListNullToBlank(writer, list);
    }

    /**
     * Stream out to Writer as JSON format.<br>
     * null to Array.
     * @param writer
     * @param list
     * @throws IOException 
     */
    public static void encodeList(Writer writer, List<? extends AreaInfoResponse> list) throws IOException {
        encodeListNullToBlank(writer, list);
    }

    /**
     * Stream out to Writer as JSON format.<br>
     * null to Array.
     * @param writer
     * @param list
     * @throws IOException 
     */
    public static void encodeListNullToBlank(Writer writer, List<? extends AreaInfoResponse> list) throws IOException {
        // A null list becomes "[]" here; encodeListNullToNull would write "null" instead.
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
    public static void encodeListNullToNull(Writer writer, List<? extends AreaInfoResponse> list) throws IOException {
        // Null elements inside the list are written as "null" as well.
        if (list == null) {
            writer.write("null");
            writer.flush();
        } else {
            JsonUtil.startArray(writer);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                encodeNullToNull(writer, list.get(i));
                // The comma goes only between elements: with 3 elements, it is written after
                // indexes 0 and 1.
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
    public static void encode(OutputStream out, AreaInfoResponse obj) throws IOException {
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
    public static void encode(Writer writer, AreaInfoResponse obj) throws IOException {
        encodeNullToBlank(writer, obj);
    }

    /**
     * Stream out to Writer as JSON format.<br>
     * null to Blank.
     * @param writer
     * @param obj
     * @throws IOException 
     */
    public static void encodeNullToBlank(Writer writer, AreaInfoResponse obj) throws IOException {
        // A null object becomes "{}" here; encodeNullToNull would write "null".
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
    public static void encodeNullToNull(Writer writer, AreaInfoResponse obj) throws IOException {
        // The null branch does not flush. A caller writing a lone null must flush itself; inside a
        // list, the list's final flush covers it.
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
    public static boolean encodeValue(Writer writer, AreaInfoResponse obj) throws IOException {
        boolean needSeparator = false;

        // The shared fields report whether they wrote anything, and only then is a comma needed
        // before "AreaList".
        if (ApiResponseGen.encodeValue(writer, obj)) {
            JsonUtil.addSeparator(writer);
        }
        JsonUtil.putKey(writer, "AreaList");
        // A null area list is written as JSON null, not []. The method therefore always returns
        // true.
        AreaInfoGen.encodeListNullToNull(writer, obj.getAreaList());
        needSeparator = true;

        return needSeparator;
    }

}
