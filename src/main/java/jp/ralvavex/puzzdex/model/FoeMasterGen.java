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
 * 標的キャラデータ のための POJO <-> JSON Encoder/Decoder.
 */
public class FoeMasterGen {
    /**
     * JSON から複数データを各種引数とベースに分解する。パース結果を返す。
     * 
     * @param code JSON 文字列
     * @return 分解したデータ
     */
    public static List<FoeMaster> getList(String code) throws IOException,
            JsonFormatException {
        return getList(JsonPullParser.newParser(code), null);
    }

    /**
     * JSON から複数データを各種引数とベースに分解する。パース結果を返す。
     * 
     * @param code JSON 文字列
     * @param listener {@link FoeMaster} の生成時に callback を受け取る Listener
     * @return 分解したデータ
     */
    public static List<FoeMaster> getList(String code, OnJsonObjectAddListener listener)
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
    public static List<FoeMaster> getList(InputStream is) throws IOException,
            JsonFormatException {
        return getList(JsonPullParser.newParser(is), null);
    }

    /**
     * JSON から複数データを各種引数とベースに分解する。パース結果を返す。
     * 
     * @param is JSON 文字列を出力する {@link InputStream}
     * @param listener {@link FoeMaster} の生成時に callback を受け取る Listener
     * @return 分解したデータ
     */
    public static List<FoeMaster> getList(InputStream is, OnJsonObjectAddListener listener)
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
    public static List<FoeMaster> getList(JsonPullParser parser) throws IOException,
            JsonFormatException {
        return getList(parser, null);
    }

    /**
     * JSON から複数データを各種引数とベースに分解する。パース結果を返す。
     * 
     * @param parser {@link JsonPullParser} のインスタンス
     * @param listener {@link FoeMaster} の生成時に callback を受け取る Listener
     * @return 分解したデータ
     */
    public static List<FoeMaster> getList(JsonPullParser parser, OnJsonObjectAddListener listener)
            throws IOException, JsonFormatException {
        // The list is built before the null check, but a JSON null returns null, not an empty
        // list. The listener still gets onAdd(null).
        List<FoeMaster> list = new ArrayList<FoeMaster>();

        State event = parser.getEventType();
        if (event == State.VALUE_NULL) {
            if(listener != null) {
                listener.onAdd(null);
            }
            return null;
        }
        // Only an array is accepted here. A hash gets a message that points to get() instead.
        if (event != State.START_ARRAY) {
            if (event == State.START_HASH) {
               throw new JsonFormatException("not started '['!, Do you want the json hash?");
            }
            throw new JsonFormatException("not started '['!");
        }

        // lookAhead peeks without consuming, so get() still sees each element from its own start.
        // "[]" gives an empty list. A null element is added as null.
        do {
            if (parser.lookAhead() == State.END_ARRAY) {
                break;
            }
            FoeMaster tmp = get(parser, listener);
            list.add(tmp);
        } while (true);

        // This call consumes the closing bracket, so the parser sits after the array when a caller
        // goes on reading. The value itself is not used.
        event = parser.getEventType();

        return list;
    }

