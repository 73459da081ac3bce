/*
 * Reads and writes AchievementTitleMaster records as JSON hashes with JsonPullParser, and is the
 * innermost reader when AchievementStatusGen parses a title field. The String and InputStream
 * overloads only create a parser. getList loops over array elements with get, and get loops over
 * keys and routes each to parseValue. The encode methods mirror this, writing a hash whose body
 * comes from encodeValue. The five recognised keys are cond_category, achievement_title, message,
 * cond_description and cond_param, and both directions use the same names, so encoded output
 * parses back into equal fields.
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

public class AchievementTitleMasterGen {
    public static List<AchievementTitleMaster> getList(String json) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(json), null);
    }

    public static List<AchievementTitleMaster> getList(String json, OnJsonObjectAddListener listener)
            throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(json);
        return getList(parser, listener);
    }

    public static List<AchievementTitleMaster> getList(InputStream is) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(is), null);
    }

    public static List<AchievementTitleMaster> getList(InputStream is, OnJsonObjectAddListener listener)
            throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(is);
        return getList(parser, listener);
    }

    public static List<AchievementTitleMaster> getList(JsonPullParser parser) throws IOException, JsonFormatException {
        return getList(parser, null);
    }

    public static List<AchievementTitleMaster> getList(JsonPullParser parser, OnJsonObjectAddListener listener)
            throws IOException, JsonFormatException {
        // Allocated before checking the first event, so [] gives an empty list while a JSON null
        // gives null.
        List<AchievementTitleMaster> retVal = new ArrayList<AchievementTitleMaster>();

        JsonPullParser.State eventType = parser.getEventType();

        // The listener is told about the null before null is returned, matching how get reports a
        // null object.
        if (eventType == JsonPullParser.State.VALUE_NULL) {
            if (listener != null) {
                listener.onAdd(null);
            }
            return null;
        }

        // Only an opening bracket is accepted; a hash gets a hint that get may be the method
        // wanted.
        if (eventType != JsonPullParser.State.START_ARRAY) {
            if (eventType == JsonPullParser.State.START_HASH) {
                throw new JsonFormatException("not started '['!, Do you want the json hash?");
            }
            throw new JsonFormatException("not started '['!");
        }

        // lookAhead leaves the next event unconsumed so get can read the element's own START_HASH
        // or VALUE_NULL; each iteration consumes one whole element.
        while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
            AchievementTitleMaster tmp = get(parser, listener);
            retVal.add(tmp);
        }
        // pop END_ARRAY
        parser.getEventType();

        return retVal;
    }

    public static AchievementTitleMaster get(String json) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(json), null);
    }

    public static AchievementTitleMaster get(String json, OnJsonObjectAddListener listener) throws IOException,
            JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(json);
        return get(parser, listener);
    }

    public static AchievementTitleMaster get(InputStream is) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(is), null);
    }

    public static AchievementTitleMaster get(InputStream is, OnJsonObjectAddListener listener) throws IOException,
            JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(is);
        return get(parser, listener);
    }

    public static AchievementTitleMaster get(JsonPullParser parser) throws IOException, JsonFormatException {
        return get(parser, null);
    }

    public static AchievementTitleMaster get(JsonPullParser parser, OnJsonObjectAddListener listener)
            throws IOException, IllegalStateException, JsonFormatException {
        // Created even for a JSON null and replaced by null in that branch.
        AchievementTitleMaster retVal = new AchievementTitleMaster();

        JsonPullParser.State eventType = parser.getEventType();

        // A null value here also covers a title field set to null inside an AchievementStatus
        // hash; the listener is told null and no record is built.
        if (eventType == JsonPullParser.State.VALUE_NULL) {
            if (listener != null) {
                listener.onAdd(null);
            }
            retVal = null;
        } else if (eventType != JsonPullParser.State.START_HASH) {
            if (eventType == JsonPullParser.State.START_ARRAY) {
                throw new JsonFormatException("not started '{'! Do you want the json array?");
            }
            throw new JsonFormatException("not started '{'!");
        } else {
            // Every pass must consume a KEY and then its whole value, otherwise the next
            // getEventType would not land on a key or END_HASH and the loop would throw.
            while ((eventType = parser.getEventType()) != JsonPullParser.State.END_HASH) {
                if (eventType != JsonPullParser.State.KEY) {
                    throw new JsonFormatException("expect KEY. we got unexpected value. " + eventType);
                }

                String key = parser.getValueString();

                // Keys outside the five known names are skipped with their value, so new server
                // fields are ignored rather than failing.
                if (!parseValue(parser, listener, key, retVal)) {
                    parser.discardValue();
                }
            }

            // Called after the closing brace, so the listener receives a fully filled record.
            if (listener != null) {
                listener.onAdd(retVal);
            }
        }

        return retVal;
    }

    /**
     * Reads the value for the given key into retVal; returns false if the key is not known.
     */
    public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key,
            AchievementTitleMaster retVal) throws IOException, JsonFormatException {
        // Each scalar branch first calls getEventType to step from the key onto its value; without
        // it the getter would read the key event.
        if ("cond_category".equals(key)) {
            parser.getEventType();
            // Numbers are read as long and narrowed to int, so values beyond the int range wrap:
            // 4294967297 is stored as 1.
            retVal.setCategoryId((int) parser.getValueLong());
        } else if ("achievement_title".equals(key)) {
            parser.getEventType();
            // Keys are matched by exact case-sensitive string comparison, so a key such as Message
            // would fall through to the skip branch.
            retVal.setAchievementTitle(parser.getValueString());
        } else if ("message".equals(key)) {
            parser.getEventType();
            retVal.setMessage(parser.getValueString());
        } else if ("cond_description".equals(key)) {
            parser.getEventType();
            retVal.setDescription(parser.getValueString());
        } else if ("cond_param".equals(key)) {
            parser.getEventType();
            // Narrowed from long the same way as cond_category, so the same wrap-around applies.
            retVal.setParam((int) parser.getValueLong());
        } else {
            return false;
        }

        return true;
    }

    public static void encodeList(OutputStream out, List<? extends AchievementTitleMaster> list) throws IOException {
        // The writer is flushed on every path but not closed, so the caller still owns the stream.
        Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
        encodeListNullToBlank(writer, list);
    }

    public static void encodeList(Writer writer, List<? extends AchievementTitleMaster> list) throws IOException {
        encodeListNullToBlank(writer, list);
    }

    /**
     * A null list is written as [] here, while encodeListNullToNull writes null for it.
     */
    public static void encodeListNullToBlank(Writer writer, List<? extends AchievementTitleMaster> list)
            throws IOException {
        if (list == null) {
            writer.write("[]");
            writer.flush();
        } else {
            encodeListNullToNull(writer, list);
        }
    }

    public static void encodeListNullToNull(Writer writer, List<? extends AchievementTitleMaster> list)
            throws IOException {
        if (list == null) {
            writer.write("null");
            writer.flush();
        } else {
            JsonUtil.startArray(writer);

            int size = list.size();

            // Separators are added only after elements that have a successor, so one item produces
            // no separator and n items produce n-1.
            for (int i = 0; i < size; i++) {
                AchievementTitleMasterGen.encodeNullToNull(writer, list.get(i));

                if ((i + 1) < size) {
                    JsonUtil.addSeparator(writer);
                }
            }

            JsonUtil.endArray(writer);
            writer.flush();
        }
    }

    public static void encode(OutputStream out, AchievementTitleMaster arg) throws IOException {
        Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
        encodeNullToBlank(writer, arg);
    }

    public static void encode(Writer writer, AchievementTitleMaster arg) throws IOException {
        encodeNullToBlank(writer, arg);
    }

    /**
     * At top level a null record becomes {}; list elements go through encodeNullToNull, where null
     * stays null.
     */
    public static void encodeNullToBlank(Writer writer, AchievementTitleMaster arg) throws IOException {
        if (arg == null) {
            writer.write("{}");
            writer.flush();
        } else {
            encodeNullToNull(writer, arg);
        }
    }

    /**
     * Also called by AchievementStatusGen for its nested field, which writes into the same writer
     * without opening a new hash.
     */
    public static void encodeNullToNull(Writer writer, AchievementTitleMaster arg) throws IOException {
        if (arg == null) {
            writer.write("null");
        } else {
            JsonUtil.startHash(writer);

            encodeValue(writer, arg);

            JsonUtil.endHash(writer);
            writer.flush();
        }
    }

    /**
     * Writes the five fields in a fixed order without braces, so it must sit between startHash and
     * endHash; each separator precedes the key that follows it. The result is always true.
     */
    public static boolean encodeValue(Writer writer, AchievementTitleMaster arg) throws IOException {
        JsonUtil.putKey(writer, "cond_category");
        JsonUtil.put(writer, arg.getCategoryId());

        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "achievement_title");
        JsonUtil.put(writer, arg.getAchievementTitle());

        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "message");
        JsonUtil.put(writer, arg.getMessage());

        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "cond_description");
        JsonUtil.put(writer, arg.getDescription());

        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "cond_param");
        JsonUtil.put(writer, arg.getParam());
        return true;
    }
}
