/*
 * Converts between JSON text and InviteResult objects, reading through JsonPullParser events and
 * writing through JsonUtil. The String and InputStream overloads only build a parser and fall
 * through to the parser-based getList and get. get checks for the opening '{', then loops over
 * keys and hands each one to parseValue; any key that parseValue does not recognise has its value
 * skipped. Writing mirrors this: encode and encodeList wrap the output, choose how a null
 * top-level value is printed, and end in encodeValue, which writes whatever
 * ApiResponseGen.encodeValue writes and then the Result key. When a listener is given, it is told
 * about each object once that object is finished.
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

public class InviteResultGen {


    /**
     * Parses a top-level JSON array held in a string; a literal null yields null rather than an
     * empty list.
     */
    public static List<InviteResult> getList(String json) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        return getList(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json), null);
    }

    public static List<InviteResult> getList(String json, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
        return getList(parser, listener);
    }

    public static List<InviteResult> getList(java.io.InputStream stream) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        return getList(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(stream), null);
    }

    public static List<InviteResult> getList(java.io.InputStream stream, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(stream);
        return getList(parser, listener);
    }

    public static List<InviteResult> getList(net.vvakame.util.jsonpullparser.JsonPullParser parser) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        return getList(parser, null);
    }

    /**
     * The parser must sit just before the array, since the first getEventType call consumes the
     * '[' or the null. Each element is read with get, so one malformed element aborts the whole
     * list with JsonFormatException and nothing is returned. For input [{...},null] the list holds
     * an object followed by a null entry, and the listener sees both.
     */
    public static List<InviteResult> getList(net.vvakame.util.jsonpullparser.JsonPullParser parser, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        List<InviteResult> list = new ArrayList<InviteResult>();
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
        
            // lookAhead peeks without consuming, so the closing bracket is left for the
            // getEventType below, and an empty array [] never enters the loop.
            while (parser.lookAhead() != net.vvakame.util.jsonpullparser.JsonPullParser.State.END_ARRAY) {
                InviteResult tmp;
                tmp = get(parser, listener);
                list.add(tmp);
            }
            // Consumes the closing ']' so the parser sits just past the array, which matters when
            // this list is nested inside a larger document.
            state = parser.getEventType();
        }
        return list;
    }


    public static InviteResult get(String json) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        return get(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json), null);
    }

    public static InviteResult get(String json, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
        return get(parser, listener);
    }

    public static InviteResult get(java.io.InputStream stream) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        return get(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(stream), null);
    }

    public static InviteResult get(java.io.InputStream stream, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        net.vvakame.util.jsonpullparser.JsonPullParser parser = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(stream);
        return get(parser, listener);
    }

    public static InviteResult get(net.vvakame.util.jsonpullparser.JsonPullParser parser) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
        return get(parser, null);
    }

    /**
     * Reads one object. getEventType advances the parser, so after the opening check each loop
     * pass reads the next KEY event, and parseValue must consume exactly that key's value. The
     * listener receives the object only after every key has been read and '}' has been reached.
     */
    public static InviteResult get(net.vvakame.util.jsonpullparser.JsonPullParser parser, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, java.lang.IllegalStateException, net.vvakame.util.jsonpullparser.JsonFormatException {
        InviteResult obj = new InviteResult();
        net.vvakame.util.jsonpullparser.JsonPullParser.State state;
    
        state = parser.getEventType();
        // A JSON null produces a null result rather than an empty object, and the listener is
        // still called with null.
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
            // For an unknown key such as "Other":[1,2], discardValue skips the whole value however
            // deeply it nests, so the next pass lands on a key or '}' again.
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
     * Returns true once the value for key has been consumed into obj. Result is matched
     * case-sensitively and checked first, and any other key goes to ApiResponseGen.parseValue; a
     * false from both tells get to skip the value.
     */
    public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, InviteResult obj) throws IOException, JsonFormatException {
        net.vvakame.util.jsonpullparser.JsonPullParser.State state;
        if ("Result".equals(key)) {
            // Moves from the key to its value event so that getValueString reads the value and not
            // the key name.
            state = parser.getEventType();
            obj.setResult(parser.getValueString());
        } else if (jp.brilavia.core.ApiResponseGen.parseValue(parser, listener, key, obj)) {
        } else {
            return false;
        }
        return true;
    }



    /**
     * Wraps the stream in a writer using the parser's default charset. Output reaches the stream
     * through the flush at the end of encoding, and the writer is not closed, so the stream stays
     * open.
     */
    public static void encodeList(OutputStream out, List<? extends InviteResult> list) throws IOException {
        Writer writer = new OutputStreamWriter(out, net.vvakame.util.jsonpullparser.JsonPullParser.DEFAULT_CHARSET);
        encodeListNullToBlank(writer, list);
    }

    public static void encodeList(Writer writer, List<? extends InviteResult> list) throws IOException {
        encodeListNullToBlank(writer, list);
    }

    /**
     * A null list prints as [], unlike encodeListNullToNull, which prints null.
     */
    public static void encodeListNullToBlank(Writer writer, List<? extends InviteResult> list) throws IOException {
        if (list == null) {
            writer.write("[]");
            writer.flush();
        } else {
            encodeListNullToNull(writer, list);
        }
    }

    /**
     * Each element goes through encodeNullToNull, so a null entry prints as null inside the array.
     * Separators go only between elements: three items get one after index 0 and one after index
     * 1, and none after the last. An empty list prints just the brackets.
     */
    public static void encodeListNullToNull(Writer writer, List<? extends InviteResult> list) throws IOException {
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


    public static void encode(OutputStream out, InviteResult obj) throws IOException {
        Writer writer = new OutputStreamWriter(out, net.vvakame.util.jsonpullparser.JsonPullParser.DEFAULT_CHARSET);
        encodeNullToBlank(writer, obj);
    }

    public static void encode(Writer writer, InviteResult obj) throws IOException {
        encodeNullToBlank(writer, obj);
    }

    /**
     * A null object prints as {}, so the reader always gets a hash; encodeNullToNull prints null
     * instead.
     */
    public static void encodeNullToBlank(Writer writer, InviteResult obj) throws IOException {
        if (obj == null) {
            writer.write("{}");
            writer.flush();
        } else {
            encodeNullToNull(writer, obj);
        }
    }

    public static void encodeNullToNull(Writer writer, InviteResult obj) throws IOException {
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
     * Writes the fields without surrounding braces so callers can embed them.
     * ApiResponseGen.encodeValue writes its fields first and returns whether it wrote any, and the
     * separator is added only in that case, so the output never starts with a stray comma. Returns
     * true because the Result pair is written on every call.
     */
    public static boolean encodeValue(Writer writer, InviteResult obj) throws IOException {
        if (jp.brilavia.core.ApiResponseGen.encodeValue(writer, obj)) {
            net.vvakame.util.jsonpullparser.util.JsonUtil.addSeparator(writer);
        }
        net.vvakame.util.jsonpullparser.util.JsonUtil.putKey(writer, "Result");
        net.vvakame.util.jsonpullparser.util.JsonUtil.put(writer, obj.getResult());
        return true;
    }

}