    /**
     * JSON から各種引数とベースに分解する。パース結果を返す。
     * 
     * @param code JSON 文字列
     * @return 分解したデータ
     */
    public static FoeMaster get(String code) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(code), null);
    }
    
    /**
     * JSON から各種引数とベースに分解する。パース結果を返す。
     * 
     * @param code JSON 文字列
     * @param listener {@link FoeMaster} の生成時に callback を受け取る Listener
     * @return 分解したデータ
     */
    public static FoeMaster get(String code, OnJsonObjectAddListener listener)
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
    public static FoeMaster get(InputStream is) throws IOException,
            JsonFormatException {
        return get(JsonPullParser.newParser(is), null);
    }

    /**
     * JSON から各種引数とベースに分解する。パース結果を返す。
     * 
     * @param is JSON 文字列を出力する {@link InputStream}
     * @param listener {@link FoeMaster} の生成時に callback を受け取る Listener
     * @return 分解したデータ
     */
    public static FoeMaster get(InputStream is, OnJsonObjectAddListener listener)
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
    public static FoeMaster get(JsonPullParser parser) throws IOException,
            JsonFormatException {
        return get(parser, null);
    }

    /**
     * JSON から各種引数とベースに分解する。パース結果を返す。
     * 
     * @param parser {@link JsonPullParser} のインスタンス
     * @param listener {@link FoeMaster} の生成時に callback を受け取る Listener
     * @return 分解したデータ
     */
    public static FoeMaster get(JsonPullParser parser, OnJsonObjectAddListener listener)
            throws IOException, IllegalStateException, JsonFormatException {
        FoeMaster obj = new FoeMaster();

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

        // Each getEventType call advances the parser. The loop runs until the matching '}'. If a
        // key appears twice, the later value overwrites the earlier one.
        while ((event = parser.getEventType()) != State.END_HASH) {
            if (event != State.KEY) {
                throw new JsonFormatException(
                        "expect KEY. we got unexpected value. " + event);
            }
            String key = parser.getValueString();

            if (parseValue(parser, listener, key, obj)) {
                continue;
            }

            // discardValue skips an unknown key's whole value, nested parts included, so the next
            // pass starts on a KEY.
            parser.discardValue();
        }

        // onAdd runs only after the closing brace, so the listener sees a fully filled object.
        if(listener != null) {
            listener.onAdd(obj);
        }
        return obj;
    }

    /**
     * Returns true only after it has consumed the value for key. False leaves the value for the
     * caller to discard. Keys are case-sensitive and must match what encodeValue writes. This
     * class's keys are tried before CharaInfoGen's, so a key known to both is handled here.
     */
    public static boolean parseValue(JsonPullParser parser,
            OnJsonObjectAddListener listener, String key, FoeMaster obj)
            throws IOException, JsonFormatException {

        if ("foe_master_id".equals(key)) {
            // Advances onto the value before reading it. The (int) cast keeps only the low 32
            // bits, so 4294967297 becomes 1.
            parser.getEventType();
            obj.setFoeMasterId((int) parser.getValueLong());

            return true;
        }
        if ("skill_master_id".equals(key)) {
            parser.getEventType();
            obj.setSkillMasterId((int) parser.getValueLong());

            return true;
        }
        if ("skill_rate".equals(key)) {
            parser.getEventType();
            obj.setSkillRate((int) parser.getValueLong());

            return true;
        }
        if ("character_master_id".equals(key)) {
            parser.getEventType();
            obj.setCharacterMasterId((int) parser.getValueLong());

            return true;
        }
        if ("counter_min".equals(key)) {
            parser.getEventType();
            obj.setCounterMin((int) parser.getValueLong());

            return true;
        }
        if ("counter_max".equals(key)) {
            parser.getEventType();
            obj.setCounterMax((int) parser.getValueLong());

            return true;
        }
        if ("attack_interval".equals(key)) {
            parser.getEventType();
            obj.setAttackInterval((int) parser.getValueLong());

            return true;
        }
        if ("deform_id".equals(key)) {
            parser.getEventType();
            obj.setDeformId((int) parser.getValueLong());

            return true;
        }
        if ("is_boss".equals(key)) {
            parser.getEventType();
            obj.setIsBoss((int) parser.getValueLong());

            return true;
        }
        if ("CardInfo".equals(key)) {
            // CardInfoGen.get reads the nested value itself, so there is no getEventType call
            // here. A JSON null leaves cardInfo null.
            CardInfo tmp = CardInfoGen.get(parser, listener);
            obj.setCardInfo(tmp);

            return true;
        }
        if ("IsAllAttack".equals(key)) {
            parser.getEventType();
            obj.setAllAttack(parser.getValueBoolean());

            return true;
        }
        // Any key not handled above is offered to the CharaInfo fields.
        if(CharaInfoGen.parseValue(parser, listener, key, obj)) {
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
    public static void encodeList(OutputStream os, List<? extends FoeMaster> objList)
            throws IOException {
        // The writer is not closed here. The caller keeps ownership of os, and the callee flushes.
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
    public static void encodeList(Writer writer, List<? extends FoeMaster> objList)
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
    public static void encodeListNullToBlank(Writer writer, List<? extends FoeMaster> objList)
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
    public static void encodeListNullToNull(Writer writer, List<? extends FoeMaster> objList)
            throws IOException {
        if (objList == null) {
            writer.write("null");
            writer.flush();
            return;
        }

        JsonUtil.startArray(writer);

        int limit = objList.size();
        // A separator goes only between elements, so 3 elements get 2 commas. Null elements are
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
     * @see #encodeNullToBlank(Writer, FoeMaster)
     */
    public static void encode(OutputStream os, FoeMaster obj) throws IOException {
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
     * @see #encodeNullToBlank(Writer, FoeMaster)
     */
    public static void encode(Writer writer, FoeMaster obj) throws IOException {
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
    public static void encodeNullToBlank(Writer writer, FoeMaster obj) throws IOException {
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
    public static void encodeNullToNull(Writer writer, FoeMaster obj) throws IOException {
        // Unlike the other null branches, this one does not flush. Inside a list, the list's final
        // flush covers it.
        if (obj == null) {
            writer.write("null");
            return;
        }

        JsonUtil.startHash(writer);

        encodeValue(writer, obj);

        JsonUtil.endHash(writer);

        writer.flush();
    }

    public static boolean encodeValue(Writer writer, FoeMaster obj) throws IOException {
        
        // The CharaInfo fields are written first. A comma follows only if CharaInfoGen reports
        // that it wrote something.
        if (CharaInfoGen.encodeValue(writer, obj)) {
            JsonUtil.addSeparator(writer);
        }

        JsonUtil.putKey(writer, "foe_master_id");
        JsonUtil.put(writer, obj.getFoeMasterId());

        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "skill_master_id");
        JsonUtil.put(writer, obj.getSkillMasterId());

        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "skill_rate");
        JsonUtil.put(writer, obj.getSkillRate());

        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "character_master_id");
        JsonUtil.put(writer, obj.getCharacterMasterId());

        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "counter_min");
        JsonUtil.put(writer, obj.getCounterMin());

        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "counter_max");
        JsonUtil.put(writer, obj.getCounterMax());

        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "attack_interval");
        JsonUtil.put(writer, obj.getAttackInterval());

        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "deform_id");
        JsonUtil.put(writer, obj.getDeformId());

        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "is_boss");
        JsonUtil.put(writer, obj.getIsBoss());

        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "CardInfo");
        // A null cardInfo is written as "null", which reads back as null through CardInfoGen.get.
        CardInfoGen.encodeNullToNull(writer, obj.getCardInfo());

        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "IsAllAttack");
        JsonUtil.put(writer, obj.isAllAttack());

        // Always true, because this class's fields are always written. A caller uses the result to
        // decide whether a separator is needed.
        return true;
    }
}
