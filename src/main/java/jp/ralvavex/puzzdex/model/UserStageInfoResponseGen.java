/*
 * Reads and writes UserStageInfo.UserStageInfoResponse objects as JSON with a pull parser, either
 * one object or an array of them. Each String, InputStream and parser overload leads to
 * getList(parser, listener) or get(parser, listener). get walks one hash key by key and passes
 * each key to parseValue: StageInfo is read here, other keys go to ApiResponseGen, and unknown
 * keys are skipped. Encoding mirrors this: encodeValue writes the ApiResponseGen fields first and
 * then StageInfo, inside the braces written by encodeNullToNull.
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
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class UserStageInfoResponseGen {

	public static List<UserStageInfo.UserStageInfoResponse> getList(String value) throws IOException,JsonFormatException {
		return getList(JsonPullParser.newParser(value),null);
	}
	public static List<UserStageInfo.UserStageInfoResponse> getList(String value, OnJsonObjectAddListener listener) throws IOException,JsonFormatException {
		JsonPullParser pullParser = JsonPullParser.newParser(value);
		return getList(pullParser,listener);
	}
	public static List<UserStageInfo.UserStageInfoResponse> getList(InputStream stream) throws IOException,JsonFormatException {
		return getList(JsonPullParser.newParser(stream),null);
	}
	public static List<UserStageInfo.UserStageInfoResponse> getList(InputStream stream, OnJsonObjectAddListener listener) throws IOException,JsonFormatException {
		JsonPullParser pullParser = JsonPullParser.newParser(stream);
		return getList(pullParser,listener);
	}
	public static List<UserStageInfo.UserStageInfoResponse> getList(JsonPullParser pullParser) throws IOException,JsonFormatException {
		return getList(pullParser,null);
	}
	/** pullParserからリストを取得 */
	public static List<UserStageInfo.UserStageInfoResponse> getList(JsonPullParser pullParser, OnJsonObjectAddListener listener) throws IOException,JsonFormatException {
		List<UserStageInfo.UserStageInfoResponse> list = new ArrayList<UserStageInfo.UserStageInfoResponse>();

		JsonPullParser.State state = pullParser.getEventType();

		if( state == JsonPullParser.State.VALUE_NULL ){
			if(null!=listener){
				listener.onAdd(null);
			}
			list = null;

		}else if( state == JsonPullParser.State.START_ARRAY ){
			// lookAhead peeks without consuming, so each element, including a nested null, is left
			// for get to read. For [{...},null] the list holds an object and then a null.
			while( pullParser.lookAhead()!=JsonPullParser.State.END_ARRAY ){
				UserStageInfo.UserStageInfoResponse tmp = UserStageInfoResponseGen.get(pullParser,listener);
				list.add(tmp);
			}
			// Consumes the END_ARRAY token that the loop only peeked at, so the parser is left
			// after the array for the caller.
			pullParser.getEventType();

		}
		else if( state == JsonPullParser.State.START_HASH ){
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		}else{
			throw new JsonFormatException("not started '['!");
		}
		return list;
	}

	public static UserStageInfo.UserStageInfoResponse get(String value) throws IOException,JsonFormatException {
		return get(JsonPullParser.newParser(value),null);
	}
	public static UserStageInfo.UserStageInfoResponse get(String value, OnJsonObjectAddListener listener) throws IOException,JsonFormatException {
		JsonPullParser pullParser = JsonPullParser.newParser(value);
		return get(pullParser,listener);
	}
	public static UserStageInfo.UserStageInfoResponse get(InputStream stream) throws IOException,JsonFormatException {
		return get(JsonPullParser.newParser(stream),null);
	}
	public static UserStageInfo.UserStageInfoResponse get(InputStream stream, OnJsonObjectAddListener listener) throws IOException,JsonFormatException {
		JsonPullParser pullParser = JsonPullParser.newParser(stream);
		return get(pullParser,listener);
	}
	public static UserStageInfo.UserStageInfoResponse get(JsonPullParser pullParser) throws IOException,JsonFormatException {
		return get(pullParser,null);
	}
	/** pullParserからUserStageInfoResponseの情報を取得 */
	public static UserStageInfo.UserStageInfoResponse get(JsonPullParser pullParser, OnJsonObjectAddListener listener) throws java.lang.IllegalStateException, IOException,JsonFormatException{
		UserStageInfo.UserStageInfoResponse obj = new UserStageInfo.UserStageInfoResponse();

		JsonPullParser.State check = pullParser.getEventType();
		if( check == JsonPullParser.State.VALUE_NULL ){
			if(null!=listener){
				listener.onAdd(null);
			}
			return null;
		}

		JsonPullParser.State state = check;

		if( check == JsonPullParser.State.START_HASH){
		}else if( check == JsonPullParser.State.START_ARRAY){
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		}else{
			throw new JsonFormatException("not started '{'!");
		}

		// Each pass consumes one KEY and then its value. END_HASH ends the loop; any other token
		// in key position throws.
		do{
			state = pullParser.getEventType();

			if( state == JsonPullParser.State.END_HASH ){
				break;
			}
			if( state != JsonPullParser.State.KEY ){
				throw new JsonFormatException("expect KEY. we got unexpected value. "+state);
			}

			String key = pullParser.getValueString();

			// A false result means no reader claimed the key, so its value is discarded to keep
			// the parser in step with the next key.
			if( !parseValue(pullParser,listener,key,obj) ){
				pullParser.discardValue();
			}

		}while(true);

		if(null!=listener){
			listener.onAdd(obj);
		}
		return obj;
	}

	/**
	 * Returns true when the key was consumed. StageInfo is tested first, so it takes precedence
	 * over any base field of that name.
	 */
	public static boolean parseValue(JsonPullParser pullParser, OnJsonObjectAddListener listener, String key, UserStageInfo.UserStageInfoResponse obj) throws IOException,JsonFormatException{
		if(    "StageInfo".equals(key)){
			obj.setStageInfo(UserStageInfoGen.getList(pullParser,listener));

		}else if( !ApiResponseGen.parseValue(pullParser, listener, key, obj) ){
			return false;
		}
		return true;

	}

	public static void encodeList(OutputStream os, List<? extends UserStageInfo.UserStageInfoResponse> list) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(os,JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer,list);
	}
	public static void encodeList(Writer writer, List<? extends UserStageInfo.UserStageInfoResponse> list) throws IOException {
		encodeListNullToBlank(writer,list);
	}
	/**
	 * A null list is written as an empty array here, while encodeListNullToNull writes it as null.
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends UserStageInfo.UserStageInfoResponse> list) throws IOException {
		if(null==list){
			writer.write("[]");
			writer.flush();
		}else{
			encodeListNullToNull(writer,list);
		}
	}
	public static void encodeListNullToNull(Writer writer, List<? extends UserStageInfo.UserStageInfoResponse> list) throws IOException {
		if(null==list){
			writer.write("null");
			writer.flush();
		}else{
			JsonUtil.startArray(writer);

			int Count = list.size();
			// A separator goes only between elements: for three items it is written after indexes
			// 0 and 1 and not after 2. An empty list writes only the array start and end.
			for( int i=0; i<Count; ++i ){
				UserStageInfo.UserStageInfoResponse obj = list.get(i);
encodeNullToNull(writer,obj);
				if( i+1 < Count ){
					JsonUtil.addSeparator(writer);
				}
			}
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	/**
	 * The writer wraps os in the parser's default charset and is flushed by the encode calls but
	 * never closed, so os stays open for the caller.
	 */
	public static void encode(OutputStream os, UserStageInfo.UserStageInfoResponse obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(os,JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer,obj);
	}
	public static void encode(Writer writer, UserStageInfo.UserStageInfoResponse obj) throws IOException {
		encodeNullToBlank(writer,obj);
	}
	/**
	 * A null object becomes an empty hash here, unlike encodeNullToNull, which writes null.
	 */
	public static void encodeNullToBlank(Writer writer, UserStageInfo.UserStageInfoResponse obj) throws IOException {
		if(null==obj){
			writer.write("{}");
			writer.flush();
		}else{
			encodeNullToNull(writer,obj);
		}
	}
	public static void encodeNullToNull( Writer writer, UserStageInfo.UserStageInfoResponse obj ) throws IOException {
		if(null==obj){
			writer.write("null");
		}else{
			JsonUtil.startHash(writer);
			encodeValue(writer,obj);
			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	/**
	 * A true result from ApiResponseGen means base fields were written, so a separator is needed
	 * before StageInfo. This method always writes StageInfo, as null when the list is null, and so
	 * always returns true.
	 */
	public static boolean encodeValue( Writer writer, UserStageInfo.UserStageInfoResponse obj ) throws IOException {

		if( ApiResponseGen.encodeValue(writer, obj) ){
			JsonUtil.addSeparator(writer);
		}

		JsonUtil.putKey(writer,"StageInfo");
		UserStageInfoGen.encodeListNullToNull(writer,obj.getStageInfo());

		return true;
	}


}
