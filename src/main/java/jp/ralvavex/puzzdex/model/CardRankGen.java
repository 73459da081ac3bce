/*
 * Converts between JSON text and CardRank objects in both directions, using a pull parser for
 * input and JsonUtil writers for output. Every getList and get overload builds a JsonPullParser
 * and funnels into its parser-taking form. getList calls get once per array element, and get calls
 * parseValue once per key. On output, the encode and encodeList entry points choose how a null
 * root is written, then encodeNullToNull wraps encodeValue's fields in braces.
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
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class CardRankGen {

	public static List<CardRank> getList(String jsonStr) throws IOException, JsonFormatException{
		return getList(JsonPullParser.newParser(jsonStr), null);
	}

	public static List<CardRank> getList(String jsonStr, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(jsonStr);
		return getList(parser, listener);
	}

	public static List<CardRank> getList(InputStream jsonInputStream) throws IOException, JsonFormatException{
		return getList(JsonPullParser.newParser(jsonInputStream), null);
	}

	public static List<CardRank> getList(InputStream jsonInputStream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(jsonInputStream);
		return getList(parser, listener);
	}

	public static List<CardRank> getList(JsonPullParser parser) throws IOException, JsonFormatException{
		return getList(parser, null);
	}

	/**
	 * A JSON null returns a null list, not an empty one, and passes null to the listener; '[]'
	 * returns an empty list; any other first event, including '{', throws JsonFormatException.
	 */
	public static List<CardRank> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		List<CardRank> list = new ArrayList<CardRank>();
		State state = parser.getEventType();

		if(state == State.VALUE_NULL) {
			if(listener!=null) {
				listener.onAdd(null);
			}
			list = null;
		} else if(state == State.START_ARRAY) {
			// lookAhead peeks without consuming, leaving the element's opening event for get to
			// pull; for [{..},{..}] the loop runs twice and stops at ']'.
			while(parser.lookAhead() != State.END_ARRAY) {
				CardRank tmp = get(parser, listener);
				list.add(tmp);
			}

			// Consumes the closing ']' so the parser sits after the array, ready for whatever
			// encloses it.
			state = parser.getEventType();	// END_ARRAY

		} else {
			if(state == State.START_HASH) {
				throw new JsonFormatException("not started '['!, Do you want the json hash?");
			}

			throw new JsonFormatException("not started '['!");
		}

		return list;
	}

	public static CardRank get(String jsonStr) throws IOException, JsonFormatException{
		return get(JsonPullParser.newParser(jsonStr), null);
	}

	public static CardRank get(String jsonStr, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(jsonStr);
		return get(parser, listener);
	}

	public static CardRank get(InputStream jsonInputStream) throws IOException, JsonFormatException{
		return get(JsonPullParser.newParser(jsonInputStream), null);
	}

	public static CardRank get(InputStream jsonInputStream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(jsonInputStream);
		return get(parser, listener);
	}

	public static CardRank get(JsonPullParser parser) throws IOException, JsonFormatException{
		return get(parser, null);
	}

	/**
	 * The caller must leave the parser just before the value, because this method pulls the first
	 * event itself; the listener sees each object only after all of its keys have been read.
	 */
	public static CardRank get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException{
		CardRank obj = new CardRank();

		State state = parser.getEventType();

		if(state == State.VALUE_NULL) {
			if(listener!=null) {
				listener.onAdd(null);
			}

			return null;

		} else if(state == State.START_HASH) {
			for(;;) {
				// Each pass consumes one key, and parseValue or discardValue must consume its
				// value; otherwise the next pass meets a value where a KEY is expected and throws.
				state = parser.getEventType();	// KEY or END_HASH
				if(state == State.END_HASH) {	// END_HASH
					break;
				}

				if(state != State.KEY) {
					throw new JsonFormatException("expect KEY. we got unexpected value. " + state );
				}

				String key = parser.getValueString();
				// Unknown keys are skipped, so extra fields in the input are tolerated; a repeated
				// known key overwrites the earlier value.
				if(! parseValue(parser, listener, key, obj)) {
					parser.discardValue();
				}
			}// for(;;)

		} else {
			if(state == State.START_ARRAY) {
				throw new JsonFormatException("not started '{'! Do you want the json array?");
			}

			throw new JsonFormatException("not started '{'!");
		}


		if(listener!=null) {
			listener.onAdd(obj);
		}

		return obj;
	}


	/**
	 * Returns true only for keys it consumed, after pulling the value event itself; the (int) cast
	 * keeps the low 32 bits of the long.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, CardRank obj)
		throws IOException, JsonFormatException{
		if("rank".equals(key)) {
			parser.getEventType();	// VALUE
			obj.setRank((int) parser.getValueLong());
		} else if("exp_sum".equals(key)) {
			parser.getEventType();	// VALUE
			obj.setExpSum((int) parser.getValueLong());
		} else {
			return false;
		}

		return true;
	}


	public static void encodeList(OutputStream out, List<? extends CardRank> list) throws IOException {
		OutputStreamWriter ow = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(ow, list);
	}

	public static void encodeList(Writer w, List<? extends CardRank> list) throws IOException {
		encodeListNullToBlank(w, list);
	}

	/**
	 * A null list is written as '[]', so a reader of the output cannot tell null from empty;
	 * encodeListNullToNull keeps that distinction.
	 */
	public static void encodeListNullToBlank(Writer w, List<? extends CardRank> list) throws IOException {
		if(list == null) {// print "[]"
			w.write("[]");
			w.flush();

		} else {// not print "[]"
			encodeListNullToNull(w, list);
		}
	}

	public static void encodeListNullToNull(Writer w, List<? extends CardRank> list) throws IOException {
		if(list == null) {// print "null"
			w.write("null");
			w.flush();

		} else {// print
			JsonUtil.startArray(w);		// [

			// Commas go only between elements: with two items, index 0 gets one (1 < 2) and index
			// 1 does not; null elements are written as null.
			for(int i=0,to=list.size();i<to;i++) {
				encodeNullToNull(w, list.get(i));
				if(i+1 < to){
					JsonUtil.addSeparator(w);	// ,
				}
			}

			JsonUtil.endArray(w);	// ]

			w.flush();
		}
	}


	public static void encode(OutputStream out, CardRank obj) throws IOException {
		OutputStreamWriter ow = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(ow, obj);
	}

	public static void encode(Writer w, CardRank obj) throws IOException {
		encodeNullToBlank(w, obj);
	}

	/**
	 * A null object is written as '{}', which get reads back as a new CardRank with no field set
	 * rather than null.
	 */
	public static void encodeNullToBlank(Writer w, CardRank obj) throws IOException {
		if(obj == null) {// print "{}"
			w.write("{}");
			w.flush();

		} else {// not print "{}"
			encodeNullToNull(w, obj);
		}
	}

	public static void encodeNullToNull(Writer w, CardRank obj) throws IOException {
		if(obj == null) {// print "null"
			w.write("null");

		} else {// print
			JsonUtil.startHash(w);	// {

			encodeValue(w, obj);

			JsonUtil.endHash(w);	// }

			w.flush();
		}

	}

	/**
	 * Writes both pairs without braces or a trailing comma and always returns true, so a caller
	 * that supplies the braces can embed these members in a larger object.
	 */
	public static boolean encodeValue(Writer w, CardRank obj) throws IOException{
		// "rank" -> Int
		JsonUtil.putKey(w, "rank");	// "rank" :
		JsonUtil.put(w, obj.getRank());

		JsonUtil.addSeparator(w);	// ,

		// "exp_sum" -> Int
		JsonUtil.putKey(w, "exp_sum");	// "exp_sum" :
		JsonUtil.put(w, obj.getExpSum());

		return true;
	}

}
