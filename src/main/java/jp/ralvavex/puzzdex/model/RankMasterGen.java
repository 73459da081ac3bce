/*
 * Converts RankMaster objects to and from JSON through a pull parser. Every String and InputStream
 * overload of getList and get opens a JsonPullParser and passes it to the parser-based version.
 * getList calls get once per array element, and get hands each key to parseValue. Writing runs the
 * other way: encodeList and encode decide what a null becomes, then encodeNullToNull wraps
 * encodeValue's key/value pairs in braces. parseValue and encodeValue use the same key spellings,
 * so encoded output reads back field for field.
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

public class RankMasterGen {
    public static List<RankMaster> getList(String jsonString) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(jsonString), null);
    }

    public static List<RankMaster> getList(String jsonString, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(jsonString);
        return getList(parser, listener);
    }

    public static List<RankMaster> getList(InputStream is) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(is), null);
    }

    public static List<RankMaster> getList(InputStream is, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(is);
        return getList(parser, listener);
    }

    public static List<RankMaster> getList(JsonPullParser parser) throws IOException, JsonFormatException {
        return getList(parser, null);
    }

    /**
     * Reads a JSON array of RankMaster objects starting at the parser's next event. A top-level
     * null gives null rather than an empty list, while [] gives an empty list.
     */
    public static List<RankMaster> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        List<RankMaster> list = new ArrayList<RankMaster>();
        // getEventType advances the parser, so this read consumes the opening token; anything but
        // null or '[' throws.
        JsonPullParser.State parserState = parser.getEventType();

        // The listener hears about the null value, just as get reports a null element.
        if (parserState == JsonPullParser.State.VALUE_NULL) {
            if (listener != null) {
                listener.onAdd(null);
            }
            list = null;
        } else if (parserState == JsonPullParser.State.START_ARRAY) {
            // lookAhead peeks without consuming, leaving the closing bracket for the read below.
            // Each element must be an object or null, or get throws; for [{"rank":1},null] get
            // runs twice and adds a RankMaster, then null.
            while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
                RankMaster tmp = RankMasterGen.get(parser, listener);
                list.add(tmp);
            }
            // Consumes END_ARRAY so a caller still holding this parser resumes after the array.
            parserState = parser.getEventType();
        } else if (parserState == JsonPullParser.State.START_HASH) {
            throw new JsonFormatException("not started '['!, Do you want the json hash?");
        } else {
            throw new JsonFormatException("not started '['!");
        }

        return list;
    }

    public static RankMaster get(String jsonString) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(jsonString), null);
    }

    public static RankMaster get(String jsonString, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(jsonString);
        return get(parser, listener);
    }

    public static RankMaster get(InputStream is) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(is), null);
    }

    public static RankMaster get(InputStream is, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(is);
        return get(parser, listener);
    }

    public static RankMaster get(JsonPullParser parser) throws IOException, JsonFormatException {
        return get(parser, null);
    }

    /**
     * Reads one object or JSON null, fills a fresh RankMaster, and reports it to the listener, if
     * any, only after its closing brace has been reached.
     */
    public static RankMaster get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {
        RankMaster obj = new RankMaster();
        JsonPullParser.State parserState = parser.getEventType();

        if (parserState == JsonPullParser.State.VALUE_NULL) {
            if (listener != null) {
                listener.onAdd(null);
            }
            obj = null;
        } else if (parserState == JsonPullParser.State.START_HASH) {
            String key;
            // Each pass consumes one KEY and exactly one value, so the next read lands on another
            // key or on END_HASH.
            while((parserState = parser.getEventType()) != JsonPullParser.State.END_HASH) {
                if (parserState != JsonPullParser.State.KEY) {
                    throw new JsonFormatException("expect KEY. we got unexpected value. " + parserState);
                }
                key = parser.getValueString();
                // discardValue consumes the value of an unrecognized key so the loop stays aligned
                // on the next key.
                if(!parseValue(parser, listener, key, obj)) {
                    parser.discardValue();
                }
            }

            // Only objects reach this call, so a list's listener hears each element here, never
            // the list itself.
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
     * Reads the value for one known key into obj and returns true; for any other key it reads
     * nothing and returns false, leaving get to discard the value. Matching is exact, so
     * "nextaddexp" is skipped while "NextAddExp" is read. A repeated key overwrites the earlier
     * value, and a missing key leaves the field as new RankMaster() set it.
     */
    public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, RankMaster obj) throws IOException, JsonFormatException {
        JsonPullParser.State parserState;
        if ("rank".equals(key)) {
            parserState = parser.getEventType();
            // Narrowing to int keeps the low 32 bits: 4294967297 (2^32 + 1) becomes 1, and
            // 2147483648 becomes -2147483648.
            obj.setRank((int)parser.getValueLong());

        } else if ("exp".equals(key)) {
            parserState = parser.getEventType();
            // exp stays a long with no narrowing, as do add_exp and NextAddExp.
            obj.setExp(parser.getValueLong());

        } else if ("st".equals(key)) {
            parserState = parser.getEventType();
            obj.setSt((int)parser.getValueLong());

        } else if ("cost".equals(key)) {
            parserState = parser.getEventType();
            obj.setCost((int)parser.getValueLong());

        } else if ("friends".equals(key)) {
            parserState = parser.getEventType();
            obj.setFriends((int)parser.getValueLong());

        } else if ("add_exp".equals(key)) {
            parserState = parser.getEventType();
            obj.setAddExp(parser.getValueLong());

        } else if ("NextAddExp".equals(key)) {
            parserState = parser.getEventType();
            obj.setNextAddExp(parser.getValueLong());

        } else {
            return false;
        }
        return true;
    }

    /**
     * The writer uses the parser's default charset; it is flushed but not closed here, so the
     * stream stays open for the caller.
     */
    public static void encodeList(OutputStream os, List<? extends RankMaster> list) throws IOException {
        OutputStreamWriter osw = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
        RankMasterGen.encodeListNullToBlank(osw, list);
    }

    public static void encodeList(Writer writer, List<? extends RankMaster> list) throws IOException {
        RankMasterGen.encodeListNullToBlank(writer, list);
    }

    /**
     * A null list is written as [] instead of null.
     */
    public static void encodeListNullToBlank(Writer writer, List<? extends RankMaster> list) throws IOException {
        if (list == null) {
            //List is null
            writer.write("[]");
            writer.flush();

        } else {
            RankMasterGen.encodeListNullToNull(writer, list);
        }
    }

    public static void encodeListNullToNull(Writer writer, List<? extends RankMaster> list) throws IOException {
        if (list == null) {
            //List is null
            writer.write("null");
            writer.flush();

        } else {
            JsonUtil.startArray(writer);
            final int listSize = list.size();
            // A separator goes only between elements: with three elements it follows indices 0 and
            // 1, not 2. Null elements come out as null.
            for (int i = 0; i < listSize; i++) {
                RankMasterGen.encodeNullToNull(writer, list.get(i));
                if (i + 1 < listSize) {
                    JsonUtil.addSeparator(writer);
                }
            }
            JsonUtil.endArray(writer);
            writer.flush();
        }

    }

    public static void encode(OutputStream os, RankMaster obj) throws IOException {
        OutputStreamWriter osw = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
        RankMasterGen.encodeNullToBlank(osw, obj);
    }

    public static void encode(Writer writer, RankMaster obj) throws IOException {
        RankMasterGen.encodeNullToBlank(writer, obj);
    }

    public static void encodeNullToBlank(Writer writer, RankMaster obj) throws IOException {
        if (obj == null) {
            //RankMaster is null
            writer.write("{}");
            writer.flush();

        } else {
            RankMasterGen.encodeNullToNull(writer, obj);
        }
    }

    public static void encodeNullToNull(Writer writer, RankMaster obj) throws IOException {
        // This branch does not flush; inside a list, the flush after the closing bracket covers
        // it.
        if (obj == null) {
            //RankMaster is null
            writer.write("null");

        } else {
            JsonUtil.startHash(writer);
            RankMasterGen.encodeValue(writer, obj);
            JsonUtil.endHash(writer);
            writer.flush();
        }
    }

    /**
     * Writes seven pairs in fixed order without braces, so callers must add them. Leaving the
     * separator off the last pair keeps the object valid. The method always returns true.
     */
    public static boolean encodeValue(Writer writer, RankMaster obj) throws IOException {
        JsonUtil.putKey(writer, "rank");
        JsonUtil.put(writer, obj.getRank());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "exp");
        JsonUtil.put(writer, obj.getExp());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "st");
        JsonUtil.put(writer, obj.getSt());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "cost");
        JsonUtil.put(writer, obj.getCost());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "friends");
        JsonUtil.put(writer, obj.getFriends());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "add_exp");
        JsonUtil.put(writer, obj.getAddExp());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "NextAddExp");
        JsonUtil.put(writer, obj.getNextAddExp());

        return true;
    }
}
