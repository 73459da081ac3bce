/*
 * Converts PushMessage objects to and from JSON through a pull parser, with a single mapped key,
 * "message". On the read side, getList walks an array and calls get for each element; get loops
 * over the keys and lets parseValue fill the message or skips the value. On the write side, the
 * list encoders wrap elements in brackets, and encodeNullToNull wraps encodeValue's output in
 * braces. A listener, if one is given, receives each finished object, or null for a JSON null.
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

public class PushMessageGen {

	/**
	 * Each convenience overload creates a parser from its input and delegates, passing a null
	 * listener when none is supplied.
	 */
	public static List<PushMessage> getList(String json)
			throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}

	public static List<PushMessage> getList(String json,
			OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<PushMessage> getList(InputStream in)
			throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(in), null);
	}

	public static List<PushMessage> getList(InputStream in,
			OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, listener);
	}

	public static List<PushMessage> getList(JsonPullParser parser)
			throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * Only an array or JSON null is accepted. Null returns a null list after notifying the
	 * listener once, and an empty array returns an empty list.
	 */
	public static List<PushMessage> getList(JsonPullParser parser,
			OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		List<PushMessage> list = new ArrayList<PushMessage>();

		State state = parser.getEventType();
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			list = null;
		} else if (state == State.START_ARRAY) {
			// Peeking keeps the closing bracket unread until every element has been parsed by get.
			while (!(parser.lookAhead() == State.END_ARRAY)) {
				PushMessage tmp = get(parser, listener);
				list.add(tmp);
			}

			// ']'
			state = parser.getEventType();
		} else if (state == State.START_HASH) {
			// An object at the top level throws, with a hint to use get instead.
			throw new JsonFormatException("not started '['!"
					+ ", Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}

		return list;
	}

	public static PushMessage get(String json)
			throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	public static PushMessage get(String json,
			OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static PushMessage get(InputStream in)
			throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(in), null);
	}

	public static PushMessage get(InputStream in,
			OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, listener);
	}

	public static PushMessage get(JsonPullParser parser)
			throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Expects the opening brace next. Each key is passed to parseValue, and unmatched keys have
	 * their whole value discarded, so extra fields in the input are ignored. With duplicate keys,
	 * the last value wins. The listener hears about the object after its closing brace.
	 */
	public static PushMessage get(JsonPullParser parser,
			OnJsonObjectAddListener listener)
			throws IOException, IllegalStateException, JsonFormatException {
		PushMessage obj = new PushMessage();

		State state = parser.getEventType();
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			obj = null;
		} else if (state == State.START_HASH) {
			do {
				state = parser.getEventType();
				if (state == State.END_HASH) {
					break;
				} else if (state != State.KEY) {
					// Anything other than a key or a closing brace at this point, such as a bare
					// value, is a format error.
					throw new JsonFormatException(
							"expect KEY. we got unexpected value. " + state);
				}

				String keyName = parser.getValueString();

				boolean hit = parseValue(parser, listener, keyName, obj);
				if (!hit) {
					parser.discardValue();
				}

				// ',' or '}'
			} while (true);

			if (listener != null) {
				listener.onAdd(obj);
			}
		} else if (state == State.START_ARRAY) {
			throw new JsonFormatException("not started '{'!"
					+ " Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		return obj;
	}

	/**
	 * Matches only "message". Any other key returns false so that get skips that key's value.
	 */
	public static boolean parseValue(JsonPullParser parser,
			OnJsonObjectAddListener listener, String keyName,
			PushMessage obj) throws IOException, JsonFormatException {
		boolean hit = false;

		if ("message".equals(keyName)) {
			hit = true;
			// This read moves the parser onto the value so that getValueString returns the message
			// text.
			@SuppressWarnings("unused")
			State state = parser.getEventType();
			obj.setMessage(parser.getValueString());
		}
		return hit;
	}

	/**
	 * Uses the parser's default charset for the writer it creates. It flushes but does not close,
	 * so the caller still owns the stream.
	 */
	public static void encodeList(OutputStream out, List<? extends PushMessage> list)
			throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out,
				JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends PushMessage> list)
			throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * A null list is written as "[]" and flushed. Any other list goes to the null-preserving
	 * encoder.
	 */
	public static void encodeListNullToBlank(Writer writer,
			List<? extends PushMessage> list) throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	public static void encodeListNullToNull(Writer writer,
			List<? extends PushMessage> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);
			final int size = list.size();
			for (int i = 0; i < size; i++) {
				PushMessage obj = list.get(i);

				encodeNullToNull(writer, obj);

				// Adds a separator only when another element follows, so two messages produce one
				// separator.
				if (i + 1 < size) {
					JsonUtil.addSeparator(writer);
				}
			}
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	public static void encode(OutputStream out, PushMessage obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out,
				JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, PushMessage obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * A null object becomes an empty JSON object, "{}".
	 */
	public static void encodeNullToBlank(Writer writer, PushMessage obj)
			throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	public static void encodeNullToNull(Writer writer, PushMessage obj)
			throws IOException {
		// Written without a flush. Inside a list, the final flush in encodeListNullToNull pushes
		// it out.
		if (obj == null) {
			writer.write("null");
		} else {
			JsonUtil.startHash(writer);

			encodeValue(writer, obj);

			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	/**
	 * With only one field there is no separator to write. The returned flag is always true.
	 */
	public static boolean encodeValue(Writer writer, PushMessage obj)
			throws IOException {
		boolean addSeparator = false;

		JsonUtil.putKey(writer, "message");
		JsonUtil.put(writer, obj.getMessage());
		addSeparator = true;

		return addSeparator;
	}
}
