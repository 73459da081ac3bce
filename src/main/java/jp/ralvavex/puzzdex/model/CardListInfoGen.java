/*
 * Reads and writes CardListInfo as JSON, following the same pattern as CardInfoGen. The get and
 * getList overloads build a JsonPullParser and then call get(parser, listener), whose key loop
 * hands each key to parseValue. parseValue fills the four list-level fields, sends the Info array
 * to CardInfoGen.getList and sends other keys to ApiResponseGen.parseValue; get discards anything
 * left unclaimed. On output, encodeValue writes the ApiResponse keys first, then Count, Info,
 * ProtectedCardIds and GatheredCount. One parser is shared throughout, so each step must consume
 * exactly the value it claims.
 */
package jp.ralvavex.puzzdex.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import jp.brilavia.core.ApiResponseGen;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.util.JsonParseUtil;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class CardListInfoGen {

    public static List<CardListInfo> getList(String json) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(json);
        return getList(parser, null);
    }

    public static List<CardListInfo> getList(String json, OnJsonObjectAddListener listener)
            throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(json);
        return getList(parser, listener);
    }

    public static List<CardListInfo> getList(InputStream stream) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(stream);
        return getList(parser, null);
    }

    public static List<CardListInfo> getList(InputStream stream, OnJsonObjectAddListener listener)
            throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(stream);
        return getList(parser, listener);
    }

    public static List<CardListInfo> getList(JsonPullParser parser) throws IOException, JsonFormatException {
        return getList(parser, null);
    }

    /**
     * A JSON null returns null after onAdd(null), "[]" returns an empty list, and '{' or any other
     * token throws JsonFormatException.
     */
    public static List<CardListInfo> getList(JsonPullParser parser, OnJsonObjectAddListener listener)
            throws IOException, JsonFormatException {
        List<CardListInfo> list = new ArrayList<CardListInfo>();
        CardListInfo tmp;
        net.vvakame.util.jsonpullparser.JsonPullParser.State stat = parser.getEventType();
        if (stat == JsonPullParser.State.VALUE_NULL) {
            if (listener != null) listener.onAdd(null);
            return null;
        } else if (stat == JsonPullParser.State.START_ARRAY) {
            // lookAhead peeks without consuming, so get still sees each element's '{' or null.
            while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
                tmp = CardListInfoGen.get(parser, listener);
                list.add(tmp);
            }
            // Consumes the closing ']' so the parser sits just past the array.
            parser.getEventType();
        } else if (stat == JsonPullParser.State.START_HASH) {
            throw new JsonFormatException("not started '['!, Do you want the json hash?");
        } else {
            throw new JsonFormatException("not started '['!");
        }
        return list;
    }

    public static CardListInfo get(String json) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(json);
        return get(parser, null);
    }

    public static CardListInfo get(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(json);
        return get(parser, listener);
    }

    public static CardListInfo get(InputStream stream) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(stream);
        return get(parser, null);
    }

    public static CardListInfo get(InputStream stream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(stream);
        return get(parser, listener);
    }

    public static CardListInfo get(JsonPullParser parser) throws IOException, JsonFormatException {
        return get(parser, null);
    }

    /**
     * Only '{' starts parsing; null returns null. Keys absent from the object leave the fields at
     * their Java defaults, for example Count 0 and Info null, because CardListInfo sets no initial
     * values.
     */
    public static CardListInfo get(JsonPullParser parser, OnJsonObjectAddListener listener)
            throws IOException, IllegalStateException, JsonFormatException {
        CardListInfo obj;
        JsonPullParser.State state;
        String key;
        obj = new CardListInfo();
        state = parser.getEventType();
        if (state == JsonPullParser.State.VALUE_NULL) {
            if (listener != null) listener.onAdd(null);
            return null;
        } else if (state == JsonPullParser.State.START_HASH) {
            while (true) {
                state = parser.getEventType();
                if (state == JsonPullParser.State.END_HASH) {
                    break;
                }
                if (state != JsonPullParser.State.KEY) {
                    throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
                }
                key = parser.getValueString();
				// Keys that nothing claims are skipped with discardValue, so unknown fields do not
				// stop parsing.
				if (!parseValue(parser, listener, key, obj)) {
					parser.discardValue();
				}
            }
            // Called after every key has been applied. The Info entries were parsed with the same
            // listener, so each CardInfo is reported before the CardListInfo that holds it.
            if (listener != null) listener.onAdd(obj);
            return obj;
        } else if (state == JsonPullParser.State.START_ARRAY) {
            throw new JsonFormatException("not started '{'! Do you want the json array?");
        }
        throw new JsonFormatException("not started '{'!");
    }

	/**
	 * Keys are matched case-sensitively and are capitalised, unlike the field names: "Count"
	 * matches, "count" does not and would be discarded.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener,
			String key, CardListInfo obj) throws IOException, JsonFormatException {
		JsonPullParser.State state;
		if ("Count".equals(key)) {
			// Moves onto the value token before reading it.
			state = parser.getEventType();
			// Narrowed from long, so values outside int range wrap.
			obj.setCount((int) parser.getValueLong());
			return true;
		} else if ("Info".equals(key)) {
			// No token is read first. CardInfoGen.getList reads the '[' or null itself and leaves
			// the parser past the ']'. A JSON null here therefore stores a null list.
			obj.setInfo(CardInfoGen.getList(parser, listener));
			return true;
		} else if ("ProtectedCardIds".equals(key)) {
			// JsonParseUtil.parserLongList reads the whole id array, starting from the token that
			// is still unread.
			obj.setProtectedCardIds(JsonParseUtil.parserLongList(parser));
			return true;
		} else if ("GatheredCount".equals(key)) {
			state = parser.getEventType();
			obj.setGatheredCount((int) parser.getValueLong());
			return true;
		}

		// Keys not listed here go to ApiResponseGen.parseValue with the same object, which covers
		// the fields CardListInfo inherits from ApiResponse.
		if (ApiResponseGen.parseValue(parser, listener, key, obj)) {
			return true;
		}
		return false;
	}

    /**
     * Uses the parser's default charset. The writer is flushed but not closed, so the stream stays
     * open for the caller.
     */
    public static void encodeList(OutputStream out, List<? extends CardListInfo> list) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
        encodeListNullToBlank(writer, list);
    }

    public static void encodeList(Writer writer, List<? extends CardListInfo> list) throws IOException {
        encodeListNullToBlank(writer, list);
    }

    /**
     * Top-level form: a null list is written as "[]".
     */
    public static void encodeListNullToBlank(Writer writer, List<? extends CardListInfo> list) throws IOException {
        if (list == null) {
            writer.write("[]");
            writer.flush();
        } else {
            encodeListNullToNull(writer, list);
        }
    }

    /**
     * Nested form: a null list becomes the literal null, and commas appear only between entries.
     */
    public static void encodeListNullToNull(Writer writer, List<? extends CardListInfo> list) throws IOException {
        if (list == null) {
            writer.write("null");
            writer.flush();
        } else {
            JsonUtil.startArray(writer);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                CardListInfo tmp = list.get(i);
				// Null entries are written as null, not {}.
				encodeNullToNull(writer, tmp);
                if (i + 1 < size) {
                    JsonUtil.addSeparator(writer);
                }
            }
            JsonUtil.endArray(writer);
            writer.flush();
        }
    }

    public static void encode(OutputStream out, CardListInfo obj) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
        encodeNullToBlank(writer, obj);
    }

    public static void encode(Writer writer, CardListInfo obj) throws IOException {
        encodeNullToBlank(writer, obj);
    }

    /**
     * Top-level form: a null object is written as "{}".
     */
    public static void encodeNullToBlank(Writer writer, CardListInfo obj) throws IOException {
        if (obj == null) {
            writer.write("{}");
            writer.flush();
        } else {
            encodeNullToNull(writer, obj);
        }
    }

    /**
     * Nested form: null becomes the literal null, with no flush in that branch.
     */
    public static void encodeNullToNull(Writer writer, CardListInfo obj) throws IOException {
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
     * The ApiResponse keys come first, with a comma after them only when
     * ApiResponseGen.encodeValue returns true. The method returns true so that a caller appending
     * more keys knows a separator is needed.
     */
    public static boolean encodeValue(Writer writer, CardListInfo obj) throws IOException {
		if (ApiResponseGen.encodeValue(writer, obj)) {
			JsonUtil.addSeparator(writer);
		}
		JsonUtil.putKey(writer, "Count");
		JsonUtil.put(writer, obj.getCount());
        JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "Info");
		// A null Info is written as null, and CardInfoGen.getList reads that back as a null list,
		// so null survives a write-and-read round trip.
		CardInfoGen.encodeListNullToNull(writer, obj.getInfo());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "ProtectedCardIds");
		// The id list is written as a JSON array of numbers by the library helper.
		JsonUtil.putLongList(writer, obj.getProtectedCardIds());
		JsonUtil.addSeparator(writer);

		// GatheredCount is the last key and has no separator after it, so the closing brace
		// follows directly.
		JsonUtil.putKey(writer, "GatheredCount");
		JsonUtil.put(writer, obj.getGatheredCount());
        return true;
    }

}
