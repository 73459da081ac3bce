/*
 * Converts between JSON text and MissionMaster objects through a pull parser. For reading, the
 * String and InputStream overloads build a parser for getList or get, and get walks one object's
 * keys, calling parseValue for each. parseValue maps fourteen fixed key names to setters, passes
 * "Foe" to FoeMasterGen, and returns false for unknown keys so that get discards their values. For
 * writing, encode and encodeList wrap an OutputStream in a writer using the parser's default
 * charset and go through the NullToBlank, then NullToNull, then encodeValue steps. Every reading
 * method consumes events from the one parser, so it must be positioned just before the value to
 * read.
 */
package jp.ralvavex.puzzdex.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class MissionMasterGen{
	public static java.util.List<jp.ralvavex.puzzdex.model.MissionMaster> getList(final String json) throws IOException, JsonFormatException{
		return MissionMasterGen.getList(JsonPullParser.newParser(json), null);
	}

	public static java.util.List<jp.ralvavex.puzzdex.model.MissionMaster> getList(final String json, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static java.util.List<jp.ralvavex.puzzdex.model.MissionMaster> getList(final InputStream json) throws IOException, JsonFormatException{
		return MissionMasterGen.getList(JsonPullParser.newParser(json), null);
	}

	public static java.util.List<jp.ralvavex.puzzdex.model.MissionMaster> getList(final InputStream json, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static java.util.List<jp.ralvavex.puzzdex.model.MissionMaster> getList(final JsonPullParser parser) throws IOException, JsonFormatException{
		return getList(parser, null);
	}

	/**
	 * A JSON null gives a null list and the listener receives null; '[' reads MissionMaster
	 * elements until the closing bracket; a '{' or any other value throws. For "[]", an empty list
	 * is returned.
	 */
	public static java.util.List<jp.ralvavex.puzzdex.model.MissionMaster> getList(final JsonPullParser parser, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		java.util.List<jp.ralvavex.puzzdex.model.MissionMaster> obj = new ArrayList<jp.ralvavex.puzzdex.model.MissionMaster>();

		State state = parser.getEventType();
		if(state == State.VALUE_NULL){
			if(listener != null) listener.onAdd(null);
			obj = null;
		}else if(state == State.START_ARRAY){
			// lookAhead does not consume the event, so get still finds each element's opening
			// event itself.
			while(parser.lookAhead() != State.END_ARRAY){
				jp.ralvavex.puzzdex.model.MissionMaster tmp = get(parser, listener);
				obj.add(tmp);
			}
			// Consumes the END_ARRAY event so the caller continues after the array.
			parser.getEventType();
		}else if(state == State.START_HASH){
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		}else{
			throw new JsonFormatException("not started '['!");
		}
		return obj;
	}


	public static jp.ralvavex.puzzdex.model.MissionMaster get(final String json) throws IOException, JsonFormatException{
		return MissionMasterGen.get(JsonPullParser.newParser(json), null);
	}

	public static jp.ralvavex.puzzdex.model.MissionMaster get(final String json, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static jp.ralvavex.puzzdex.model.MissionMaster get(final InputStream json) throws IOException, JsonFormatException{
		return MissionMasterGen.get(JsonPullParser.newParser(json), null);
	}

	public static jp.ralvavex.puzzdex.model.MissionMaster get(final InputStream json, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static jp.ralvavex.puzzdex.model.MissionMaster get(final JsonPullParser parser) throws IOException, JsonFormatException{
		return get(parser, null);
	}

	/**
	 * Expects '{' or null as the next event. Null returns null after notifying the listener, '['
	 * and other values throw, and an object is read key by key until END_HASH.
	 */
	public static jp.ralvavex.puzzdex.model.MissionMaster get(final JsonPullParser parser, final OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException{
		jp.ralvavex.puzzdex.model.MissionMaster obj = new jp.ralvavex.puzzdex.model.MissionMaster();

		State state = parser.getEventType();
		if(state == State.VALUE_NULL){
			if(listener != null) listener.onAdd(null);
			obj = null;
		}else if(state == State.START_ARRAY){
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		}else if(state != State.START_HASH){
			throw new JsonFormatException("not started '{'!");
		}else{
			// For "{}" this first event is already END_HASH, so an object with all-default fields
			// is returned and reported.
			state = parser.getEventType();
			for(;state != State.END_HASH; state = parser.getEventType()){
				if(state != State.KEY){
					throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
				}
				String key = parser.getValueString();

				boolean hit = parseValue(parser, listener, key, obj);
				if(!hit){
					// Skips the whole value of an unknown key, so the loop's next event is again a
					// KEY or END_HASH.
					parser.discardValue();
				}
			}
			// Called only after every key has been handled, so the listener sees the filled
			// object.
			if(listener != null) listener.onAdd(obj);
		}
		return obj;
	}

	/**
	 * Each scalar branch first calls getEventType to step from the KEY event onto its value event,
	 * then reads that value. Key names are matched case-sensitively and exactly, so "deformId"
	 * would not match "DeformId".
	 */
	public static boolean parseValue(final JsonPullParser parser, final OnJsonObjectAddListener listener, final String key, final  jp.ralvavex.puzzdex.model.MissionMaster obj) throws IOException, JsonFormatException{
		if("mission_master_id".equals(key)){
			parser.getEventType();
			// The long is cast to int: 5 stays 5, but 4294967297 becomes 1 because only the low 32
			// bits are kept.
			obj.setMissionMasterId((int)parser.getValueLong());
		}else if("character_master_id".equals(key)){
			parser.getEventType();
			obj.setCharacterMasterId((int)parser.getValueLong());
		}else if("mission_name".equals(key)){
			parser.getEventType();
			obj.setMissionName(parser.getValueString());
		}else if("req_num".equals(key)){
			parser.getEventType();
			obj.setReqNum((int)parser.getValueLong());
		}else if("st".equals(key)){
			parser.getEventType();
			obj.setSt((int)parser.getValueLong());
		}else if("gold_point".equals(key)){
			parser.getEventType();
			obj.setGoldPoint((int)parser.getValueLong());
		}else if("money_point".equals(key)){
			parser.getEventType();
			obj.setMoneyPoint((int)parser.getValueLong());
		}else if("gacha_ticker".equals(key)){
			parser.getEventType();
			obj.setGachaTicker((int)parser.getValueLong());
		}else if("DeformId".equals(key)){
			parser.getEventType();
			obj.setDeformId((int)parser.getValueLong());
		}else if("CharacterName".equals(key)){
			parser.getEventType();
			obj.setCharacterName(parser.getValueString());
		}else if("NaviFilename".equals(key)){
			parser.getEventType();
			obj.setNaviFilename(parser.getValueString());
		}else if("Foe".equals(key)){
			// No getEventType call here, because FoeMasterGen.get reads the opening event itself;
			// a JSON null gives a null foe.
			jp.ralvavex.puzzdex.model.FoeMaster tmp = FoeMasterGen.get(parser, listener);
			obj.setFoe(tmp);
		}else if("bg_filename".equals(key)){
			parser.getEventType();
			obj.setBgFilename(parser.getValueString());
		}else if("cutin_filename".equals(key)){
			parser.getEventType();
			obj.setCutinFilename(parser.getValueString());
		}else{
			// The value of an unknown key is left unread, and the caller must discard it.
			return false;
		}
		return true;
	}


	public static void encodeList(final OutputStream out, final java.util.List<? extends jp.ralvavex.puzzdex.model.MissionMaster> list) throws IOException{
		// The writer is not closed; the flush in the lower methods sends the output through to
		// out.
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(final Writer writer, final java.util.List<? extends jp.ralvavex.puzzdex.model.MissionMaster> list) throws IOException{
		encodeListNullToBlank(writer, list);
	}

	/**
	 * At the top level a null list is written as "[]", not "null".
	 */
	public static void encodeListNullToBlank(final Writer writer, final java.util.List<? extends jp.ralvavex.puzzdex.model.MissionMaster> list) throws IOException{
		if(list == null){
			writer.write("[]");
			writer.flush();
		}else{
			encodeListNullToNull(writer, list);
		}
	}

	public static void encodeListNullToNull(final Writer writer, final java.util.List<? extends jp.ralvavex.puzzdex.model.MissionMaster> list) throws IOException{
		if(list == null){
			writer.write("null");
			writer.flush();
		}else{
			JsonUtil.startArray(writer);
			int index = 0;
			int size = list.size();
			for(jp.ralvavex.puzzdex.model.MissionMaster tmp : list){
				encodeNullToNull(writer, tmp);
				// The pre-increment places a comma only between elements: for two elements, one
				// comma after the first.
				if(++index < size){
					JsonUtil.addSeparator(writer);
				}
			}
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}


	public static void encode(final OutputStream out, final jp.ralvavex.puzzdex.model.MissionMaster obj) throws IOException{
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(final Writer writer, final jp.ralvavex.puzzdex.model.MissionMaster obj) throws IOException{
		encodeNullToBlank(writer, obj);
	}

	/**
	 * At the top level a null object is written as "{}".
	 */
	public static void encodeNullToBlank(final Writer writer, final jp.ralvavex.puzzdex.model.MissionMaster obj) throws IOException{
		if(obj == null){
			writer.write("{}");
			writer.flush();
		}else{
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * Used for nested values, so a null object is written as JSON null.
	 */
	public static void encodeNullToNull(final Writer writer, final jp.ralvavex.puzzdex.model.MissionMaster obj) throws IOException{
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
	 * Writes all fourteen keys in a fixed order without braces. Only the first key has no
	 * separator before it, and the method always returns true.
	 */
	public static boolean encodeValue(final Writer writer, final jp.ralvavex.puzzdex.model.MissionMaster obj) throws IOException{
		{
			JsonUtil.putKey(writer, "mission_master_id");
			JsonUtil.put(writer, obj.getMissionMasterId());
		}
		{
			JsonUtil.addSeparator(writer);
			JsonUtil.putKey(writer, "character_master_id");
			JsonUtil.put(writer, obj.getCharacterMasterId());
		}
		{
			JsonUtil.addSeparator(writer);
			JsonUtil.putKey(writer, "mission_name");
			JsonUtil.put(writer, obj.getMissionName());
		}
		{
			JsonUtil.addSeparator(writer);
			JsonUtil.putKey(writer, "req_num");
			JsonUtil.put(writer, obj.getReqNum());
		}
		{
			JsonUtil.addSeparator(writer);
			JsonUtil.putKey(writer, "st");
			JsonUtil.put(writer, obj.getSt());
		}
		{
			JsonUtil.addSeparator(writer);
			JsonUtil.putKey(writer, "gold_point");
			JsonUtil.put(writer, obj.getGoldPoint());
		}
		{
			JsonUtil.addSeparator(writer);
			JsonUtil.putKey(writer, "money_point");
			JsonUtil.put(writer, obj.getMoneyPoint());
		}
		{
			JsonUtil.addSeparator(writer);
			JsonUtil.putKey(writer, "gacha_ticker");
			JsonUtil.put(writer, obj.getGachaTicker());
		}
		{
			JsonUtil.addSeparator(writer);
			JsonUtil.putKey(writer, "DeformId");
			JsonUtil.put(writer, obj.getDeformId());
		}
		{
			JsonUtil.addSeparator(writer);
			JsonUtil.putKey(writer, "CharacterName");
			JsonUtil.put(writer, obj.getCharacterName());
		}
		{
			JsonUtil.addSeparator(writer);
			JsonUtil.putKey(writer, "NaviFilename");
			JsonUtil.put(writer, obj.getNaviFilename());
		}
		{
			JsonUtil.addSeparator(writer);
			JsonUtil.putKey(writer, "Foe");
			// The nested foe goes through FoeMasterGen.encodeNullToNull, so a null foe is written
			// as JSON null.
			FoeMasterGen.encodeNullToNull(writer, obj.getFoe());
		}
		{
			JsonUtil.addSeparator(writer);
			JsonUtil.putKey(writer, "bg_filename");
			JsonUtil.put(writer, obj.getBgFilename());
		}
		{
			JsonUtil.addSeparator(writer);
			JsonUtil.putKey(writer, "cutin_filename");
			JsonUtil.put(writer, obj.getCutinFilename());
		}
		return true;
	}
}
