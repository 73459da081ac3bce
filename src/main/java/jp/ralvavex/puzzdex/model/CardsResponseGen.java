/*
 * Reads and writes CardsResponse objects as JSON, combining a 'Cards' array with the members that
 * ApiResponseGen handles. Parsing runs getList → get → parseValue: parseValue claims 'Cards' for
 * CardInfoGen.getList, hands every other key to ApiResponseGen.parseValue, and get discards any
 * key still unclaimed. Writing runs encode or encodeList → encodeNullToNull → encodeValue, which
 * emits the ApiResponseGen members first and then 'Cards'. The same listener is passed down to
 * CardInfoGen.getList as well as being told about each finished response.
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
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class CardsResponseGen {

	public static List<CardsResponse> getList(String jsonStr) throws IOException, JsonFormatException{
		return getList(JsonPullParser.newParser(jsonStr), null);
	}

	public static List<CardsResponse> getList(String jsonStr, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(jsonStr);
		return getList(parser, listener);
	}

	public static List<CardsResponse> getList(InputStream jsonInputStream) throws IOException, JsonFormatException{
		return getList(JsonPullParser.newParser(jsonInputStream), null);
	}

	public static List<CardsResponse> getList(InputStream jsonInputStream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(jsonInputStream);
		return getList(parser, listener);
	}

	public static List<CardsResponse> getList(JsonPullParser parser) throws IOException, JsonFormatException{
		return getList(parser, null);
	}

	/**
	 * Expects a JSON array of responses or null; null input returns null rather than an empty
	 * list, and a top-level '{' is rejected with a hint that get is wanted.
	 */
	public static List<CardsResponse> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		List<CardsResponse> list = new ArrayList<CardsResponse>();
		State state = parser.getEventType();

		if(state == State.VALUE_NULL) {
			if(listener!=null) {
				listener.onAdd(null);
			}
			list = null;
		} else if(state == State.START_ARRAY) {
			// lookAhead only peeks, so get still receives the '{' or null that starts each
			// element; the loop ends on ']' without consuming it.
			while(parser.lookAhead() != State.END_ARRAY) {
				CardsResponse tmp = get(parser, listener);
				list.add(tmp);
			}

			// Consumes the ']' so the parser ends positioned after the array.
			state = parser.getEventType();	// END_ARRAY

		} else {
			if(state == State.START_HASH) {
				throw new JsonFormatException("not started '['!, Do you want the json hash?");
			}

			throw new JsonFormatException("not started '['!");
		}

		return list;
	}

	public static CardsResponse get(String jsonStr) throws IOException, JsonFormatException{
		return get(JsonPullParser.newParser(jsonStr), null);
	}

	public static CardsResponse get(String jsonStr, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(jsonStr);
		return get(parser, listener);
	}

	public static CardsResponse get(InputStream jsonInputStream) throws IOException, JsonFormatException{
		return get(JsonPullParser.newParser(jsonInputStream), null);
	}

	public static CardsResponse get(InputStream jsonInputStream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(jsonInputStream);
		return get(parser, listener);
	}

	public static CardsResponse get(JsonPullParser parser) throws IOException, JsonFormatException{
		return get(parser, null);
	}

	/**
	 * The parser must sit just before a JSON object or null; the listener is notified of the
	 * response only after its 'Cards' array and all other keys are fully read.
	 */
	public static CardsResponse get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException{
		CardsResponse obj = new CardsResponse();

		State state = parser.getEventType();

		if(state == State.VALUE_NULL) {
			if(listener!=null) {
				listener.onAdd(null);
			}

			return null;

		} else if(state == State.START_HASH) {
			for(;;) {
				// Every value must be consumed by parseValue or discardValue before this pull, or
				// a non-KEY event arrives here and throws.
				state = parser.getEventType();	// KEY or END_HASH
				if(state == State.END_HASH) {	// END_HASH
					break;
				}

				if(state != State.KEY) {
					throw new JsonFormatException("expect KEY. we got unexpected value. " + state );
				}

				String key = parser.getValueString();
				// Keys that neither this class nor ApiResponseGen claims are discarded, keeping
				// the parser aligned on the next KEY.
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


	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, CardsResponse obj)
		throws IOException, JsonFormatException{
		// The match is case-sensitive: 'cards' falls through to ApiResponseGen and, if unclaimed
		// there, is discarded.
		if("Cards".equals(key)) {
			obj.setCards(CardInfoGen.getList(parser, listener));
		} else {
			// Passing the other keys on keeps the ApiResponse members parsed in one place; a false
			// result travels up so get discards the value.
			if(! ApiResponseGen.parseValue(parser, listener, key, obj)) {
				return false;
			}
		}

		return true;
	}


	public static void encodeList(OutputStream out, List<? extends CardsResponse> list) throws IOException {
		OutputStreamWriter ow = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(ow, list);
	}

	public static void encodeList(Writer w, List<? extends CardsResponse> list) throws IOException {
		encodeListNullToBlank(w, list);
	}

	/**
	 * A null list becomes '[]', so null and empty look alike in the output; encodeListNullToNull
	 * writes 'null' instead.
	 */
	public static void encodeListNullToBlank(Writer w, List<? extends CardsResponse> list) throws IOException {
		if(list == null) {// print "[]"
			w.write("[]");
			w.flush();

		} else {// not print "[]"
			encodeListNullToNull(w, list);
		}
	}

	public static void encodeListNullToNull(Writer w, List<? extends CardsResponse> list) throws IOException {
		if(list == null) {// print "null"
			w.write("null");
			w.flush();

		} else {// print
			JsonUtil.startArray(w);		// [

			// For a list of three, commas follow indexes 0 and 1 only, since i+1 < 3 fails at i =
			// 2.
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


	public static void encode(OutputStream out, CardsResponse obj) throws IOException {
		OutputStreamWriter ow = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(ow, obj);
	}

	public static void encode(Writer w, CardsResponse obj) throws IOException {
		encodeNullToBlank(w, obj);
	}

	/**
	 * A null response is written as '{}', which get reads back as an empty CardsResponse rather
	 * than null.
	 */
	public static void encodeNullToBlank(Writer w, CardsResponse obj) throws IOException {
		if(obj == null) {// print "{}"
			w.write("{}");
			w.flush();

		} else {// not print "{}"
			encodeNullToNull(w, obj);
		}
	}

	public static void encodeNullToNull(Writer w, CardsResponse obj) throws IOException {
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
	 * Always returns true and writes no braces; encodeNullToNull adds them around these members.
	 */
	public static boolean encodeValue(Writer w, CardsResponse obj) throws IOException{
		// jp.brilavia.core.ApiResponse が持つメンバ
		if(ApiResponseGen.encodeValue(w, obj)) {
			// The comma depends on ApiResponseGen.encodeValue returning true, and separates its
			// members from the 'Cards' key that follows.
			JsonUtil.addSeparator(w);	// ,
		}

		// "Cards" -> List<CardInfo>
		JsonUtil.putKey(w, "Cards");	// "Cards" :
		// The cards list is passed as is, null included, to CardInfoGen.encodeListNullToNull, and
		// it is the last member, so no comma follows.
		CardInfoGen.encodeListNullToNull(w, obj.getCards());

		return true;
	}

}
