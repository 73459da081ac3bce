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
 * {@link UserNews} のためのシリアライザクラス
 */
public class UserNewsGen {

    /**
     * {@link UserNews}のシリアライズ試行
     * @param json Json表現
     * @return {@link UserNews}のリスト
     * @throws IOException 入出力例外
     * @throws JsonFormatException 変換時例外
     */
    public static List<UserNews> getList(String json) throws IOException, JsonFormatException {
        // Each overload builds a fresh parser and passes it on to getList(JsonPullParser,
        // listener); a null listener means no callbacks are made.
        return getList(JsonPullParser.newParser(json), null);
    }

    /**
     * {@link UserNews}のシリアライズ試行
     * @param json Json表現
     * @param listener callback
     * @return {@link UserNews}のリスト
     * @throws IOException 入出力例外
     * @throws JsonFormatException 変換時例外
     */
    public static List<UserNews> getList(String json, OnJsonObjectAddListener listener)
            throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(json);
        return getList(parser, listener);
    }

    /**
     * {@link UserNews}のシリアライズ試行
     * @param in 入力ストリーム
     * @return {@link UserNews}のリスト
     * @throws IOException 入出力例外
     * @throws JsonFormatException 変換時例外
     */
    public static List<UserNews> getList(InputStream in) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(in), null);
    }

    /**
     * {@link UserNews}のシリアライズ試行
     * @param in 入力ストリーム
     * @param listener callback
     * @return {@link UserNews}のリスト
     * @throws IOException 入出力例外
     * @throws JsonFormatException 変換時例外
     */
    public static List<UserNews> getList(InputStream in, OnJsonObjectAddListener listener)
            throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(in);
        return getList(parser, listener);
    }

    /**
     * {@link UserNews}のシリアライズ試行
     * @param parser {@link JsonPullParser} yet unused object
     * @return {@link UserNews}のリスト
     * @throws IOException 入出力例外
     * @throws JsonFormatException 変換時例外
     */
    public static List<UserNews> getList(JsonPullParser parser) throws IOException,
            JsonFormatException {
        return getList(parser, null);
    }

    /**
     * {@link UserNews}のシリアライズ試行
     * @param parser {@link JsonPullParser} yet unused object
     * @param listener callback
     * @return {@link UserNews}のリスト
     * @throws IOException 入出力例外
     * @throws JsonFormatException 変換時例外
     */
    public static List<UserNews> getList(JsonPullParser parser,
            OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        List<UserNews> resultList = new ArrayList<UserNews>();

        // The parser must not have read any token yet. This call reads the first one, and it must
        // be '[' or null.
        JsonPullParser.State e = parser.getEventType();
        // A JSON null yields a null list, not an empty one, and the listener gets a single
        // onAdd(null).
        if (e == JsonPullParser.State.VALUE_NULL) {
            if (listener != null) {
                listener.onAdd(null);
            }
            return null;

        }

        // A '{' gets its own message hinting that get() is what the caller wants, since that is
        // the likely mix-up.
        if (e != JsonPullParser.State.START_ARRAY) {
            if (e == JsonPullParser.State.START_HASH) {
                throw new JsonFormatException("not started '['!, Do you want the json hash?");

            }
            throw new JsonFormatException("not started '['!");

        }

        // lookAhead peeks without consuming, so get() still finds the element's opening token.
        // Every element, a null one included, is added in array order, and the listener hears of
        // each as get() finishes it. An empty array gives an empty list.
        while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
            UserNews userNews = get(parser, listener);
            resultList.add(userNews);

        }

        // Consumes the closing ']' so a shared parser is left just past the array.
        e = parser.getEventType();

        return resultList;
    }

    /**
     * {@link UserNews}のシリアライズ試行
     * @param json json string
     * @return {@link UserNews}
     * @throws IOException 入出力例外
     * @throws JsonFormatException 変換時例外
     */
    public static UserNews get(String json) throws IOException, JsonFormatException {
        // Same delegation as getList: a fresh parser, and a null listener means no callback.
        return get(JsonPullParser.newParser(json), null);
    }

    /**
     * {@link UserNews}のシリアライズ試行
     * @param json json string
     * @param listener callback
     * @return {@link UserNews}
     * @throws IOException 入出力例外
     * @throws JsonFormatException 変換時例外
     */
    public static UserNews get(String json, OnJsonObjectAddListener listener) throws IOException,
            JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(json);
        return get(parser, listener);
    }

    /**
     * {@link UserNews}のシリアライズ試行
     * @param in inputStream?
     * @return {@link UserNews}
     * @throws IOException 入出力例外
     * @throws JsonFormatException 変換時例外
     */
    public static UserNews get(InputStream in) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(in), null);
    }

    /**
     * {@link UserNews}のシリアライズ試行
     * @param in inputStream?
     * @param listener callback
     * @return {@link UserNews}
     * @throws IOException 入出力例外
     * @throws JsonFormatException 変換時例外
     */
    public static UserNews get(InputStream in, OnJsonObjectAddListener listener) throws IOException,
            JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(in);
        return get(parser, listener);
    }

    /**
     * {@link UserNews}のシリアライズ試行
     * @param parser {@link JsonPullParser} yet unused object
     * @return {@link UserNews}
     * @throws IOException 入出力例外
     * @throws JsonFormatException 変換時例外
     */
    public static UserNews get(JsonPullParser parser) throws IOException, JsonFormatException {
        return get(parser, null);
    }

    /**
     * {@link UserNews}のシリアライズ試行
     * @param parser {@link JsonPullParser} yet unused object
     * @param listener callback
     * @return {@link UserNews}
     * @throws IOException 入出力例外
     * @throws JsonFormatException 変換時例外
     */
    public static UserNews get(JsonPullParser parser, OnJsonObjectAddListener listener)
            throws IOException, IllegalStateException, JsonFormatException {

        UserNews entity = new UserNews();

        // Reads the first token, which must be '{' or null.
        JsonPullParser.State e = parser.getEventType();
        // A JSON null returns null after one onAdd(null).
        if (e == JsonPullParser.State.VALUE_NULL) {
            if (listener != null) {
                listener.onAdd(null);
            }
            return null;

        }

        // A '[' gets a message hinting that getList() is what the caller wants.
        if (e != JsonPullParser.State.START_HASH) {
            if (e == JsonPullParser.State.START_ARRAY) {
                throw new JsonFormatException("not started '{'! Do you want the json array?");

            }
            throw new JsonFormatException("not started '{'!");

        }

        // Each pass reads one KEY, and parseValue or discardValue must consume its whole value so
        // the next pass lands on a KEY or '}'. Any other token ends parsing with
        // JsonFormatException. A repeated key calls the setter again, so the last value wins. An
        // absent key leaves the field as the constructor set it.
        while (true) {
            e = parser.getEventType();
            if (e == JsonPullParser.State.END_HASH) {
                break;

            }
            if (e != JsonPullParser.State.KEY) {
                throw new JsonFormatException("expect KEY. we got unexpected value. " + e);

            }

            String key = parser.getValueString();

            boolean parsed = parseValue(parser, listener, key, entity);
            // discardValue skips the whole value, nested objects and arrays included, so extra
            // keys do not stop parsing.
            if (parsed == false) {
                // unknown key: skip its value
                parser.discardValue();
            }
        }

        // The listener is told only after the closing '}' is read, so it sees a fully filled
        // entity.
        if (listener != null) {
            listener.onAdd(entity);
        }

        return entity;
    }

    /**
     * {@link UserNews}のシリアライズ試行
     * @param parser {@link JsonPullParser} yet unused object
     * @param listener callback
     * @param key key string
     * @param entity target entity
     * @return SUCCEED?
     * @throws IOException 入出力例外
     * @throws JsonFormatException 変換時例外
     */
    public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener,
            String key, UserNews entity) throws IOException, JsonFormatException {
        // Returns true only when it has consumed the value. On false the value is still unread and
        // the caller has to discard it. Keys match exactly and are case-sensitive.
        if ("user_news_id".equals(key)) {
            // Advances the parser onto the value token before it is read.
            JsonPullParser.State e = parser.getEventType();
            entity.setUserNewsId(parser.getValueString());

        } else if ("count".equals(key)) {
            JsonPullParser.State e = parser.getEventType();
            // The cast keeps only the low 32 bits: 4294967297 becomes 1, and 2147483648 becomes
            // -2147483648.
            entity.setCount((int) parser.getValueLong());

        } else {
            // key ignore
            return false;
        }

        return true;
    }

    /**
     * {@link UserNews}のシリアライズ試行
     * @param out output stream
     * @param userNews userNews list
     * @throws IOException 入出力例外
     */
    public static void encodeList(OutputStream out, List<? extends UserNews> userNews)
            throws IOException {

        // The wrapper is flushed by the encode methods but never closed, so the caller still owns
        // out and must close it. Without the flush, bytes buffered in this wrapper would be lost,
        // since it is not returned.
        OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
        encodeListNullToBlank(writer, userNews);
    }

    /**
     * {@link UserNews}のシリアライズ試行
     * @param writer output writer
     * @param userNews userNews list
     * @throws IOException 入出力例外
     */
    public static void encodeList(Writer writer, List<? extends UserNews> userNews)
            throws IOException {

        encodeListNullToBlank(writer, userNews);
    }

    /**
     * NULLを空欄にして {@link UserNews} リストのシリアライズ試行
     * @param writer output writer
     * @param userNews userNews list
     * @throws IOException 入出力例外
     */
    public static void encodeListNullToBlank(Writer writer, List<? extends UserNews> userNews)
            throws IOException {

        // A null list becomes "[]" so the output is always a JSON array; encodeListNullToNull
        // writes null instead.
        if (userNews == null) { // is_null
            writer.write("[]");
            writer.flush();

        } else {
            encodeListNullToNull(writer, userNews);
        }
    }

    /**
     * NULLをNULLとして{@link UserNews}リストのシリアライズ試行
     * @param writer output writer
     * @param userNews userNews list
     * @throws IOException 入出力例外
     */
    public static void encodeListNullToNull(Writer writer, List<? extends UserNews> userNews)
            throws IOException {

        if (userNews == null) { // is_null
            writer.write("null");
            writer.flush();

        } else {
            JsonUtil.startArray(writer);

            // Elements go through encodeNullToNull, so a null element becomes null, not {}.
            // Separators go only between elements: 3 elements give 2 commas, and an empty list
            // gives "[]".
            for (int i = 0, size = userNews.size(); i < size; i++) {
                UserNews userNew = userNews.get(i);

                encodeNullToNull(writer, userNew);

                if (i + 1 < size) {
                    JsonUtil.addSeparator(writer);
                }
            }

            JsonUtil.endArray(writer);

            // The flush after ']' pushes the whole array through, including any null element that
            // was written without its own flush.
            writer.flush();
        }
    }

    /**
     * {@link UserNews}のシリアライズ試行
     * @param out output stream
     * @param userNews userNews entity
     * @throws IOException 入出力例外
     */
    public static void encode(OutputStream out, UserNews userNews) throws IOException {

        // Same ownership as encodeList: the wrapper is flushed, not closed.
        OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
        encodeNullToBlank(writer, userNews);
    }

    /**
     * {@link UserNews}のシリアライズ試行
     * @param writer output writer
     * @param userNews userNews entity
     * @throws IOException 入出力例外
     */
    public static void encode(Writer writer, UserNews userNews) throws IOException {

        encodeNullToBlank(writer, userNews);
    }

    /**
     * NULLを空欄にして {@link UserNews} のシリアライズ試行
     * @param writer output writer
     * @param userNews userNews entity
     * @throws IOException 入出力例外
     */
    public static void encodeNullToBlank(Writer writer, UserNews userNews) throws IOException {

        // A null entity becomes "{}" here, whereas encodeNullToNull writes null.
        if (userNews == null) { // is_null
            writer.write("{}");
            writer.flush();

        } else {
            encodeNullToNull(writer, userNews);
        }
    }

    /**
     * NULLをNULLとして {@link UserNews} のシリアライズ試行
     * @param writer output writer
     * @param userNews userNews entity
     * @throws IOException 入出力例外
     */
    public static void encodeNullToNull(Writer writer, UserNews userNews) throws IOException {
        if (userNews == null) { // is_null
            writer.write("null");

        } else {
            JsonUtil.startHash(writer);

            encodeValue(writer, userNews);

            JsonUtil.endHash(writer);
            writer.flush();
        }
    }

    /**
     * {@link UserNews}のシリアライズ試行
     * @param writer output writer
     * @param userNews userNews entity
     * @return need_separator
     * @throws IOException 入出力例外
     */
    public static boolean encodeValue(Writer writer, UserNews userNews) throws IOException {
        // Uses the same key names parseValue matches, so get() can read this output. Separators
        // sit only between pairs. The returned true tells a caller adding more pairs that a
        // separator must come first.
        JsonUtil.putKey(writer, "user_news_id");
        JsonUtil.put(writer, userNews.getUserNewsId());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "count");
        JsonUtil.put(writer, userNews.getCount());

        return true;
    }
}
