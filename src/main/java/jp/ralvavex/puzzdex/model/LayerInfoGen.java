/*
 * Converts between JSON and LayerInfo objects, reading with JsonPullParser and writing with
 * JsonUtil. All String and InputStream overloads build a parser and fall through to the
 * parser-based getList and get. get checks for '{', then loops over keys and hands each one to
 * parseValue, which either fills one field or reports the key as unknown so that its value is
 * skipped. The Foes value is delegated to FoeMasterGen for both reading and writing, using the
 * same parser or writer, so the nested array is handled in the same pass. The encode variants
 * differ only in how a null top-level value is printed.
 */
package jp.ralvavex.puzzdex.model;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class LayerInfoGen {

    /**
     * Parses a JSON array of layers held in a string; a literal null gives null, not an empty
     * list.
     */
    public static List<LayerInfo> getList(String json) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        return getList(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json), null);
    }

    public static List<LayerInfo> getList(String json, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
        return getList(parser, listener);
    }

    public static List<LayerInfo> getList(java.io.InputStream stream) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        return getList(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(stream), null);
    }

    public static List<LayerInfo> getList(java.io.InputStream stream, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(stream);
        return getList(parser, listener);
    }

    public static List<LayerInfo> getList(net.vvakame.util.jsonpullparser.JsonPullParser parser) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        return getList(parser, null);
    }

    /**
     * Expects the parser to sit before '[' or null, and the first getEventType consumes that
     * token. Each element goes through get, so [null,{...}] yields a list with a null followed by
     * a LayerInfo. A single bad element throws JsonFormatException for the whole list.
     */
    public static List<LayerInfo> getList(net.vvakame.util.jsonpullparser.JsonPullParser parser, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        List<LayerInfo> list = new ArrayList<LayerInfo>();
        net.vvakame.util.jsonpullparser.JsonPullParser.State state;
        state = parser.getEventType();
        if (state == net.vvakame.util.jsonpullparser.JsonPullParser.State.VALUE_NULL) {
            if (listener != null) {
                listener.onAdd(null);
            }
            list = null;
        } else {
            if (state != net.vvakame.util.jsonpullparser.JsonPullParser.State.START_ARRAY) {
                if (state == net.vvakame.util.jsonpullparser.JsonPullParser.State.START_HASH) {
                    throw new net.vvakame.util.jsonpullparser.JsonFormatException("not started '['!, Do you want the json hash?");
                } else {
                    throw new net.vvakame.util.jsonpullparser.JsonFormatException("not started '['!");
                }
            }
        
            // lookAhead leaves the next token unread, so get still sees the element's '{' or null,
            // and [] yields an empty list.
            while (parser.lookAhead() != net.vvakame.util.jsonpullparser.JsonPullParser.State.END_ARRAY) {
                LayerInfo tmp;
                tmp = get(parser, listener);
                list.add(tmp);
            }
            // Consumes ']' so that a caller reading further, such as an enclosing object, resumes
            // after the array.
            state = parser.getEventType();
        }
        return list;
    }


    public static LayerInfo get(String json) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        return get(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json), null);
    }

    public static LayerInfo get(String json, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
        return get(parser, listener);
    }

    public static LayerInfo get(java.io.InputStream stream) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        return get(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(stream), null);
    }

    public static LayerInfo get(java.io.InputStream stream, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(stream);
        return get(parser, listener);
    }

    public static LayerInfo get(net.vvakame.util.jsonpullparser.JsonPullParser parser) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        return get(parser, null);
    }

    /**
     * Reads one object. Because getEventType advances the parser, each loop pass after the opening
     * check lands on the next KEY event, and parseValue must consume exactly that key's value. The
     * listener receives the finished object only after '}' has been read.
     */
    public static LayerInfo get(net.vvakame.util.jsonpullparser.JsonPullParser parser, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, java.lang.IllegalStateException, net.vvakame.util.jsonpullparser.JsonFormatException {
        LayerInfo obj = new LayerInfo();
        net.vvakame.util.jsonpullparser.JsonPullParser.State state;
    
        state = parser.getEventType();
        // A JSON null gives a null result, and the listener still receives null.
        if (state == net.vvakame.util.jsonpullparser.JsonPullParser.State.VALUE_NULL) {
            if (listener != null) {
                listener.onAdd(null);
            }
            return null;
        }
        if (state != net.vvakame.util.jsonpullparser.JsonPullParser.State.START_HASH) {
            if (state == net.vvakame.util.jsonpullparser.JsonPullParser.State.START_ARRAY) {
                throw new net.vvakame.util.jsonpullparser.JsonFormatException("not started '{'! Do you want the json array?");
            } else {
                throw new net.vvakame.util.jsonpullparser.JsonFormatException("not started '{'!");
            }
        }
    
        // 値ループ
        while ((state = parser.getEventType()) != net.vvakame.util.jsonpullparser.JsonPullParser.State.END_HASH) {
            if(state != net.vvakame.util.jsonpullparser.JsonPullParser.State.KEY) {
                // ここには来ないはず...
                throw new net.vvakame.util.jsonpullparser.JsonFormatException("expect KEY. we got unexpected value. " + state);
            }
            String key = parser.getValueString();
            // discardValue skips the whole value of an unrecognised key, so the loop next sees
            // another key or '}'.
            if(!parseValue(parser, listener, key, obj)) {
                	// 何もソレに当てはまらなかったらskip
                parser.discardValue();
            }
        }
        if (listener != null) {
            listener.onAdd(obj);
        }
        return obj;
    }

    /**
     * Keys are matched case-sensitively: quest_master_id, layer and card_index in snake case, and
     * Foes capitalised. If a key appears twice it is read twice and the later value wins. A
     * missing key leaves its field at the Java default, which is 0 for the ints and null for foes.
     */
    public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, LayerInfo obj) throws IOException, JsonFormatException {
        net.vvakame.util.jsonpullparser.JsonPullParser.State state;
        if ("quest_master_id".equals(key)) {
            state = parser.getEventType();
            // Advances to the number and narrows it from long to int; a value outside the int
            // range keeps only its low 32 bits, so 4294967297 becomes 1.
            obj.setQuestMasterId((int)parser.getValueLong());
        } else if ("layer".equals(key)) {
            state = parser.getEventType();
            obj.setLayer((int)parser.getValueLong());
        } else if ("card_index".equals(key)) {
            state = parser.getEventType();
            obj.setCardIndex((int)parser.getValueLong());
        } else if ("Foes".equals(key)) {
            // There is no getEventType call here because the value token is left for
            // FoeMasterGen.getList to read, and it receives the same listener.
            obj.setFoes(jp.ralvavex.puzzdex.model.FoeMasterGen.getList(parser, listener));
        } else {
            return false;
        }
        return true;
    }



    /**
     * Wraps the stream in a writer with the parser's default charset. Output reaches the stream
     * through the flushes in the encode methods, and the writer is never closed.
     */
    public static void encodeList(OutputStream out, List<? extends LayerInfo> list) throws IOException {
        Writer writer = new OutputStreamWriter(out, net.vvakame.util.jsonpullparser.JsonPullParser.DEFAULT_CHARSET);
        encodeListNullToBlank(writer, list);
    }

    public static void encodeList(Writer writer, List<? extends LayerInfo> list) throws IOException {
        encodeListNullToBlank(writer, list);
    }

    public static void encodeListNullToBlank(Writer writer, List<? extends LayerInfo> list) throws IOException {
        if (list == null) {
            writer.write("[]");
            writer.flush();
        } else {
            encodeListNullToNull(writer, list);
        }
    }

    /**
     * Null elements print as null through encodeNullToNull. A separator follows every element
     * except the last, so two elements get one separator and an empty list prints just the
     * brackets.
     */
    public static void encodeListNullToNull(Writer writer, List<? extends LayerInfo> list) throws IOException {
        if (list == null) {
            writer.write("null");
            writer.flush();
        } else {
            net.vvakame.util.jsonpullparser.util.JsonUtil.startArray(writer);
        
            int i = 0;
            int max = list.size();
            while (i < max) {
                encodeNullToNull(writer, list.get(i));
                if (i + 1 < max) {
                    net.vvakame.util.jsonpullparser.util.JsonUtil.addSeparator(writer);
                }
                i++;
            }
            net.vvakame.util.jsonpullparser.util.JsonUtil.endArray(writer);
            writer.flush();
        }
    }


    public static void encode(OutputStream out, LayerInfo obj) throws IOException {
        Writer writer = new OutputStreamWriter(out, net.vvakame.util.jsonpullparser.JsonPullParser.DEFAULT_CHARSET);
        encodeNullToBlank(writer, obj);
    }

    public static void encode(Writer writer, LayerInfo obj) throws IOException {
        encodeNullToBlank(writer, obj);
    }

    /**
     * A null object prints as {} here, but as null in encodeNullToNull.
     */
    public static void encodeNullToBlank(Writer writer, LayerInfo obj) throws IOException {
        if (obj == null) {
            writer.write("{}");
            writer.flush();
        } else {
            encodeNullToNull(writer, obj);
        }
    }

    public static void encodeNullToNull(Writer writer, LayerInfo obj) throws IOException {
		if (obj == null) {
            writer.write("null");
		} else {
		    net.vvakame.util.jsonpullparser.util.JsonUtil.startHash(writer);
		    encodeValue(writer, obj);
		    net.vvakame.util.jsonpullparser.util.JsonUtil.endHash(writer);
            writer.flush();
		}
    }


    /**
     * Writes the four pairs in a fixed order with a separator between each and no braces; Foes is
     * written by FoeMasterGen.encodeListNullToNull on the same writer. Returns true because every
     * call writes these pairs.
     */
    public static boolean encodeValue(Writer writer, LayerInfo obj) throws IOException {
        net.vvakame.util.jsonpullparser.util.JsonUtil.putKey(writer, "quest_master_id");
        net.vvakame.util.jsonpullparser.util.JsonUtil.put(writer, obj.getQuestMasterId());
        net.vvakame.util.jsonpullparser.util.JsonUtil.addSeparator(writer);
        net.vvakame.util.jsonpullparser.util.JsonUtil.putKey(writer, "layer");
        net.vvakame.util.jsonpullparser.util.JsonUtil.put(writer, obj.getLayer());
        net.vvakame.util.jsonpullparser.util.JsonUtil.addSeparator(writer);
        net.vvakame.util.jsonpullparser.util.JsonUtil.putKey(writer, "card_index");
        net.vvakame.util.jsonpullparser.util.JsonUtil.put(writer, obj.getCardIndex());
        net.vvakame.util.jsonpullparser.util.JsonUtil.addSeparator(writer);
        net.vvakame.util.jsonpullparser.util.JsonUtil.putKey(writer, "Foes");
        jp.ralvavex.puzzdex.model.FoeMasterGen.encodeListNullToNull(writer, obj.getFoes());
        return true;
    }

}
