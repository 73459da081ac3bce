/*
 * Converts between JSON and TextureInfo.Texpack objects, each holding a texture name plus start
 * and end pixel coordinates on X and Y. Reading starts from String or InputStream overloads that
 * all reach one parser-based getList or get. getList walks an array and hands each element to get,
 * which reads keys one at a time through parseValue. Writing runs the other way: the list encoders
 * loop over elements and call encodeNullToNull, which wraps encodeValue's key/value pairs in hash
 * delimiters. An optional listener is told about every object or null that is read.
 */
package jp.brilavia.opengl.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/**
 * TextureInfo.Texpack を扱うためのクラス.
 * <br>
 * jsonからこのクラスのgetList, getを用いてモデルを生成することができる。<br>
 * 逆にモデルからencode encodeListを用いてjsonを書き出すことができる。<br>
 * 通常使うときはgetList,encodeListだけで十分だが、追加パラメーターを使いたいときには、get, encode
 * を用いたほうがよい。<br>
 * <br>
 * encodeしたときnullのときの出力ルールを選択できる。<br>
 * dataがnullのとき"[]"を出力したい場合はencodeListNullToBlank、<br>
 * "null"を出力したい場合はencodeListNullToNullを用いる。<br>
 */
public class TexpackGen {
    // ------------------------------------------------------------------------------- list
    // ---------------------------------------------------------------------------- startList
    /**
     * GETで取得したJSONからModelのListを作成します.<br>
     * jsonがnullの場合、nullを返却します.
     * 
     * @param json
     * @return Model's List
     */
    public static List<TextureInfo.Texpack> getList(String json) throws IOException, JsonFormatException {
        // The String and InputStream overloads only build a parser and delegate to
        // getList(JsonPullParser, OnJsonObjectAddListener); a null listener means no callbacks.
        return getList(JsonPullParser.newParser(json), null);
    }
    
    /**
     * GETで取得したJSONからModelのListを作成します.<br>
     * jsonがnullの場合、nullを返却します.
     * 
     * @param json
     * @param listener
     * @return Model's List
     */
    public static List<TextureInfo.Texpack> getList(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(json);
        return getList(parser, listener);
    }
    
