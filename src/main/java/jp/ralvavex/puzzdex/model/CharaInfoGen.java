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
 * {@link CharaInfo} json encode/decoder
 * 
 */
public class CharaInfoGen {

    /**
     * build List object from json string
     * 
     * @param resp
     *            json string
     * @return List of parsed object
     * @throws IOException
     * @throws JsonFormatException
     */
    public static List<CharaInfo> getList(String resp) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(resp), null);
    }

    /**
     * build List object from json string
     * 
     * @param resp
     *            json string
     * @return List of parsed object
     * @throws IOException
     * @throws JsonFormatException
     */
    public static List<CharaInfo> getList(String resp, OnJsonObjectAddListener l) throws IOException, JsonFormatException {
        JsonPullParser pp = JsonPullParser.newParser(resp);
        return getList(pp, l);
    }

    /**
     * build List object from json stream
     * 
     * @param stream
     *            json stream
     * @return List of parsed object
     * @throws IOException
     * @throws JsonFormatException
     */
    public static List<CharaInfo> getList(InputStream stream) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(stream), null);
    }

    /**
     * build List object from json stream
     * 
     * @param stream
     *            json stream
     * @return List of parsed object
     * @throws IOException
     * @throws JsonFormatException
     */
    public static List<CharaInfo> getList(InputStream stream, OnJsonObjectAddListener l) throws IOException, JsonFormatException {
        JsonPullParser pp = JsonPullParser.newParser(stream);
        return getList(pp, l);
    }

    public static List<CharaInfo> getList(JsonPullParser pp) throws IOException, JsonFormatException {
        return getList(pp, null);
    }

    /**
     * Reads one JSON array from the parser's next event. A JSON null returns null, not an empty
     * list, and is reported to the listener as onAdd(null). [] returns an empty list. A hash or
     * any other start event throws JsonFormatException.
     */
    public static List<CharaInfo> getList(JsonPullParser pp, /* @Nullable */OnJsonObjectAddListener l) throws IOException, JsonFormatException {
        List<CharaInfo> list = new ArrayList<CharaInfo>();

        JsonPullParser.State state = pp.getEventType();
        if (state == JsonPullParser.State.VALUE_NULL) {
            if (l != null) {
                l.onAdd(null);
            }
            list = null;
        } else if (state == JsonPullParser.State.START_ARRAY) {
            // lookAhead only peeks, so get() still receives each element's own START_HASH or
            // VALUE_NULL as its first event. A null element is added to the list as null.
            while (pp.lookAhead() != JsonPullParser.State.END_ARRAY) {
                CharaInfo tmp = CharaInfoGen.get(pp, l);
                list.add(tmp);
            }
            // Leaves the parser just past the closing bracket, so a caller reading an enclosing
            // object can go on with its next key.
            pp.getEventType(); // consume END_ARRAY
        } else if (state == JsonPullParser.State.START_HASH) {
            throw new JsonFormatException("not started '['!, Do you want the json hash?");
        } else {
            throw new JsonFormatException("not started '['!");
        }

        return list;
    }

    /**
     * build a CharaInfo object from json string
     * 
     * @param resp
     *            json string
     * @return parsed object
     * @throws IOException
     * @throws JsonFormatException
     */
    public static CharaInfo get(String resp) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(resp), null);
    }

    /**
     * build a CharaInfo object from json string
     * 
     * @param resp
     *            json string
     * @return parsed object
     * @throws IOException
     * @throws JsonFormatException
     */
    public static CharaInfo get(String resp, OnJsonObjectAddListener l) throws IOException, JsonFormatException {
        JsonPullParser pp = JsonPullParser.newParser(resp);
        return get(pp, l);
    }

    /**
     * build a CharaInfo object from json stream
     * 
     * @param stream
     *            json stream
     * @return parsed object
     * @throws IOException
     * @throws JsonFormatException
     */
    public static CharaInfo get(InputStream stream) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(stream), null);
    }

    /**
     * build a CharaInfo object from json stream
     * 
     * @param stream
     *            json stream
     * @return parsed object
     * @throws IOException
     * @throws JsonFormatException
     */
    public static CharaInfo get(InputStream stream, OnJsonObjectAddListener l) throws IOException, JsonFormatException {
        JsonPullParser pp = JsonPullParser.newParser(stream);
        return get(pp, l);
    }

    public static CharaInfo get(JsonPullParser pp) throws IOException, JsonFormatException {
        return get(pp, null);
    }

    /**
     * Reads one JSON object. A JSON null returns null and is reported as onAdd(null). The listener
     * receives the finished object only after its closing brace has been read.
     */
    public static CharaInfo get(JsonPullParser pp, /* @Nullable */OnJsonObjectAddListener l) throws IOException, IllegalStateException, JsonFormatException {
        CharaInfo obj = new CharaInfo();

        JsonPullParser.State state = pp.getEventType();

        if (state == JsonPullParser.State.VALUE_NULL) {
            if (l != null) {
                l.onAdd(null);
            }
            return null;
        } else if (state == JsonPullParser.State.START_ARRAY) {
            throw new JsonFormatException("not started '{'! Do you want the json array?");
        } else if (state != JsonPullParser.State.START_HASH) {
            throw new JsonFormatException("not started '{'!");
        }

        // Each pass consumes one key and its value. END_HASH is consumed on exit, which leaves the
        // parser after the object. Any token other than a key throws.
        for (;;) {
            JsonPullParser.State valueType = pp.getEventType();

            if (valueType == JsonPullParser.State.END_HASH) {
                break;
            }

            if (valueType != JsonPullParser.State.KEY) {
                throw new JsonFormatException("expect KEY. we got unexpected value. " + valueType);
            }

            String key = pp.getValueString();
            // Values of keys that parseValue does not know are skipped, so extra fields in the
            // input are ignored. Key matching is case-sensitive, and a repeated key overwrites the
            // earlier value.
            if (!CharaInfoGen.parseValue(pp, l, key, obj)) {
                // discard...
                pp.discardValue();
            }
        }

        if (l != null) {
            l.onAdd(obj);
        }

        return obj;
    }

    /**
     * Returns true when the key was recognised and its value consumed. On false the value is still
     * unread and the caller must discard it. Each branch first advances to the value with
     * getEventType and only then reads it.
     */
    public static boolean parseValue(JsonPullParser pp, /* @Nullable */
    OnJsonObjectAddListener l, String key, CharaInfo obj) throws IOException, JsonFormatException {
        boolean parsed = true;
        if ("CardMasterId".equals(key)) {
            pp.getEventType();
            // The long is narrowed to int by keeping its low 32 bits, so out-of-range numbers
            // wrap. For example, 4294967297 becomes 1. The same applies to every int field below.
            obj.setCardMasterId((int) pp.getValueLong());
        } else if ("CardName".equals(key)) {
            pp.getEventType();
            obj.setCardName(pp.getValueString());
        } else if ("Hp".equals(key)) {
            pp.getEventType();
            obj.setHp((int) pp.getValueLong());
        } else if ("Attack".equals(key)) {
            pp.getEventType();
            obj.setAttack((int) pp.getValueLong());
        } else if ("Defense".equals(key)) {
            pp.getEventType();
            obj.setDefense((int) pp.getValueLong());
        } else if ("Element".equals(key)) {
            pp.getEventType();
            obj.setElement((int) pp.getValueLong());
        } else if ("CharacterMasterId".equals(key)) {
            pp.getEventType();
            obj.setCharacterMasterId((int) pp.getValueLong());
        } else {
            parsed = false;
        }
        return parsed;
    }

    /**
     * write array json into stream.
     * 
     * @param out
     *            output stream
     * @param list
     *            objects list
     * @throws IOException
     * @see {@link CharaInfoGen#encodeListNullToBlank(Writer, List)}
     */
    public static void encodeList(OutputStream out, List<? extends CharaInfo> list) throws IOException {
        // The writer is flushed but never closed, so out stays open for the caller.
        Writer w = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
        encodeListNullToBlank(w, list);
    }

    /**
     * write array json into stream.
     * 
     * @param w
     *            output writer
     * @param list
     *            objects list
     * @throws IOException
     * @see {@link CharaInfoGen#encodeListNullToBlank(Writer, List)}
     */
    public static void encodeList(Writer w, List<? extends CharaInfo> list) throws IOException {
        encodeListNullToBlank(w, list);
    }

    /**
     * write array json into stream.
     * 
     * @param w
     *            output writer
     * @param list
     *            objects list
     * @throws IOException
     * @see {@link CharaInfoGen#encodeListNullToNull(Writer, List)}
     */
    public static void encodeListNullToBlank(Writer w, List<? extends CharaInfo> list) throws IOException {
        // A null list is written as [], which getList reads back as an empty list rather than
        // null.
        if (list == null) {
            w.write("[]");
            w.flush();
        } else {
            encodeListNullToNull(w, list);
        }
    }

    /**
     * write array json into stream.
     * 
     * @param w
     *            output writer
     * @param list
     *            objects list
     * @throws IOException
     * @see {@link CharaInfoGen#encodeListNullToNull(Writer, List)}
     */
    public static void encodeListNullToNull(Writer w, List<? extends CharaInfo> list) throws IOException {
        // A null list is written as null, which getList reads back as null.
        if (list == null) {
            w.write("null");
            w.flush();
        } else {
            JsonUtil.startArray(w);
            // A separator goes only between elements, so three elements give two commas. Null
            // elements are written as null.
            for (int i = 0, size = list.size(); i < size; i++) {
                CharaInfo tmp = list.get(i);
                encodeNullToNull(w, tmp);
                if (i + 1 < size) {
                    JsonUtil.addSeparator(w);
                }
            }
            JsonUtil.endArray(w);
            w.flush();
        }
    }

    /**
     * write a object json into stream.
     * 
     * @param out
     *            output stream
     * @param obj
     *            a instance
     * @throws IOException
     * @see {@link CharaInfoGen#encodeNullToBlank(Writer, CharaInfo)}
     */
    public static void encode(OutputStream out, CharaInfo obj) throws IOException {
        // The writer is flushed but never closed, so out stays open for the caller.
        Writer w = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
        encodeNullToBlank(w, obj);
    }

    /**
     * write a object json into stream.
     * 
     * @param w
     *            output writer
     * @param obj
     *            a instance
     * @throws IOException
     * @see {@link CharaInfoGen#encodeNullToBlank(Writer, CharaInfo)}
     */
    public static void encode(Writer w, CharaInfo obj) throws IOException {
        encodeNullToBlank(w, obj);

    }

    /**
     * write a object json into stream.
     * 
     * @param w
     *            output writer
     * @param obj
     *            a instance
     * @throws IOException
     * @see {@link CharaInfoGen#encodeNullToNull(Writer, CharaInfo)}
     */
    public static void encodeNullToBlank(Writer w, CharaInfo obj) throws IOException {
        // A null object is written as {}, which get reads back as a new CharaInfo with no field
        // set, not as null.
        if (obj == null) {
            w.write("{}");
            w.flush();
        } else {
            encodeNullToNull(w, obj);
        }
    }

    /**
     * write a object json into stream.
     * 
     * @param w
     *            output writer
     * @param obj
     *            a instance
     * @throws IOException
     */
    public static void encodeNullToNull(Writer w, CharaInfo obj) throws IOException {
        if (obj == null) {
            w.write("null");
        } else {
            JsonUtil.startHash(w);
            encodeValue(w, obj);
            JsonUtil.endHash(w);
            w.flush();
        }
    }

    /**
     * Writes the fields without braces; the caller supplies those. Key names must match the ones
     * in parseValue, or the output will not read back. A separator comes before every key except
     * the first. Always returns true.
     */
    public static boolean encodeValue(Writer w, CharaInfo obj) throws IOException {
        JsonUtil.putKey(w, "CardMasterId");
        JsonUtil.put(w, obj.getCardMasterId());
        JsonUtil.addSeparator(w);
        JsonUtil.putKey(w, "CardName");
        JsonUtil.put(w, obj.getCardName());
        JsonUtil.addSeparator(w);
        JsonUtil.putKey(w, "Hp");
        JsonUtil.put(w, obj.getHp());
        JsonUtil.addSeparator(w);
        JsonUtil.putKey(w, "Attack");
        JsonUtil.put(w, obj.getAttack());
        JsonUtil.addSeparator(w);
        JsonUtil.putKey(w, "Defense");
        JsonUtil.put(w, obj.getDefense());
        JsonUtil.addSeparator(w);
        JsonUtil.putKey(w, "Element");
        JsonUtil.put(w, obj.getElement());
        JsonUtil.addSeparator(w);
        JsonUtil.putKey(w, "CharacterMasterId");
        JsonUtil.put(w, obj.getCharacterMasterId());

        return true;
    }
}
