/*
 * Parses AreaInfo objects and arrays from JSON and writes them back. Every overload of getList and
 * get reaches the parser-and-listener form, which steps through the pull parser's events.
 * parseValue then fills the area master through AreaMasterGen, the quest info list through
 * UserQuestInfoGen, and the two booleans directly. Encoding goes through null-handling wrappers to
 * encodeNullToNull, and encodeValue writes all four keys in a fixed order. Each nested reader
 * consumes exactly its own value from the shared parser, which keeps the key loop aligned.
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

public class AreaInfoGen {

	public static List<AreaInfo> getList(final String jsonString) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(jsonString), null);
	}

	public static List<AreaInfo> getList(final String jsonString, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(jsonString);
		return getList(parser, listener);
	}

	public static List<AreaInfo> getList(final InputStream in) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(in), null);
	}

	public static List<AreaInfo> getList(final InputStream in, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, listener);
	}

	public static List<AreaInfo> getList(final JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	public static List<AreaInfo> getList(final JsonPullParser parser, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		// A JSON null gives a null list rather than an empty one, while an empty array gives an
		// empty list.
		List<AreaInfo> list = new ArrayList<AreaInfo>();

		final State state = parser.getEventType();

		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			list = null;
		} else if (state == State.START_ARRAY) {
			// get consumes one full object per pass. The loop checks for the closing bracket
			// without consuming it, so the bracket is read separately afterwards.
			while (parser.lookAhead() != State.END_ARRAY) {
				final AreaInfo tmp = get(parser, listener);
				list.add(tmp);
			}
			parser.getEventType();
		} else if (state == State.START_HASH) {
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}

		return list;
	}

	public static AreaInfo get(final String jsonString) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(jsonString), null);
	}

	public static AreaInfo get(final String jsonString, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(jsonString);
		return get(parser, listener);
	}

	public static AreaInfo get(final InputStream in) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(in), null);
	}

	public static AreaInfo get(final InputStream in, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, listener);
	}

	public static AreaInfo get(final JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	public static AreaInfo get(final JsonPullParser parser, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException, IllegalStateException {
		final AreaInfo obj = new AreaInfo();

		State state = parser.getEventType();

		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		}

		String key;

		// Keys are read one at a time until the closing brace; a non-key event in key position
		// throws.
		if (state == State.START_HASH) {
			for (;;) {
				state = parser.getEventType();
				if (state == State.END_HASH) {
					break;
				}
				if (state != State.KEY) {
					throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
				}
				key = parser.getValueString();
				final boolean rv = parseValue(parser, listener, key, obj);
				// Values of unknown keys are discarded. Without this, the value would be read as
				// the next key and cause a format error.
				if (!rv) {
					parser.discardValue();
				}
			}
		} else if (state == State.START_ARRAY) {
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		// Notified last, after any nested area master or quest info entries have already been
		// passed to the listener.
		if (listener != null) {
			listener.onAdd(obj);
		}

		return obj;
	}

	public static boolean parseValue(final JsonPullParser parser, final OnJsonObjectAddListener listener, final String key, final AreaInfo obj) throws IOException, JsonFormatException {
		boolean rv = false;

		// AreaMasterGen reads and consumes the nested AreaMaster value from the shared parser.
		if ("AreaMaster".equals(key)) {
			rv = true;
			final jp.ralvavex.puzzdex.model.AreaMaster tmp = AreaMasterGen.get(parser, listener);
			obj.setAreaMaster(tmp);
		} else if ("UserQuestInfo".equals(key)) {
			rv = true;
			obj.setUserQuestInfo(UserQuestInfoGen.getList(parser, listener));
		} else if ("IsNewArea".equals(key)) {
			rv = true;
			// Advances from the key to its value before reading that value as a boolean.
			parser.getEventType();
			obj.setNewArea(parser.getValueBoolean());
		} else if ("IsClearArea".equals(key)) {
			rv = true;
			parser.getEventType();
			obj.setClearArea(parser.getValueBoolean());
		}

		return rv;
	}

	public static void encodeList(final OutputStream out, final List<? extends AreaInfo> list) throws IOException {
		// Uses the parser's default charset. The writer is flushed on every path but never closed
		// here.
		final OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);

		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(final Writer writer, final List<? extends AreaInfo> list) throws IOException {

		encodeListNullToBlank(writer, list);
	}

	public static void encodeListNullToBlank(final Writer writer, final List<? extends AreaInfo> list) throws IOException {
		// Here a null list becomes an empty array [].
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	public static void encodeListNullToNull(final Writer writer, final List<? extends AreaInfo> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);

			final int LEN = list.size();
			// Commas are written between elements only, so three entries give [a,b,c].
			for (int i = 0 ; i < LEN ; i++) {
				encodeNullToNull(writer, list.get(i));
				if (i + 1 < LEN) {
					JsonUtil.addSeparator(writer);
				}
			}

			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	public static void encode(final OutputStream out, final AreaInfo obj) throws IOException {
		final OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);

		encodeNullToBlank(writer, obj);
	}

	public static void encode(final Writer writer, final AreaInfo obj) throws IOException {

		encodeNullToBlank(writer, obj);
	}

	public static void encodeNullToBlank(final Writer writer, final AreaInfo obj) throws IOException {

		// A null AreaInfo is written as {}.
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	public static void encodeNullToNull(final Writer writer, final AreaInfo obj) throws IOException {

		// Null list elements come through here and are written as null.
		if (obj == null) {
			writer.write("null");
		} else {
			JsonUtil.startHash(writer);

			encodeValue(writer, obj);

			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	public static boolean encodeValue(final Writer writer, final AreaInfo obj) throws IOException {

		// All four keys are always written, in this order and separated by commas. A null area
		// master or quest list is written as null, so every key appears in the output.
		JsonUtil.putKey(writer, "AreaMaster");
		jp.ralvavex.puzzdex.model.AreaMasterGen.encodeNullToNull(writer, obj.getAreaMaster());

		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "UserQuestInfo");
		UserQuestInfoGen.encodeListNullToNull(writer, obj.getUserQuestInfo());

		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "IsNewArea");
		JsonUtil.put(writer, obj.isNewArea());

		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "IsClearArea");
		JsonUtil.put(writer, obj.isClearArea());

		return true;
	}
}
