/*
 * Reads and writes TickerInfo as JSON with JsonPullParser and JsonUtil. The String and InputStream
 * overloads only build a parser and pass it to the parser overloads. getList walks a JSON array
 * and calls get for each element. get walks the keys of one JSON hash and hands each to
 * parseValue, which fills one of five fields or reports the key as unknown so get can skip its
 * value. Encoding runs the other way, with encodeValue writing the same five keys in one fixed
 * order. The optional listener is told about each finished object, or about null.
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

public class TickerInfoGen{
	
	public static List<TickerInfo> getList( String json )
	  throws IOException,JsonFormatException{
		return getList( JsonPullParser.newParser( json ), null );
	}
	public static List<TickerInfo> getList( String json, OnJsonObjectAddListener listener )
	  throws IOException,JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser( json );
		return getList( parser, listener );
	}
	
	public static List<TickerInfo> getList( InputStream is )
	  throws IOException,JsonFormatException{
		return getList( JsonPullParser.newParser( is ), null );
	}
	public static List<TickerInfo> getList( InputStream is, OnJsonObjectAddListener listener )
	  throws IOException,JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser( is );
		return getList( parser, listener );
	}
	
	public static List<TickerInfo> getList( JsonPullParser p )
	  throws IOException,JsonFormatException{
		return getList( p, null );
	}
	@SuppressWarnings("unused")
	public static List<TickerInfo> getList( JsonPullParser p, OnJsonObjectAddListener listener )
	  throws IOException,JsonFormatException{
		
		List<TickerInfo> list = new ArrayList<TickerInfo>();
		// getEventType consumes the next event, so this call eats the opening '[' (or the null),
		// and the parser must be positioned just before the array.
		State state = p.getEventType();
		if( state==State.VALUE_NULL ){
			if( listener!=null )listener.onAdd(null);
			// A JSON null yields null rather than an empty list, and the listener is told about
			// null.
			return null;
		}else{
			if( state != State.START_ARRAY ){
				if( state == State.START_HASH ){
					throw new JsonFormatException( "not started '['!, Do you want the json hash?" );
				}
				throw new JsonFormatException( "not started '['!" );
			}
			// lookAhead only peeks, so each element's opening '{' is left for get to consume; for
			// "[]" the loop never runs and an empty list is returned.
			while( p.lookAhead() != State.END_ARRAY ){
				TickerInfo tmp = TickerInfoGen.get( p, listener );
				list.add( tmp );
			}
			// Consumes the closing ']' so the parser ends just after the array, letting a caller
			// keep reading an enclosing document.
			state = p.getEventType();
		}
		
		return list;
	}
	
	public static TickerInfo get( String json )
	  throws IOException,JsonFormatException{
		return get( JsonPullParser.newParser( json ), null );
	}
	public static TickerInfo get( String json, OnJsonObjectAddListener listener )
	  throws IOException,JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser( json );
		return get( parser, listener );
	}
	public static TickerInfo get( InputStream is )
	  throws IOException,JsonFormatException{
		return get( JsonPullParser.newParser( is ), null );
	}
	public static TickerInfo get( InputStream is, OnJsonObjectAddListener listener )
	  throws IOException,JsonFormatException{
		JsonPullParser parser = JsonPullParser.newParser( is );
		return get( parser, listener );
	}
	
	public static TickerInfo get( JsonPullParser p )
	  throws IOException,JsonFormatException{
		return get( p, null );
	}
	@SuppressWarnings("unused")
	public static TickerInfo get( JsonPullParser p, OnJsonObjectAddListener listener )
	  throws IOException,IllegalStateException,JsonFormatException{
		
		TickerInfo obj = new TickerInfo();
		
		State state = p.getEventType();
		if( state==State.VALUE_NULL ){
			if( listener!=null )listener.onAdd(null);
			return null;
		}else{
			if( state != State.START_HASH ){
				if( state == State.START_ARRAY ){
					throw new JsonFormatException( "not started '{'! Do you want the json array?" );
				}
				throw new JsonFormatException( "not started '{'!" );
			}
			while( true ){
				// Each pass consumes one token: END_HASH ends the object, a KEY is handled below,
				// and anything else is rejected as a format error.
				state = p.getEventType();
				if( state == State.END_HASH )break;
				if( state != State.KEY ){throw new JsonFormatException( "expect KEY. we got unexpected value. " + state );}
				String key = p.getValueString();
				// For any key parseValue does not know, discardValue skips its value, nested
				// arrays or hashes included, so unknown fields never stop the parse.
				if( parseValue( p, listener, key, obj ) == false ){
					p.discardValue();
				}
			}
		}
		// Fires only after the closing '}', so the listener gets a fully filled object; inside
		// getList this happens once per element and never for the list itself.
		if( listener != null ){listener.onAdd( (Object)obj );}
		return obj;
	}
	//メイン処理
	@SuppressWarnings("unused")
	public static boolean parseValue( JsonPullParser p, OnJsonObjectAddListener listener, String key, TickerInfo obj )
	  throws IOException,JsonFormatException{
		
		// Matching is exact and case-sensitive: "StartTime" and "EndTime" are capitalized while
		// the other keys are snake_case, so a key such as "starttime" falls through to the else
		// branch.
		if("ticker_master_id".equals(key)){
			// The unused state still matters in every branch: getEventType moves the parser from
			// the key onto its value before the value is read.
			State state = p.getEventType();
			// The long is narrowed to int, keeping only the low 32 bits; 4294967297 would be
			// stored as 1.
			obj.setTickerMasterId((int)p.getValueLong());
		}else if("page_path".equals(key)){
			State state = p.getEventType();
			obj.setPagePath(p.getValueString());
		}else if("body".equals(key)){
			State state = p.getEventType();
			obj.setBody(p.getValueString());
		}else if("StartTime".equals(key)){
			State state = p.getEventType();
			obj.setStarttime(p.getValueLong());
		}else if("EndTime".equals(key)){
			State state = p.getEventType();
			obj.setEndtime(p.getValueLong());
		}else{
			// false tells get to discard this key's value.
			return false;
		}
		
		return true;
	}
	
	
	public static void encodeList( OutputStream out, List<? extends TickerInfo> list )
	  throws IOException{
		// The writer is never closed here; flushing is done by the encode methods, and the stream
		// stays with the caller.
		OutputStreamWriter writer = new OutputStreamWriter( out,JsonPullParser.DEFAULT_CHARSET );
		encodeListNullToBlank( writer, list );
	}
	public static void encodeList( Writer out, List<? extends TickerInfo> list )
	  throws IOException{
		encodeListNullToBlank( out, list );
	}
	public static void encodeListNullToBlank( Writer writer, List<? extends TickerInfo> list )
	  throws IOException{
		// A null list is written as "[]", so readers of this output see an empty array instead of
		// null.
		if( list == null ){
			writer.write("[]");
			writer.flush();
		}else{
			encodeListNullToNull( writer, list );
		}
	}
	public static void encodeListNullToNull( Writer writer, List<? extends TickerInfo> list )
	  throws IOException{
		if( list == null ){
			writer.write("null");
			writer.flush();
		}else{
			JsonUtil.startArray(writer);
			int len = list.size();
			// A separator is written only when another item follows: three items give item,
			// separator, item, separator, item.
			for( int i=0; i<len; i++ ){
				// Elements go through encodeNullToNull, so a null element becomes "null" inside
				// the array rather than "{}".
				TickerInfoGen.encodeNullToNull(writer,list.get(i));
				if( i+1<len ){
					JsonUtil.addSeparator(writer);
				}
			}
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}
	
	public static void encode( OutputStream out, TickerInfo obj )
	  throws IOException{
		OutputStreamWriter writer = new OutputStreamWriter( out,JsonPullParser.DEFAULT_CHARSET );
		TickerInfoGen.encodeNullToBlank( writer, obj );
	}
	public static void encode( Writer out, TickerInfo obj )
	  throws IOException{
		TickerInfoGen.encodeNullToBlank( out, obj );
	}
	public static void encodeNullToBlank( Writer writer, TickerInfo obj )
	  throws IOException{
		if( obj == null ){
			// A null object becomes "{}" here, whereas encodeNullToNull writes "null".
			writer.write("{}");
			writer.flush();
		}else{
			TickerInfoGen.encodeNullToNull( writer, obj );
		}
	}
	//メイン処理ここから
	public static void encodeNullToNull( Writer writer, TickerInfo obj )
	  throws IOException{
		if( obj == null ){
			writer.write("null");
		}else{
			JsonUtil.startHash(writer);
			encodeValue( writer, obj );
			JsonUtil.endHash(writer);
			writer.flush();
		}
	}
	public static boolean encodeValue( Writer writer, TickerInfo obj )
	  throws IOException{
		JsonUtil.putKey(writer,"ticker_master_id");
		JsonUtil.put(writer,obj.getTickerMasterId());
		// Each separator comes before the next key, so no comma follows the last pair; the key
		// order here is the output order.
		JsonUtil.addSeparator(writer);JsonUtil.putKey(writer,"page_path");
		JsonUtil.put(writer,obj.getPagePath());
		JsonUtil.addSeparator(writer);JsonUtil.putKey(writer,"body");
		JsonUtil.put(writer,obj.getBody());
		JsonUtil.addSeparator(writer);JsonUtil.putKey(writer,"StartTime");
		JsonUtil.put(writer,obj.getStarttime());
		JsonUtil.addSeparator(writer);JsonUtil.putKey(writer,"EndTime");
		JsonUtil.put(writer,obj.getEndtime());
		// Always returns true.
		return true;
	}
	
	
}
