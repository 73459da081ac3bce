/*
 * Converts between JSON text and MissionInfo.MissionInfoResponse objects in both directions
 * through a pull parser. For reading, the String and InputStream overloads build a parser and hand
 * it to getList or get, which consume its events. For each key, get calls parseValue, which fills
 * Missions through MissionInfoGen and passes other keys to ApiResponseGen; a key neither claims
 * has its value discarded. For writing, encode and encodeList go through the NullToBlank variant,
 * then NullToNull, then encodeValue. The parser is the only shared state: every reading method
 * consumes events from it, so it must sit just before the value to read.
 */
package jp.ralvavex.puzzdex.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import jp.brilavia.core.ApiResponseGen;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class MissionInfoResponseGen{
	public static java.util.List<jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse> getList(final String json) throws IOException, JsonFormatException{
		return MissionInfoResponseGen.getList(JsonPullParser.newParser(json), null);
	}

	public static java.util.List<jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse> getList(final String json, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static java.util.List<jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse> getList(final InputStream json) throws IOException, JsonFormatException{
		return MissionInfoResponseGen.getList(JsonPullParser.newParser(json), null);
	}

	public static java.util.List<jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse> getList(final InputStream json, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static java.util.List<jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse> getList(final JsonPullParser parser) throws IOException, JsonFormatException{
		return getList(parser, null);
	}

	/**
	 * Reads the next event: a JSON null gives a null list and the listener receives null, '['
	 * reads elements until the closing bracket, and anything else throws. For "[]", lookAhead sees
	 * END_ARRAY at once and an empty list is returned.
	 */
	public static java.util.List<jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse> getList(final JsonPullParser parser, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		java.util.List<jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse> obj = new ArrayList<jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse>();

		State state = parser.getEventType();
		if(state == State.VALUE_NULL){
			if(listener != null) listener.onAdd(null);
			obj = null;
		}else if(state == State.START_ARRAY){
			// lookAhead peeks without consuming, so each get call still finds the START_HASH (or
			// null) of its element as its first event.
			while(parser.lookAhead() != State.END_ARRAY){
				jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse tmp = get(parser, listener);
				obj.add(tmp);
			}
			// Consumes the END_ARRAY event so the parser is left after the array for the caller.
			parser.getEventType();
		}else if(state == State.START_HASH){
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		}else{
			throw new JsonFormatException("not started '['!");
		}
		return obj;
	}


	public static jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse get(final String json) throws IOException, JsonFormatException{
		return MissionInfoResponseGen.get(JsonPullParser.newParser(json), null);
	}

	public static jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse get(final String json, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse get(final InputStream json) throws IOException, JsonFormatException{
		return MissionInfoResponseGen.get(JsonPullParser.newParser(json), null);
	}

	public static jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse get(final InputStream json, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse get(final JsonPullParser parser) throws IOException, JsonFormatException{
		return get(parser, null);
	}

	/**
	 * Requires the next event to be '{' or null: null returns null after notifying the listener,
	 * '[' and other values throw. Otherwise it loops over KEY events until END_HASH.
	 */
	public static jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse get(final JsonPullParser parser, final OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException{
		jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse obj = new jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse();

		State state = parser.getEventType();
		if(state == State.VALUE_NULL){
			if(listener != null) listener.onAdd(null);
			obj = null;
		}else if(state == State.START_ARRAY){
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		}else if(state != State.START_HASH){
			throw new JsonFormatException("not started '{'!");
		}else{
			// The first event after '{' is either a KEY or END_HASH, so for "{}" the loop body
			// never runs and an empty object is returned.
			state = parser.getEventType();
			for(;state != State.END_HASH; state = parser.getEventType()){
				if(state != State.KEY){
					throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
				}
				// On a KEY event this gives the key name; its value has not been read yet.
				String key = parser.getValueString();

				boolean hit = parseValue(parser, listener, key, obj);
				if(!hit){
					// Skips the whole unclaimed value, nested arrays and objects included, so the
					// next getEventType lands on a KEY or END_HASH.
					parser.discardValue();
				}
			}
			// The listener runs only after every field is set. Nested objects are reported before
			// their parent, because the listener is passed down through parseValue.
			if(listener != null) listener.onAdd(obj);
		}
		return obj;
	}

	/**
	 * Returns true when the key's value was consumed. Returns false when the value is still
	 * unread, and the caller must then discard it.
	 */
	public static boolean parseValue(final JsonPullParser parser, final OnJsonObjectAddListener listener, final String key, final  jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse obj) throws IOException, JsonFormatException{
		if("Missions".equals(key)){
			java.util.List<jp.ralvavex.puzzdex.model.MissionInfo> tmp = MissionInfoGen.getList(parser, listener);
			obj.setMissions(tmp);
		}else if(!ApiResponseGen.parseValue(parser, listener, key, obj)){
			return false;
		}
		return true;
	}


	public static void encodeList(final OutputStream out, final java.util.List<? extends jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse> list) throws IOException{
		// The writer is not closed here; the flush in the methods below pushes the bytes through
		// to out.
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(final Writer writer, final java.util.List<? extends jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse> list) throws IOException{
		encodeListNullToBlank(writer, list);
	}

	/**
	 * At the top level a null list is written as "[]"; encodeListNullToNull would write "null"
	 * instead.
	 */
	public static void encodeListNullToBlank(final Writer writer, final java.util.List<? extends jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse> list) throws IOException{
		if(list == null){
			writer.write("[]");
			writer.flush();
		}else{
			encodeListNullToNull(writer, list);
		}
	}

	public static void encodeListNullToNull(final Writer writer, final java.util.List<? extends jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse> list) throws IOException{
		if(list == null){
			writer.write("null");
			writer.flush();
		}else{
			JsonUtil.startArray(writer);
			int index = 0;
			int size = list.size();
			for(jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse tmp : list){
				encodeNullToNull(writer, tmp);
				// The separator goes only between elements: for three elements, commas follow the
				// first and second but not the third.
				if(++index < size){
					JsonUtil.addSeparator(writer);
				}
			}
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}


	public static void encode(final OutputStream out, final jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse obj) throws IOException{
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(final Writer writer, final jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse obj) throws IOException{
		encodeNullToBlank(writer, obj);
	}

	/**
	 * At the top level a null object is written as "{}", not "null".
	 */
	public static void encodeNullToBlank(final Writer writer, final jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse obj) throws IOException{
		if(obj == null){
			writer.write("{}");
			writer.flush();
		}else{
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * Used for nested values, where a null object must appear as JSON null.
	 */
	public static void encodeNullToNull(final Writer writer, final jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse obj) throws IOException{
		if(obj == null){
			writer.write("null");
		}else{
			JsonUtil.startHash(writer);
			encodeValue(writer, obj);
			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	/**
	 * Writes the fields without braces, so callers wrap it in startHash and endHash. It always
	 * returns true, meaning at least one field was written.
	 */
	public static boolean encodeValue(final Writer writer, final jp.ralvavex.puzzdex.model.MissionInfo.MissionInfoResponse obj) throws IOException{
		{
			// The separator is added only if ApiResponseGen reports that it wrote fields, so
			// "Missions" never follows a stray comma.
			boolean prefix = ApiResponseGen.encodeValue(writer, obj);
			if(prefix){
				JsonUtil.addSeparator(writer);
			}
		}
		{
			JsonUtil.putKey(writer, "Missions");
			// A null Missions list is written as JSON null, not as "[]".
			MissionInfoGen.encodeListNullToNull(writer, obj.getMissions());
		}
		return true;
	}
}
