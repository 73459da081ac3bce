/*
 * Reads and writes the top-level AchievementTitles JSON object, whose AchievementTitle key holds
 * an array of achievement entries. Parsing goes from get through parseValue into
 * AchievementStatusGen.getList, which reads each entry and its nested title record through
 * AchievementTitleMasterGen. Because one parser and one listener are passed down the whole chain,
 * the listener is told about the innermost objects first: each title record, then its entry, and
 * last this object once its hash closes. Encoding follows the same chain downwards, writing the
 * entry list inside this object's braces.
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

public class AchievementTitlesGen {
    public static List<AchievementTitles> getList(String json) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(json), null);
    }

    public static List<AchievementTitles> getList(String json, OnJsonObjectAddListener listener) throws IOException,
            JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(json);
        return getList(parser, listener);
    }

    public static List<AchievementTitles> getList(InputStream is) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(is), null);
    }

    public static List<AchievementTitles> getList(InputStream is, OnJsonObjectAddListener listener) throws IOException,
            JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(is);
        return getList(parser, listener);
    }

    public static List<AchievementTitles> getList(JsonPullParser parser) throws IOException, JsonFormatException {
        return getList(parser, null);
    }

    public static List<AchievementTitles> getList(JsonPullParser parser, OnJsonObjectAddListener listener)
            throws IOException, JsonFormatException {
        // Built before the first event is checked, so [] yields an empty list and a JSON null
        // yields null.
        List<AchievementTitles> retVal = new ArrayList<AchievementTitles>();

        JsonPullParser.State eventType = parser.getEventType();

        // A null is passed to the listener first, the same way the nested readers report null
        // values.
        if (eventType == JsonPullParser.State.VALUE_NULL) {
            if (listener != null) {
                listener.onAdd(null);
            }
            return null;
        }

        if (eventType != JsonPullParser.State.START_ARRAY) {
            if (eventType == JsonPullParser.State.START_HASH) {
                throw new JsonFormatException("not started '['!, Do you want the json hash?");
            }
            throw new JsonFormatException("not started '['!");
        }

        // lookAhead peeks at the next event without taking it, leaving the element's opening event
        // for get.
        while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
            AchievementTitles tmp = get(parser, listener);
            retVal.add(tmp);
        }
        // pop END_ARRAY
        parser.getEventType();

        return retVal;
    }

    public static AchievementTitles get(String json) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(json), null);
    }

    public static AchievementTitles get(String json, OnJsonObjectAddListener listener) throws IOException,
            JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(json);
        return get(parser, listener);
    }

    public static AchievementTitles get(InputStream is) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(is), null);
    }

    public static AchievementTitles get(InputStream is, OnJsonObjectAddListener listener) throws IOException,
            JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(is);
        return get(parser, listener);
    }

    public static AchievementTitles get(JsonPullParser parser) throws IOException, JsonFormatException {
        return get(parser, null);
    }

    public static AchievementTitles get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException,
            IllegalStateException, JsonFormatException {
        AchievementTitles retVal = new AchievementTitles();

        // Created even for a JSON null and swapped for null in that branch.
        JsonPullParser.State eventType = parser.getEventType();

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
            // The loop consumes one KEY and its full value per pass; if it were left on a value,
            // the next read would not be a key and the method would throw.
            while ((eventType = parser.getEventType()) != JsonPullParser.State.END_HASH) {
                if (eventType != JsonPullParser.State.KEY) {
                    throw new JsonFormatException("expect KEY. we got unexpected value. " + eventType);
                }

                String key = parser.getValueString();

                // Any key other than AchievementTitle has its value skipped, so it leaves no trace
                // in the result.
                if (!parseValue(parser, listener, key, retVal)) {
                    parser.discardValue();
                }
            }

            // Runs after all nested entries have been read, so the listener has already heard
            // about every entry and title record inside this object.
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
            AchievementTitles retVal) throws IOException, JsonFormatException {
        // getList reads the array's opening event itself, so no event is pre-read; a hash in this
        // place throws JsonFormatException rather than being skipped.
        if ("AchievementTitle".equals(key)) {
            retVal.setAchievements(AchievementStatusGen.getList(parser, listener));
        } else {
            return false;
        }

        return true;
    }

    public static void encodeList(OutputStream out, List<? extends AchievementTitles> list) throws IOException {
        Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
        encodeListNullToBlank(writer, list);
    }

    public static void encodeList(Writer writer, List<? extends AchievementTitles> list) throws IOException {
        encodeListNullToBlank(writer, list);
    }

    /**
     * A null list is written as [] here, in contrast to encodeListNullToNull, which writes null.
     */
    public static void encodeListNullToBlank(Writer writer, List<? extends AchievementTitles> list) throws IOException {
        if (list == null) {
            writer.write("[]");
            writer.flush();
        } else {
            encodeListNullToNull(writer, list);
        }
    }

    public static void encodeListNullToNull(Writer writer, List<? extends AchievementTitles> list) throws IOException {
        if (list == null) {
            writer.write("null");
            writer.flush();
        } else {
            JsonUtil.startArray(writer);

            int size = list.size();

            // Separators are placed only between elements; with two objects there is exactly one,
            // after index 0.
            for (int i = 0; i < size; i++) {
                AchievementTitlesGen.encodeNullToNull(writer, list.get(i));

                if ((i + 1) < size) {
                    JsonUtil.addSeparator(writer);
                }
            }

            JsonUtil.endArray(writer);
            writer.flush();
        }
    }

    public static void encode(OutputStream out, AchievementTitles arg) throws IOException {
        // The writer is flushed but not closed by the encode path, so the caller remains
        // responsible for the stream.
        Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
        encodeNullToBlank(writer, arg);
    }

    public static void encode(Writer writer, AchievementTitles arg) throws IOException {
        encodeNullToBlank(writer, arg);
    }

    /**
     * A null object at top level becomes {}, which reads back as an object whose list is null.
     */
    public static void encodeNullToBlank(Writer writer, AchievementTitles arg) throws IOException {
        if (arg == null) {
            writer.write("{}");
            writer.flush();
        } else {
            encodeNullToNull(writer, arg);
        }
    }

    /**
     * List elements pass through here, so a null element is written as null and reads back as
     * null.
     */
    public static void encodeNullToNull(Writer writer, AchievementTitles arg) throws IOException {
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
     * The list is written with encodeListNullToNull, so a null list becomes
     * "AchievementTitle":null, which getList turns back into a null list when read. The result is
     * always true.
     */
    public static boolean encodeValue(Writer writer, AchievementTitles arg) throws IOException {
        JsonUtil.putKey(writer, "AchievementTitle");
        AchievementStatusGen.encodeListNullToNull(writer, arg.getAchievements());

        return true;
    }
}
