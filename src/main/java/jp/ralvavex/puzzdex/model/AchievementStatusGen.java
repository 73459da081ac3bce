/*
 * Converts AchievementStatus objects to and from JSON with the streaming JsonPullParser. The
 * String and InputStream overloads only build a parser and hand it to the parser-taking versions.
 * getList walks an array and calls get once per element. get reads one hash key by key through
 * parseValue, which passes the nested title hash to AchievementTitleMasterGen. Encoding runs the
 * other way: encodeList and encode decide how null is written, then encodeNullToNull wraps
 * encodeValue in braces. An optional listener hears about each finished object, nested title
 * records included, in the order their hashes close.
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

public class AchievementStatusGen {
    /**
     * Passing no listener means no callbacks are made during parsing.
     */
    public static List<AchievementStatus> getList(String json) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(json), null);
    }

    public static List<AchievementStatus> getList(String json, OnJsonObjectAddListener listener) throws IOException,
            JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(json);
        return getList(parser, listener);
    }

    public static List<AchievementStatus> getList(InputStream is) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(is), null);
    }

    public static List<AchievementStatus> getList(InputStream is, OnJsonObjectAddListener listener) throws IOException,
            JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(is);
        return getList(parser, listener);
    }

    public static List<AchievementStatus> getList(JsonPullParser parser) throws IOException, JsonFormatException {
        return getList(parser, null);
    }

    public static List<AchievementStatus> getList(JsonPullParser parser, OnJsonObjectAddListener listener)
            throws IOException, JsonFormatException {
        // Created before the null check, so an empty array yields an empty list while a JSON null
        // yields null rather than an empty list.
        List<AchievementStatus> retVal = new ArrayList<AchievementStatus>();

        JsonPullParser.State eventType = parser.getEventType();

        // A JSON null is reported to the listener as null before returning, so a listener sees
        // null entries as well as objects.
        if (eventType == JsonPullParser.State.VALUE_NULL) {
            if (listener != null) {
                listener.onAdd(null);
            }
            return null;
        }

        // Any other first event is rejected; a hash gets a hint that get may be the method wanted.
        if (eventType != JsonPullParser.State.START_ARRAY) {
            if (eventType == JsonPullParser.State.START_HASH) {
                throw new JsonFormatException("not started '['!, Do you want the json hash?");
            }
            throw new JsonFormatException("not started '['!");
        }

        // lookAhead peeks without consuming, so the element's START_HASH or VALUE_NULL is still
        // there for get to read; for [{...}, null] the list ends up with two entries, the second
        // null.
        while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
            AchievementStatus tmp = get(parser, listener);
            retVal.add(tmp);
        }
        // pop END_ARRAY
        parser.getEventType();

        return retVal;
    }

    public static AchievementStatus get(String json) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(json), null);
    }

    public static AchievementStatus get(String json, OnJsonObjectAddListener listener) throws IOException,
            JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(json);
        return get(parser, listener);
    }

    public static AchievementStatus get(InputStream is) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(is), null);
    }

    public static AchievementStatus get(InputStream is, OnJsonObjectAddListener listener) throws IOException,
            JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(is);
        return get(parser, listener);
    }

    public static AchievementStatus get(JsonPullParser parser) throws IOException, JsonFormatException {
        return get(parser, null);
    }

    public static AchievementStatus get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException,
            IllegalStateException, JsonFormatException {
        // Allocated up front even when the input is a JSON null; that branch replaces it with
        // null.
        AchievementStatus retVal = new AchievementStatus();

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
            // Each pass consumes one KEY and then exactly one value, through parseValue or
            // discardValue, so the next read lands on the following key or on END_HASH; a value
            // where a key belongs throws.
            while ((eventType = parser.getEventType()) != JsonPullParser.State.END_HASH) {
                if (eventType != JsonPullParser.State.KEY) {
                    throw new JsonFormatException("expect KEY. we got unexpected value. " + eventType);
                }

                String key = parser.getValueString();

                // Unknown keys have their value skipped, so extra fields in the input neither
                // break parsing nor get kept.
                if (!parseValue(parser, listener, key, retVal)) {
                    parser.discardValue();
                }
            }

            // Fires only after the closing brace, so a nested title record reported during
            // parseValue reaches the listener before this object.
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
            AchievementStatus retVal) throws IOException, JsonFormatException {
        // No event is pre-read here because AchievementTitleMasterGen.get reads the START_HASH or
        // null itself; a JSON null stores a null title record.
        if ("AchievementTitleMaster".equals(key)) {
            AchievementTitleMaster tmp = AchievementTitleMasterGen.get(parser, listener);
            retVal.setAchievementTitleMaster(tmp);
        } else if ("Enable".equals(key)) {
            // Moves the parser from the key onto the value so getValueBoolean reads the boolean
            // and not the key.
            parser.getEventType();
            retVal.setEnable(parser.getValueBoolean());
        } else {
            return false;
        }

        return true;
    }

    public static void encodeList(OutputStream out, List<? extends AchievementStatus> list) throws IOException {
        // The writer is flushed by the encode path but never closed, so the caller keeps ownership
        // of the stream.
        Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
        encodeListNullToBlank(writer, list);
    }

    public static void encodeList(Writer writer, List<? extends AchievementStatus> list) throws IOException {
        encodeListNullToBlank(writer, list);
    }

    /**
     * A null list becomes an empty array here, whereas encodeListNullToNull writes null for it.
     */
    public static void encodeListNullToBlank(Writer writer, List<? extends AchievementStatus> list) throws IOException {
        if (list == null) {
            writer.write("[]");
            writer.flush();
        } else {
            encodeListNullToNull(writer, list);
        }
    }

    public static void encodeListNullToNull(Writer writer, List<? extends AchievementStatus> list) throws IOException {
        if (list == null) {
            writer.write("null");
            writer.flush();
        } else {
            JsonUtil.startArray(writer);

            int size = list.size();

            // Separators go only between elements: with three items they follow indices 0 and 1.
            // Null elements are written as null.
            for (int i = 0; i < size; i++) {
                AchievementStatusGen.encodeNullToNull(writer, list.get(i));

                if ((i + 1) < size) {
                    JsonUtil.addSeparator(writer);
                }
            }

            JsonUtil.endArray(writer);
            writer.flush();
        }
    }

    public static void encode(OutputStream out, AchievementStatus arg) throws IOException {
        Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
        encodeNullToBlank(writer, arg);
    }

    public static void encode(Writer writer, AchievementStatus arg) throws IOException {
        encodeNullToBlank(writer, arg);
    }

    /**
     * A null object becomes {} at top level; inside lists encodeNullToNull is used instead, so
     * null entries stay null.
     */
    public static void encodeNullToBlank(Writer writer, AchievementStatus arg) throws IOException {
        if (arg == null) {
            writer.write("{}");
            writer.flush();
        } else {
            encodeNullToNull(writer, arg);
        }
    }

    public static void encodeNullToNull(Writer writer, AchievementStatus arg) throws IOException {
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
     * Writes only the two key-value pairs without braces, so callers must wrap it; the keys match
     * parseValue, so the output reads back. An absent title record is written as null. The result
     * is always true.
     */
    public static boolean encodeValue(Writer writer, AchievementStatus arg) throws IOException {
        JsonUtil.putKey(writer, "AchievementTitleMaster");
        AchievementTitleMasterGen.encodeNullToNull(writer, arg.getAchievementTitleMaster());

        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "Enable");
        JsonUtil.put(writer, arg.isEnable());
        return true;
    }
}
