/*
 * Converts between JSON and LoginBonusInfo objects: reading walks JsonPullParser events, and
 * writing goes through JsonUtil. The String and InputStream overloads only create a parser and
 * fall through to the parser-based getList and get. get verifies the '{', then loops over keys and
 * lets parseValue fill the matching field, skipping the value of any other key. Three keys carry
 * string lists and one carries an integer, and encodeValue writes them back in a fixed order. The
 * encode variants differ only in whether a null top-level value prints as an empty bracket pair or
 * as null.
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

public class LoginBonusInfoGen {

    /**
     * Parses a JSON array of login bonus objects held in a string; a literal null yields null
     * rather than an empty list.
     */
    public static List<LoginBonusInfo> getList(String json) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        return getList(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json), null);
    }

    public static List<LoginBonusInfo> getList(String json, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
        return getList(parser, listener);
    }

    public static List<LoginBonusInfo> getList(java.io.InputStream stream) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        return getList(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(stream), null);
    }

    public static List<LoginBonusInfo> getList(java.io.InputStream stream, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(stream);
        return getList(parser, listener);
    }

    public static List<LoginBonusInfo> getList(net.vvakame.util.jsonpullparser.JsonPullParser parser) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        return getList(parser, null);
    }

    /**
     * The first getEventType must see '[' or null, and any other token throws, with a distinct
     * message when a '{' was found instead. Elements are read one at a time through get, so a null
     * element becomes a null entry and the listener hears about every element before this method
     * returns.
     */
    public static List<LoginBonusInfo> getList(net.vvakame.util.jsonpullparser.JsonPullParser parser, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        List<LoginBonusInfo> list = new ArrayList<LoginBonusInfo>();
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
        
            // Peeks without consuming, so get still sees each element's first token, and an empty
            // array skips the loop.
            while (parser.lookAhead() != net.vvakame.util.jsonpullparser.JsonPullParser.State.END_ARRAY) {
                LoginBonusInfo tmp;
                tmp = get(parser, listener);
                list.add(tmp);
            }
            // Consumes the closing ']' so the parser is left right after the array for any
            // enclosing reader.
            state = parser.getEventType();
        }
        return list;
    }


    public static LoginBonusInfo get(String json) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        return get(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json), null);
    }

    public static LoginBonusInfo get(String json, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
        return get(parser, listener);
    }

    public static LoginBonusInfo get(java.io.InputStream stream) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        return get(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(stream), null);
    }

    public static LoginBonusInfo get(java.io.InputStream stream, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(stream);
        return get(parser, listener);
    }

    public static LoginBonusInfo get(net.vvakame.util.jsonpullparser.JsonPullParser parser) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        return get(parser, null);
    }

    /**
     * Reads one object. After the opening check, each getEventType in the loop advances to the
     * next KEY, so parseValue must consume exactly one value per key or the loop would see a value
     * where a key belongs. The listener is called only after the closing '}' is read.
     */
    public static LoginBonusInfo get(net.vvakame.util.jsonpullparser.JsonPullParser parser, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, java.lang.IllegalStateException, net.vvakame.util.jsonpullparser.JsonFormatException {
        LoginBonusInfo obj = new LoginBonusInfo();
        net.vvakame.util.jsonpullparser.JsonPullParser.State state;
    
        state = parser.getEventType();
        // A JSON null returns null instead of an empty object, and the listener is told with null.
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
            // discardValue skips the whole value, nested arrays or hashes included, so an unknown
            // key never leaves tokens behind.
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
     * Keys are case-sensitive and must match exactly, including nextBonus in camel case. Any other
     * key returns false so that get discards its value. A missing key leaves that field untouched
     * on the new object, and a repeated key is read again with the later value winning.
     */
    public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, LoginBonusInfo obj) throws IOException, JsonFormatException {
        net.vvakame.util.jsonpullparser.JsonPullParser.State state;
        if ("names".equals(key)) {
            // The value token is left for parserStringList to read as a list of strings.
            obj.setNames(net.vvakame.util.jsonpullparser.util.JsonParseUtil.parserStringList(parser));
        } else if ("textures".equals(key)) {
            obj.setTextures(net.vvakame.util.jsonpullparser.util.JsonParseUtil.parserStringList(parser));
        } else if ("thumbnails".equals(key)) {
            obj.setThumbnails(net.vvakame.util.jsonpullparser.util.JsonParseUtil.parserStringList(parser));
        } else if ("nextBonus".equals(key)) {
            // Advances to the number, then narrows the long to int, so 4294967298 would become 2.
            state = parser.getEventType();
            obj.setNextBonus((int)parser.getValueLong());
        } else {
            return false;
        }
        return true;
    }



    /**
     * Wraps the stream with the parser's default charset. Bytes reach the stream through the
     * flushes the encode methods perform, and the writer is left open along with the stream.
     */
    public static void encodeList(OutputStream out, List<? extends LoginBonusInfo> list) throws IOException {
        Writer writer = new OutputStreamWriter(out, net.vvakame.util.jsonpullparser.JsonPullParser.DEFAULT_CHARSET);
        encodeListNullToBlank(writer, list);
    }

    public static void encodeList(Writer writer, List<? extends LoginBonusInfo> list) throws IOException {
        encodeListNullToBlank(writer, list);
    }

    /**
     * A null list prints as [], whereas encodeListNullToNull prints null.
     */
    public static void encodeListNullToBlank(Writer writer, List<? extends LoginBonusInfo> list) throws IOException {
        if (list == null) {
            writer.write("[]");
            writer.flush();
        } else {
            encodeListNullToNull(writer, list);
        }
    }

    /**
     * Null entries print as null through encodeNullToNull. The separator check i + 1 < max puts
     * one between each pair of neighbours, so a list of four elements gets three separators.
     */
    public static void encodeListNullToNull(Writer writer, List<? extends LoginBonusInfo> list) throws IOException {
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


    public static void encode(OutputStream out, LoginBonusInfo obj) throws IOException {
        Writer writer = new OutputStreamWriter(out, net.vvakame.util.jsonpullparser.JsonPullParser.DEFAULT_CHARSET);
        encodeNullToBlank(writer, obj);
    }

    public static void encode(Writer writer, LoginBonusInfo obj) throws IOException {
        encodeNullToBlank(writer, obj);
    }

    /**
     * A null object prints as {} here and as null in encodeNullToNull.
     */
    public static void encodeNullToBlank(Writer writer, LoginBonusInfo obj) throws IOException {
        if (obj == null) {
            writer.write("{}");
            writer.flush();
        } else {
            encodeNullToNull(writer, obj);
        }
    }

    /**
     * A null object prints as null, so a null element inside a list stays null in the output;
     * otherwise the fields go between braces and the writer is flushed.
     */
    public static void encodeNullToNull(Writer writer, LoginBonusInfo obj) throws IOException {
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
     * Writes names, textures, thumbnails and then nextBonus, with a separator between each pair
     * and no braces, and the three lists go through putStringList. Returns true because all four
     * pairs are written on every call.
     */
    public static boolean encodeValue(Writer writer, LoginBonusInfo obj) throws IOException {
        net.vvakame.util.jsonpullparser.util.JsonUtil.putKey(writer, "names");
        net.vvakame.util.jsonpullparser.util.JsonUtil.putStringList(writer, obj.getNames());
        net.vvakame.util.jsonpullparser.util.JsonUtil.addSeparator(writer);
        net.vvakame.util.jsonpullparser.util.JsonUtil.putKey(writer, "textures");
        net.vvakame.util.jsonpullparser.util.JsonUtil.putStringList(writer, obj.getTextures());
        net.vvakame.util.jsonpullparser.util.JsonUtil.addSeparator(writer);
        net.vvakame.util.jsonpullparser.util.JsonUtil.putKey(writer, "thumbnails");
        net.vvakame.util.jsonpullparser.util.JsonUtil.putStringList(writer, obj.getThumbnails());
        net.vvakame.util.jsonpullparser.util.JsonUtil.addSeparator(writer);
        net.vvakame.util.jsonpullparser.util.JsonUtil.putKey(writer, "nextBonus");
        net.vvakame.util.jsonpullparser.util.JsonUtil.put(writer, obj.getNextBonus());
        return true;
    }

}