    /**
     * GETで取得したJSONからModelのListを作成します.<br>
     * jsonがnullの場合、nullを返却します.
     * 
     * @param in
     * @return Model's List
     */
    public static List<TextureInfo.Texpack> getList(InputStream in) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(in), null);
    }
    
    /**
     * GETで取得したJSONからModelのListを作成します.<br>
     * jsonがnullの場合、nullを返却します.
     * 
     * @param in
     * @param listener
     * @return Model's List
     */
    public static List<TextureInfo.Texpack> getList(InputStream in, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(in);
        return getList(parser, listener);
    }
    
    /**
     * GETで取得したJSONからModelのListを作成します.<br>
     * jsonがnullの場合、nullを返却します.
     * 
     * @param parser
     * @return Model's List
     */
    public static List<TextureInfo.Texpack> getList(JsonPullParser parser) throws IOException, JsonFormatException {
        return getList(parser, null);
    }
    
    /**
     * GETで取得したJSONからModelのListを作成します.<br>
     * jsonがnullの場合、nullを返却します.
     * 
     * @param parser
     * @param listener
     * @return Model's List
     */
    public static List<TextureInfo.Texpack> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        // The list is created before the first event is read, so an empty array "[]" returns an
        // empty list, while a JSON null returns null instead.
        List<TextureInfo.Texpack> list = new ArrayList<TextureInfo.Texpack>();
        
        // The first event must open an array; any other token is rejected with
        // JsonFormatException, with a separate message when the input starts with a hash.
        State jsonState = parser.getEventType();
        if (jsonState == State.VALUE_NULL) { // listの値がなかったことを表す
            if (listener != null) {
                listener.onAdd(null);
            }
            list = null;
        } else if (jsonState == State.START_ARRAY) { // listの値があったことを表す
            // lookAhead tests for the closing bracket without consuming it, because get must read
            // the next element's START_HASH itself. Every element is added, including a JSON null,
            // so [null, {...}] yields a two-entry list whose first entry is null.
            while (parser.lookAhead() != State.END_ARRAY) {
                TextureInfo.Texpack tmp = get(parser, listener);
                list.add(tmp);
            }
            // This consumes END_ARRAY, so the parser ends up past the array; without it, a caller
            // continuing with the same parser would see the bracket next.
            parser.getEventType(); // listの終端取り捨て
        } else if (jsonState == State.START_HASH) { // jsonにはhashが始まる記号だよと警告を出す
            throw new JsonFormatException("not started '['!, Do you want the json hash?");
        } else { // jsonが[で始まっていないことを表す
            throw new JsonFormatException("not started '['!");
        }
        
        return list;
    }
    
    // ---------------------------------------------------------------------------------- get
    // ---------------------------------------------------------------------------- startModel
    
    /**
     * GETで取得したJSONからModelのインスタンスを作成します.
     * 
     * @param json
     */
    public static TextureInfo.Texpack get(String json) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(json), null);
    }
    
    /**
     * GETで取得したJSONからModelのインスタンスを作成します.
     * 
     * @param json
     * @param listener
     * @return
     * @throws IOException
     * @throws JsonFormatException
     */
    public static TextureInfo.Texpack get(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(json);
        return get(parser, listener);
    }
    
    /**
     * GETで取得したJSONからModelのインスタンスを作成します.
     * 
     * @param in
     */
    public static TextureInfo.Texpack get(InputStream in) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(in), null);
    }
    
    /**
     * GETで取得したJSONからModelのインスタンスを作成します.
     * 
     * @param in
     * @param listener
     * @return
     * @throws IOException
     * @throws JsonFormatException
     */
    public static TextureInfo.Texpack get(InputStream in, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(in);
        return get(parser, listener);
    }
    
    /**
     * GETで取得したJSONからModelのインスタンスを作成します.
     * 
     * @param parser
     */
    public static TextureInfo.Texpack get(JsonPullParser parser) throws IOException, JsonFormatException {
        return get(parser, null);
    }
    
    /**
     * GETで取得したJSONからModelのインスタンスを作成します.
     * 
     * @param parser
     * @param listener
     * @return
     * @throws IOException
     * @throws IllegalStateException
     * @throws JsonFormatException
     */
    public static TextureInfo.Texpack get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException,
            IllegalStateException, JsonFormatException {
        // The object is allocated before any key is read, so fields missing from the JSON keep
        // Java defaults: a null texname and 0 for every coordinate.
        TextureInfo.Texpack obj = new TextureInfo.Texpack();
        
        // A JSON null returns null after telling the listener; an array or a scalar in place of a
        // hash is a format error.
        State s = parser.getEventType();
        if (s == State.VALUE_NULL) {
            if (listener != null) {
                listener.onAdd(null);
                return null;
            } else {
                return null;
            }
        } else if (s == State.START_HASH) {
            // continue
        } else if (s == State.START_ARRAY) {
            throw new JsonFormatException("not started '{'! Do you want the json array?");
        } else {
            throw new JsonFormatException("not started '{'!");
        }
        
        // Each pass reads one KEY event and then its value. parseValue reads the values of known
        // keys, and unknown keys have their value skipped with discardValue, so the next event is
        // again a KEY or END_HASH.
        while ((s = parser.getEventType()) != State.END_HASH) {
            if (s != State.KEY) {
                throw new JsonFormatException("expect KEY. we got unexpected value. " + s);
            }
            
            String key = parser.getValueString();
            if (parseValue(parser, listener, key, obj) == false) {
                parser.discardValue();
            }
        }
        
        // The listener sees the object only after all its keys are read, so inside a list it is
        // called once per element, in array order.
        if (listener != null) {
            listener.onAdd(obj);
        }
        
        return obj;
    }
    
    /**
     * keyに対応する値を読み込んでobjに設定します.
     *
     * @param parser
     * @param listener
     * @param key
     * @param obj
     * @return keyが既知の項目であればtrue
     * @throws IOException
     * @throws JsonFormatException
     */
    public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, TextureInfo.Texpack obj) throws IOException,
            JsonFormatException {
        // Every branch first advances to the value event and then reads it. Coordinates are read
        // as long and cast to int, so 300 stays 300 but 4294967297 truncates to 1. A repeated key
        // simply calls the setter again, so the later value wins.
        if ("texname".equals(key)) {
            parser.getEventType();
            obj.setTexname(parser.getValueString());
        } else if ("sX".equals(key)) {
            parser.getEventType();
            obj.setsX((int) parser.getValueLong());
        } else if ("eX".equals(key)) {
            parser.getEventType();
            obj.seteX((int) parser.getValueLong());
        } else if ("sY".equals(key)) {
            parser.getEventType();
            obj.setsY((int) parser.getValueLong());
        } else if ("eY".equals(key)) {
            parser.getEventType();
            obj.seteY((int) parser.getValueLong());
        } else {
            // Returning false tells get that this value is still unread and must be discarded.
            return false;
        }

        return true;
    }
    
    // ---------------------------------------------------------------------------- encode
    // ------------------------------------------------------------------- encode List
    // ------------------------------------------------ encode List NullToBlank
    // -> toJson
    
    /**
     * Modelの持っている情報からjsonを生成します.
     * 
     * @param out
     * @param data
     */
    public static void encodeList(OutputStream out, List<? extends TextureInfo.Texpack> data) throws IOException {
        // The writer wraps the caller's stream in the parser's default charset. It is flushed on
        // every path but never closed, so the stream stays open for the caller.
        OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
        encodeListNullToBlank(writer, data);
    }
    
    /**
     * Modelの持っている情報からjsonを生成します.
     * 
     * @param out
     * @param data
     * @throws IOException
     */
    public static void encodeList(Writer out, List<? extends TextureInfo.Texpack> data) throws IOException {
        encodeListNullToBlank(out, data);
    }
    
    /**
     * null時に"[]"を生成します.<br>
     * dataがnullのときには、内容が空のlistとして"[]"を生成します。
     * 
     * @param out
     * @param list
     * @throws IOException
     */
    public static void encodeListNullToBlank(Writer out, List<? extends TextureInfo.Texpack> list) throws IOException {
        // A null list writes an empty array here, whereas encodeListNullToNull writes the literal
        // null; non-null lists are encoded identically by both.
        if (list == null) {
            out.write("[]");
            out.flush();
        } else {
            encodeListNullToNull(out, list);
        }
    }
    
    /**
     * null時に"null"を生成します.
     * 
     * @param out
     * @param list
     * @throws IOException
     */
    public static void encodeListNullToNull(Writer out, List<? extends TextureInfo.Texpack> list) throws IOException {
        if (list == null) {
            out.write("null");
            out.flush();
        } else {
            // Separators go only between elements: with three elements, a comma follows indices 0
            // and 1 and the last pass writes none. A null element is written as null through
            // encodeNullToNull.
            JsonUtil.startArray(out);
            final int LIST_SIZE = list.size();
            for (int i = 0; i < LIST_SIZE; i++) {
                encodeNullToNull(out, list.get(i));
                if (i + 1 < LIST_SIZE) {
                    JsonUtil.addSeparator(out);
                }
            }
            JsonUtil.endArray(out);
            out.flush();
        }
    }
    
    // ------------------------------------------------------------------- encode Model
    // ------------------------------------------------ encode Model NullToBlank ->
    // toJson
    
    /**
     * Modelの持っている情報からjsonを生成します.
     * 
     * @param out
     * @param data
     */
    public static void encode(OutputStream out, TextureInfo.Texpack data) throws IOException {
        // This uses the same wrapping as encodeList: the stream gets the parser's default charset,
        // and the writer is flushed but not closed.
        OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
        encodeNullToBlank(writer, data);
    }
    
    /**
     * Modelの持っている情報からjsonを生成します.
     * 
     * @param out
     * @param data
     * @throws IOException
     */
    public static void encode(Writer out, TextureInfo.Texpack data) throws IOException {
        encodeNullToBlank(out, data);
    }
    
    /**
     * null時に"{}"を生成します.<br>
     * dataがnullのときには、内容が空のModelとして"{}"を生成します。
     * 
     * @param out
     * @param model
     * @throws IOException
     */
    public static void encodeNullToBlank(Writer out, TextureInfo.Texpack model) throws IOException {
        // A null model becomes an empty hash "{}" here, while encodeNullToNull writes null
        // instead.
        if (model == null) {
            out.write("{}");
            out.flush();
        } else {
            encodeNullToNull(out, model);
        }
    }
    
    /**
     * null時に"null"を生成します.
     * 
     * @param out
     * @param model
     * @throws IOException
     */
    public static void encodeNullToNull(Writer out, TextureInfo.Texpack model) throws IOException {
        // Within a list, this is what turns a null element into the token null. That branch does
        // not flush and leaves flushing to the enclosing list encoder.
        if (model == null) {
            out.write("null");
        } else {
            JsonUtil.startHash(out);
            encodeValue(out, model);
            JsonUtil.endHash(out);
            out.flush();
        }
    }
    
    // ----------------------------------------------------------------------------
    // encode Value part
    // ------------------------------------------------------------------------------
    
    /**
     * Modelの内部の値をjsonにencodeします.<br>
     * Hashの開始と終了は出力しません。
     * 
     * @param out
     * @param model
     * @return 常にtrue
     * @throws IOException
     */
    public static boolean encodeValue(Writer out, TextureInfo.Texpack model) throws IOException {
        // Pairs are written in the fixed order texname, sX, eX, sY, eY, with separators only
        // between them, so the caller must write the hash's opening and closing. The keys match
        // those parseValue accepts, so get can read the output back.
        JsonUtil.putKey(out, "texname");
        JsonUtil.put(out, model.getTexname());
        JsonUtil.addSeparator(out);
        JsonUtil.putKey(out, "sX");
        JsonUtil.put(out, model.getsX());
        JsonUtil.addSeparator(out);
        JsonUtil.putKey(out, "eX");
        JsonUtil.put(out, model.geteX());
        JsonUtil.addSeparator(out);
        JsonUtil.putKey(out, "sY");
        JsonUtil.put(out, model.getsY());
        JsonUtil.addSeparator(out);
        JsonUtil.putKey(out, "eY");
        JsonUtil.put(out, model.geteY());

        return true;
    }
    
}
