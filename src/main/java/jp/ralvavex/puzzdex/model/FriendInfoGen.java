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
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/**
 * {@link FriendInfo} のための POJO <-> JSON Encoder/Decoder.
 */
public class FriendInfoGen {
    /**
     * JSON から複数データを各種引数とベースに分解する。パース結果を返す。
     * 
     * @param code JSON 文字列
     * @return 分解したデータ
     */
    public static List<FriendInfo> getList(String code) throws IOException,
            JsonFormatException {
        return getList(JsonPullParser.newParser(code), null);
    }

    /**
     * JSON から複数データを各種引数とベースに分解する。パース結果を返す。
     * 
     * @param code JSON 文字列
     * @param listener {@link FriendInfo} の生成時に callback を受け取る Listener
     * @return 分解したデータ
     */
    public static List<FriendInfo> getList(String code, OnJsonObjectAddListener listener)
            throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(code);
        return getList(parser, listener);
    }
    
    /**
     * JSON から複数データを各種引数とベースに分解する。パース結果を返す。
     * 
     * @param is JSON 文字列を出力する {@link InputStream}
     * @return 分解したデータ
     */
    public static List<FriendInfo> getList(InputStream is) throws IOException,
            JsonFormatException {
        return getList(JsonPullParser.newParser(is), null);
    }

    /**
     * JSON から複数データを各種引数とベースに分解する。パース結果を返す。
     * 
     * @param is JSON 文字列を出力する {@link InputStream}
     * @param listener {@link FriendInfo} の生成時に callback を受け取る Listener
     * @return 分解したデータ
     */
    public static List<FriendInfo> getList(InputStream is, OnJsonObjectAddListener listener)
            throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(is);
        return getList(parser, listener);
    }

    /**
     * JSON から複数データを各種引数とベースに分解する。パース結果を返す。
     * 
     * @param parser {@link JsonPullParser} のインスタンス
     * @return 分解したデータ
     */
    public static List<FriendInfo> getList(JsonPullParser parser) throws IOException,
            JsonFormatException {
        return getList(parser, null);
    }

    /**
     * JSON から複数データを各種引数とベースに分解する。パース結果を返す。
     * 
     * @param parser {@link JsonPullParser} のインスタンス
     * @param listener {@link FriendInfo} の生成時に callback を受け取る Listener
     * @return 分解したデータ
     */
    public static List<FriendInfo> getList(JsonPullParser parser, OnJsonObjectAddListener listener)
            throws IOException, JsonFormatException {
        // The list exists before the null check, yet a JSON null returns null and calls
        // onAdd(null).
        List<FriendInfo> list = new ArrayList<FriendInfo>();

        State event = parser.getEventType();
        if (event == State.VALUE_NULL) {
            if(listener != null) {
                listener.onAdd(null);
            }
            return null;
        }
        // Only an array is accepted. A hash gets a message that points to get().
        if (event != State.START_ARRAY) {
            if (event == State.START_HASH) {
               throw new JsonFormatException("not started '['!, Do you want the json hash?");
            }
            throw new JsonFormatException("not started '['!");
        }

        // lookAhead does not consume, so get() starts at each element's '{'. "[]" gives an empty
        // list. A null element is added as null.
        do {
            if (parser.lookAhead() == State.END_ARRAY) {
                break;
            }
            FriendInfo tmp = get(parser, listener);
            list.add(tmp);
        } while (true);

        // Consumes the closing bracket so that a caller reading further starts after the array.
        // The value is not used.
        event = parser.getEventType();

        return list;
    }

    /**
     * JSON から各種引数とベースに分解する。パース結果を返す。
     * 
     * @param code JSON 文字列
     * @return 分解したデータ
     */
    public static FriendInfo get(String code) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(code), null);
    }
    
    /**
     * JSON から各種引数とベースに分解する。パース結果を返す。
     * 
     * @param code JSON 文字列
     * @param listener {@link FriendInfo} の生成時に callback を受け取る Listener
     * @return 分解したデータ
     */
    public static FriendInfo get(String code, OnJsonObjectAddListener listener)
            throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(code);
        return get(parser, listener);
    }

    /**
     * JSON から各種引数とベースに分解する。パース結果を返す。
     * 
     * @param is JSON 文字列を出力する {@link InputStream}
     * @return 分解したデータ
     */
    public static FriendInfo get(InputStream is) throws IOException,
            JsonFormatException {
        return get(JsonPullParser.newParser(is), null);
    }

    /**
     * JSON から各種引数とベースに分解する。パース結果を返す。
     * 
     * @param is JSON 文字列を出力する {@link InputStream}
     * @param listener {@link FriendInfo} の生成時に callback を受け取る Listener
     * @return 分解したデータ
     */
    public static FriendInfo get(InputStream is, OnJsonObjectAddListener listener)
            throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(is);
        return get(parser, listener);
    }

    /**
     * JSON から各種引数とベースに分解する。パース結果を返す。
     * 
     * @param parser {@link JsonPullParser} のインスタンス
     * @return 分解したデータ
     */
    public static FriendInfo get(JsonPullParser parser) throws IOException,
            JsonFormatException {
        return get(parser, null);
    }

    /**
     * JSON から各種引数とベースに分解する。パース結果を返す。
     * 
     * @param parser {@link JsonPullParser} のインスタンス
     * @param listener {@link FriendInfo} の生成時に callback を受け取る Listener
     * @return 分解したデータ
     */
    public static FriendInfo get(JsonPullParser parser, OnJsonObjectAddListener listener)
            throws IOException, IllegalStateException, JsonFormatException {
        FriendInfo obj = new FriendInfo();

        State event = parser.getEventType();
        if (event == State.VALUE_NULL) {
            if(listener != null) {
                listener.onAdd(null);
            }
            return null;
        }
        // A single record must start with '{'. An array gets a message that points to getList.
        if (event != State.START_HASH) {
            if (event == State.START_ARRAY) {
               throw new JsonFormatException("not started '{'! Do you want the json array?");
            }
            throw new JsonFormatException("not started '{'!");
        }

        // Each getEventType call advances the parser. A repeated key overwrites the earlier value.
        while ((event = parser.getEventType()) != State.END_HASH) {
            if (event != State.KEY) {
                throw new JsonFormatException(
                        "expect KEY. we got unexpected value. " + event);
            }
            String key = parser.getValueString();

            if (parseValue(parser, listener, key, obj)) {
                continue;
            }

            // Skips an unknown key's whole value, including nested objects, so the loop resumes on
            // a KEY.
            parser.discardValue();
        }

        // The listener is told only once all fields are set. The nested User is parsed with the
        // same listener before this point.
        if(listener != null) {
            listener.onAdd(obj);
        }
        return obj;
    }

    /**
     * Must consume exactly the value when it returns true. False leaves the value for
     * discardValue. The keys are case-sensitive and match encodeValue.
     */
    public static boolean parseValue(JsonPullParser parser,
            OnJsonObjectAddListener listener, String key, FriendInfo obj)
            throws IOException, JsonFormatException {

        if ("User".equals(key)) {
            // UserGen.get reads the value itself. A JSON null leaves user null.
            User tmp = UserGen.get(parser, listener);
            obj.setUser(tmp);

            return true;
        }
        if ("State".equals(key)) {
            parser.getEventType();
            // Advances onto the number first. The (int) cast keeps only the low 32 bits of a
            // larger value.
            obj.setState((int) parser.getValueLong());

            return true;
        }
        
        return false;
    }

    /**
     * 複数データを JSON へ変換し {@link OutputStream} に書き出す。
     * 
     * この処理においては null な 複数データは "[]" と書き出される。
     * 
     * @param os 出力先 {@link OutputStream}
     * @param objList 変換対象の複数データ
     * @see #encodeListNullToBlank(Writer, List)
     */
    public static void encodeList(OutputStream os, List<? extends FriendInfo> objList)
            throws IOException {
        // The writer is not closed. The caller keeps ownership of os, and the callee flushes.
        OutputStreamWriter writer = new OutputStreamWriter(os,
                JsonPullParser.DEFAULT_CHARSET);
        encodeListNullToBlank(writer, objList);
    }

    /**
     * 複数データを JSON へ変換し {@link Writer} に書き出す。
     * 
     * この処理においては null な 複数データは "[]" と書き出される。
     * 
     * @param writer 出力先 {@link Writer}
     * @param objList 変換対象の複数データ
     * @see #encodeListNullToBlank(Writer, List)
     */
    public static void encodeList(Writer writer, List<? extends FriendInfo> objList)
            throws IOException {
        encodeListNullToBlank(writer, objList);
    }

    /**
     * 複数データを JSON へ変換し {@link Writer} に書き出す。
     *
     * data:null -> "[]" (empty Array)
     * 
     * @param writer 出力先 {@link Writer}
     * @param objList 変換対象の複数データ
     */
    public static void encodeListNullToBlank(Writer writer, List<? extends FriendInfo> objList)
            throws IOException {
        // A null list is written as "[]". An empty list is also written as "[]", via
        // encodeListNullToNull.
        if (objList == null) {
            writer.write("[]");
            writer.flush();
            return;
        }

        encodeListNullToNull(writer, objList);
    }

    /**
     * 複数データを JSON へ変換し {@link Writer} に書き出す。
     *
     * data:null -> "null"
     * 
     * @param writer 出力先 {@link Writer}
     * @param objList 変換対象の複数データ
     */
    public static void encodeListNullToNull(Writer writer, List<? extends FriendInfo> objList)
            throws IOException {
        if (objList == null) {
            writer.write("null");
            writer.flush();
            return;
        }

        JsonUtil.startArray(writer);

        int limit = objList.size();
        // A separator goes only between elements, so 2 elements get 1 comma. Null elements are
        // written as "null".
        for (int i = 0; i < limit; i++) {
            encodeNullToNull(writer, objList.get(i));
            if (i + 1 < limit) {
                JsonUtil.addSeparator(writer);
            }
        }

        JsonUtil.endArray(writer);

        writer.flush();
    }

    /**
     * JSON へ変換し {@link OutputStream} に書き出す。
     * 
     * この処理においては null な データは "{}" と書き出される。
     * 
     * @param os 出力先 {@link OutputStream}
     * @param obj 変換対象のデータ
     * @see #encodeNullToBlank(Writer, FriendInfo)
     */
    public static void encode(OutputStream os, FriendInfo obj) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(os,
                JsonPullParser.DEFAULT_CHARSET);
        encodeNullToBlank(writer, obj);
    }

    /**
     * JSON へ変換し {@link Writer} に書き出す。
     * 
     * この処理においては null な データは "{}" と書き出される。
     * 
     * @param writer 出力先 {@link Writer}
     * @param obj 変換対象のデータ
     * @see #encodeNullToBlank(Writer, FriendInfo)
     */
    public static void encode(Writer writer, FriendInfo obj) throws IOException {
        encodeNullToBlank(writer, obj);
    }

    /**
     * JSON へ変換し {@link Writer} に書き出す。
     * 
     * data:null -> "{}"
     * 
     * @param writer 出力先 {@link Writer}
     * @param obj 変換対象のデータ
     */
    public static void encodeNullToBlank(Writer writer, FriendInfo obj) throws IOException {
        if (obj == null) {
            writer.write("{}");
            writer.flush();
            return;
        }

        encodeNullToNull(writer, obj);
    }

    /**
     * JSON へ変換し {@link Writer} に書き出す。
     * 
     * data:null -> "null"
     * 
     * @param writer 出力先 {@link Writer}
     * @param obj 変換対象のデータ
     */
    public static void encodeNullToNull(Writer writer, FriendInfo obj) throws IOException {
        // This null branch does not flush. Within a list, the list's final flush covers it.
        if (obj == null) {
            writer.write("null");
            return;
        }

        JsonUtil.startHash(writer);

        encodeValue(writer, obj);

        JsonUtil.endHash(writer);

        writer.flush();
    }

    public static boolean encodeValue(Writer writer, FriendInfo obj) throws IOException {
        
        JsonUtil.putKey(writer, "User");
        // A null user is written as "null" and reads back as null.
        UserGen.encodeNullToNull(writer, obj.getUser());

        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "State");
        JsonUtil.put(writer, obj.getState());

        // Always true, because both fields are always written.
        return true;
    }
}
