/*
 * Converts TextureInfo objects to and from JSON through a JsonPullParser token stream. Every
 * String, InputStream and parser overload ends in the get or getList form that takes a parser and
 * a listener. getList reads an array by calling get once per element. get reads one object key by
 * key, handing each key to parseValue, which delegates texinfo to TexinfoGen, texpack to
 * TexpackGen and other keys to ApiResponseGen. Encoding runs the other way: encode and encodeList
 * wrap a writer and choose how a null input is written, then encodeValue emits the fields in a
 * fixed order.
 */
package jp.brilavia.opengl.model;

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
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class TextureInfoGen {
    /**
     * Each String overload builds a fresh parser over the whole text, so the text must begin with
     * a JSON array or null. Passing no listener means no onAdd callbacks are made.
     */
    public static List<TextureInfo> getList(String value) throws IOException,
            JsonFormatException {
        return getList(JsonPullParser.newParser(value), null);
    }

    public static List<TextureInfo> getList(String value, OnJsonObjectAddListener onAddListener)
            throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(value);

        return getList(parser, onAddListener);
    }

    public static List<TextureInfo> getList(InputStream in) throws IOException,
            JsonFormatException {
        return getList(JsonPullParser.newParser(in), null);
    }

    public static List<TextureInfo> getList(InputStream in, OnJsonObjectAddListener onAddListener)
            throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(in);

        return getList(parser, onAddListener);
    }

    public static List<TextureInfo> getList(JsonPullParser parser) throws IOException,
            JsonFormatException {
        return getList(parser, null);
    }

    /**
     * Reads a JSON array of TextureInfo from the parser's current position. A JSON null yields
     * null rather than an empty list, and the listener, if any, gets onAdd(null). An empty array
     * [] yields an empty list.
     */
    public static List<TextureInfo> getList(JsonPullParser parser,
            OnJsonObjectAddListener onAddListener) throws IOException, JsonFormatException {

        List<TextureInfo> list = new ArrayList<TextureInfo>();

        // getEventType consumes the token, so the parser must sit just before the array's opening
        // bracket when this is called.
        final State eventType = parser.getEventType();
        if (eventType == State.VALUE_NULL) {
            if (onAddListener != null) {
                onAddListener.onAdd(null);
            }
            return null;
        } else if (eventType != State.START_ARRAY) {
            // An object found where an array was expected gets its own message, steering the
            // caller toward get instead.
            if (eventType == State.START_HASH) {
                throw new JsonFormatException("not started '['!, Do you want the json hash?");
            } else {
                throw new JsonFormatException("not started '['!");
            }
        }

        // lookAhead peeks without consuming, which leaves each element's opening token for get to
        // read. Example: [{...},null] gives a list of two entries, the second one null.
        while (parser.lookAhead() != State.END_ARRAY) {
            TextureInfo tmp = get(parser, onAddListener);
            list.add(tmp);
        }
        // Consuming END_ARRAY leaves the parser just past the array, which matters when this list
        // is nested inside a larger document.
        parser.getEventType(); // ignored END_ARRAY

        return list;

    }

    /** TextureInfo のstaticメソッド */
    public static TextureInfo get(String value) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(value), null);
    }

    public static TextureInfo get(String value, OnJsonObjectAddListener onAddListener)
            throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(value);

        return get(parser, onAddListener);
    }

    public static TextureInfo get(InputStream in) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(in), null);
    }

    public static TextureInfo get(InputStream in, OnJsonObjectAddListener onAddListener)
            throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(in);

        return get(parser, onAddListener);
    }

    public static TextureInfo get(JsonPullParser parser) throws IOException, JsonFormatException {
        return get(parser, null);
    }

    /** object 用 */
    public static TextureInfo get(JsonPullParser parser, OnJsonObjectAddListener onAddListener)
            throws IOException, IllegalStateException, JsonFormatException {

        // result
        TextureInfo obj = new TextureInfo();

        // token
        State state;

        // get first token
        state = parser.getEventType();

        // The first token must open an object. A JSON null gives a null result plus onAdd(null),
        // and an array or scalar throws JsonFormatException.
        if (state == State.VALUE_NULL) {
            // value is null
            if (onAddListener != null) {
                onAddListener.onAdd(null);
            }
            return null;
        } else if (state != State.START_HASH) {
            if (state == State.START_ARRAY) {
                throw new JsonFormatException("not started '{'! Do you want the json array?");
            } else {
                throw new JsonFormatException("not started '{'!");
            }
        }

        // Each pass consumes one key, and parseValue or discardValue must then consume its value,
        // so the next getEventType lands on another key or on END_HASH. Example:
        // {"source":"a","x":1} sets source, skips x, then stops at END_HASH.
        do {
            // for each key-value pair.
            state = parser.getEventType();

            if (state == State.END_HASH) {
                break;
            } else if (state != State.KEY) {
                throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
            }

            final String key = parser.getValueString();

            if (parseValue(parser, onAddListener, key, obj)) {
                continue;
            } else {
                // 何だかわからない値だったのでとばしておく
                parser.discardValue();
            }

        } while (true);

        // The listener sees this object only after its closing brace, so any calls made by nested
        // parsers during parseValue come before it.
        if (onAddListener != null) {
            onAddListener.onAdd(obj);
        }
        return obj;

    }

    /**
     * Returns true when the key was recognised and its value was consumed and stored on obj; false
     * tells get to discard the value. Keys other than the three handled here fall through to
     * ApiResponseGen.parseValue, which receives the same obj.
     */
    public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener onAddListener,
            String key, TextureInfo obj) throws IOException, JsonFormatException {
        if ("texinfo".equals(key)) {
            // TexinfoGen の getメソッドでよい
            TextureInfo.Texinfo tmp = TexinfoGen.get(parser, onAddListener);

            // セットする対象はAPIレスポンスクラス
            obj.setTexinfo(tmp);
        } else if ("texpack".equals(key)) {

            // TexpackGen の getListメソッドでよい
            obj.setTexpack(TexpackGen.getList(parser, onAddListener));

        } else if ("source".equals(key)) {

            // Moves from the key onto the value token, so getValueString returns the value rather
            // than the key name.
            parser.getEventType();

            // セットする対象はAPIレスポンスクラス
            obj.setSource(parser.getValueString());

        } else if (!ApiResponseGen.parseValue(parser, onAddListener, key, obj)) {
            return false;
        }
        return true;
    }

    public static void encodeList(OutputStream out, List<? extends TextureInfo> obj)
            throws IOException {
        // The writer uses the parser's default charset. It is flushed but never closed here, so
        // the stream stays open for the caller.
        OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);

        encodeListNullToBlank(writer, obj);
    }

    public static void encodeList(Writer writer, List<? extends TextureInfo> obj)
            throws IOException {

        encodeListNullToBlank(writer, obj);
    }

    /**
     * A null list is written as an empty array [], whereas encodeListNullToNull writes the literal
     * null.
     */
    public static void encodeListNullToBlank(Writer writer, List<? extends TextureInfo> obj)
            throws IOException {
        if (obj == null) {
            writer.write("[]");
            writer.flush();
        } else {
            encodeListNullToNull(writer, obj);
        }
    }

    public static void encodeListNullToNull(Writer writer, List<? extends TextureInfo> obj)
            throws IOException {
        if (obj == null) {
            writer.write("null");
            writer.flush();
        } else {
            JsonUtil.startArray(writer);

            int index = 0;
            int size = obj.size();
            while (index < size) {
                TextureInfo tmp = obj.get(index);

                // Each element is written with the null-to-null form, so a null entry appears as
                // null and the array keeps its length and positions.
                encodeNullToNull(writer, tmp);

                // The index is advanced before the check, so a separator follows every element
                // except the last. For three elements, commas come after the first and second
                // only. An empty list writes just the brackets.
                index++;
                if ((index) < size) {
                    JsonUtil.addSeparator(writer);
                }
            }

            JsonUtil.endArray(writer);
            writer.flush();
        }
    }

    /** single object encode */
    public static void encode(OutputStream out, TextureInfo obj) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);

        encodeNullToBlank(writer, obj);
    }

    public static void encode(Writer writer, TextureInfo obj) throws IOException {

        encodeNullToBlank(writer, obj);
    }

    /**
     * A null object becomes {} here, whereas encodeNullToNull writes null.
     */
    public static void encodeNullToBlank(Writer writer, TextureInfo obj) throws IOException {
        if (obj == null) {
            writer.write("{}");
            writer.flush();
        } else {
            encodeNullToNull(writer, obj);
        }
    }

    public static void encodeNullToNull(Writer writer, TextureInfo obj) throws IOException {
        if (obj == null) {
            writer.write("null");
        } else {
            JsonUtil.startHash(writer);

            encodeValue(writer, obj);

            JsonUtil.endHash(writer);
            writer.flush();
        }
    }

    /** 単独 or List中の単一要素のencodeメソッド */
    public static boolean encodeValue(Writer writer, TextureInfo obj) throws IOException {
        // When ApiResponseGen.encodeValue returns true, a comma is added before the texinfo key;
        // when it returns false, texinfo opens the object.
        if (ApiResponseGen.encodeValue(writer, obj)) {
            JsonUtil.addSeparator(writer);
        }
        JsonUtil.putKey(writer, "texinfo");

        // Nested values use the null-to-null variants, so a missing texinfo or texpack is written
        // as null and every key is still present. The order of the fields is texinfo, texpack,
        // source.
        TexinfoGen.encodeNullToNull(writer, obj.getTexinfo());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "texpack");

        TexpackGen.encodeListNullToNull(writer, obj.getTexpack());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "source");

        JsonUtil.put(writer, obj.getSource());

        // Always returns true; encodeNullToNull ignores the result.
        return true;
    }

}
