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
 * {@link CharacterMaster} json encode/decoder
 * 
 */
public class CharacterMasterGen {

    /**
     * build List object from json string
     * 
     * @param resp
     *            json string
     * @return List of parsed object
     * @throws IOException
     * @throws JsonFormatException
     */
    public static List<CharacterMaster> getList(String resp) throws IOException, JsonFormatException {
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
    public static List<CharacterMaster> getList(String resp, OnJsonObjectAddListener l) throws IOException, JsonFormatException {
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
    public static List<CharacterMaster> getList(InputStream stream) throws IOException, JsonFormatException {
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
    public static List<CharacterMaster> getList(InputStream stream, OnJsonObjectAddListener l) throws IOException, JsonFormatException {
        JsonPullParser pp = JsonPullParser.newParser(stream);
        return getList(pp, l);
    }

    public static List<CharacterMaster> getList(JsonPullParser pp) throws IOException, JsonFormatException {
        return getList(pp, null);
    }

    /**
     * Reads one JSON array from the parser's next event. A JSON null returns null and is reported
     * as onAdd(null). [] returns an empty list. A hash or any other start event throws
     * JsonFormatException.
     */
    public static List<CharacterMaster> getList(JsonPullParser pp, /* @Nullable */OnJsonObjectAddListener l) throws IOException, JsonFormatException {
        List<CharacterMaster> list = new ArrayList<CharacterMaster>();

        JsonPullParser.State state = pp.getEventType();
        if (state == JsonPullParser.State.VALUE_NULL) {
            if (l != null) {
                l.onAdd(null);
            }
            list = null;
        } else if (state == JsonPullParser.State.START_ARRAY) {
            // lookAhead only peeks, so get() still sees each element's opening event. Null
            // elements are kept in the list as null.
            while (pp.lookAhead() != JsonPullParser.State.END_ARRAY) {
                CharacterMaster tmp = CharacterMasterGen.get(pp, l);
                list.add(tmp);
            }
            // Leaves the parser past the closing bracket, so a caller reading an enclosing object
            // can continue with its next key.
            pp.getEventType(); // consume END_ARRAY
        } else if (state == JsonPullParser.State.START_HASH) {
            throw new JsonFormatException("not started '['!, Do you want the json hash?");
        } else {
            throw new JsonFormatException("not started '['!");
        }

        return list;
    }

    /**
     * build a CharacterMaster object from json string
     * 
     * @param resp
     *            json string
     * @return parsed object
     * @throws IOException
     * @throws JsonFormatException
     */
    public static CharacterMaster get(String resp) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(resp), null);
    }

    /**
     * build a CharacterMaster object from json string
     * 
     * @param resp
     *            json string
     * @return parsed object
     * @throws IOException
     * @throws JsonFormatException
     */
    public static CharacterMaster get(String resp, OnJsonObjectAddListener l) throws IOException, JsonFormatException {
        JsonPullParser pp = JsonPullParser.newParser(resp);
        return get(pp, l);
    }

    /**
     * build a CharacterMaster object from json stream
     * 
     * @param stream
     *            json stream
     * @return parsed object
     * @throws IOException
     * @throws JsonFormatException
     */
    public static CharacterMaster get(InputStream stream) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(stream), null);
    }

    /**
     * build a CharacterMaster object from json stream
     * 
     * @param stream
     *            json stream
     * @return parsed object
     * @throws IOException
     * @throws JsonFormatException
     */
    public static CharacterMaster get(InputStream stream, OnJsonObjectAddListener l) throws IOException, JsonFormatException {
        JsonPullParser pp = JsonPullParser.newParser(stream);
        return get(pp, l);
    }

    public static CharacterMaster get(JsonPullParser pp) throws IOException, JsonFormatException {
        return get(pp, null);
    }

    /**
     * Reads one JSON object. A JSON null returns null and is reported as onAdd(null). Objects from
     * RelatedDeckSkill reach the listener before this object does, because this object is reported
     * only after its closing brace.
     */
    public static CharacterMaster get(JsonPullParser pp, /* @Nullable */OnJsonObjectAddListener l) throws IOException, IllegalStateException, JsonFormatException {
        CharacterMaster obj = new CharacterMaster();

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

        // Each pass consumes one key and its value. Any token other than a key or END_HASH throws.
        for (;;) {
            JsonPullParser.State valueType = pp.getEventType();

            if (valueType == JsonPullParser.State.END_HASH) {
                break;
            }

            if (valueType != JsonPullParser.State.KEY) {
                throw new JsonFormatException("expect KEY. we got unexpected value. " + valueType);
            }

            String key = pp.getValueString();
            // Unknown keys have their value skipped, so extra input fields are ignored. A repeated
            // key overwrites the earlier value.
            if (!CharacterMasterGen.parseValue(pp, l, key, obj)) {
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
     * Returns true when the key was recognised and its value consumed. On false the caller must
     * discard the value. Keys are snake_case except RelatedDeckSkill and must stay in step with
     * encodeValue.
     */
    public static boolean parseValue(JsonPullParser pp, /* @Nullable */
    OnJsonObjectAddListener l, String key, CharacterMaster obj) throws IOException, JsonFormatException {
        boolean parsed = true;
        if ("character_master_id".equals(key)) {
            pp.getEventType();
            // The long is narrowed to int by keeping its low 32 bits, so 4294967297 becomes 1.
            obj.setCharacterMasterId((int) pp.getValueLong());
        } else if ("character_name".equals(key)) {
            pp.getEventType();
            obj.setCharacterName(pp.getValueString());
        } else if ("RelatedDeckSkill".equals(key)) {
            // No getEventType call comes before this one: the list reader is given the parser
            // still positioned on the value and reads its opening event itself. The same listener
            // is passed on, so nested objects are reported too.
            obj.setRelatedDeckSkill(DeckSkillMasterGen.getList(pp, l));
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
     * @see {@link CharacterMasterGen#encodeListNullToBlank(Writer, List)}
     */
    public static void encodeList(OutputStream out, List<? extends CharacterMaster> list) throws IOException {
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
     * @see {@link CharacterMasterGen#encodeListNullToBlank(Writer, List)}
     */
    public static void encodeList(Writer w, List<? extends CharacterMaster> list) throws IOException {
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
     * @see {@link CharacterMasterGen#encodeListNullToNull(Writer, List)}
     */
    public static void encodeListNullToBlank(Writer w, List<? extends CharacterMaster> list) throws IOException {
        // A null list is written as [], which reads back as an empty list.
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
     * @see {@link CharacterMasterGen#encodeListNullToNull(Writer, List)}
     */
    public static void encodeListNullToNull(Writer w, List<? extends CharacterMaster> list) throws IOException {
        // A null list is written as null, which getList reads back as null.
        if (list == null) {
            w.write("null");
            w.flush();
        } else {
            JsonUtil.startArray(w);
            // A separator goes only between elements, so three elements give two commas.
            for (int i = 0, size = list.size(); i < size; i++) {
                CharacterMaster tmp = list.get(i);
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
     * @see {@link CharacterMasterGen#encodeNullToBlank(Writer, CharacterMaster)}
     */
    public static void encode(OutputStream out, CharacterMaster obj) throws IOException {
        // The writer is flushed but never closed, so out stays open.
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
     * @see {@link CharacterMasterGen#encodeNullToBlank(Writer, CharacterMaster)}
     */
    public static void encode(Writer w, CharacterMaster obj) throws IOException {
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
     * @see {@link CharacterMasterGen#encodeNullToNull(Writer, CharacterMaster)}
     */
    public static void encodeNullToBlank(Writer w, CharacterMaster obj) throws IOException {
        // A null object is written as {}, which get reads back as a new CharacterMaster with no
        // field set, not as null.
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
    public static void encodeNullToNull(Writer w, CharacterMaster obj) throws IOException {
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
     * Writes the fields without braces; the caller supplies them. Always returns true.
     */
    public static boolean encodeValue(Writer w, CharacterMaster obj) throws IOException {
        JsonUtil.putKey(w, "character_master_id");
        JsonUtil.put(w, obj.getCharacterMasterId());
        JsonUtil.addSeparator(w);
        JsonUtil.putKey(w, "character_name");
        JsonUtil.put(w, obj.getCharacterName());
        JsonUtil.addSeparator(w);
        JsonUtil.putKey(w, "RelatedDeckSkill");
        // Written with NullToNull, so a null RelatedDeckSkill is emitted as null rather than [].
        DeckSkillMasterGen.encodeListNullToNull(w, obj.getRelatedDeckSkill());

        return true;
    }
}
