/*
 * Converts between JSON text and SaveBaseCardResponse objects, reading with a pull parser and
 * writing through JsonUtil. The String and InputStream overloads only build a parser and pass it
 * to the parser-taking getList or get. Those check the opening token and then feed each key to
 * parseValue. Nested BaseCard, BaseCardRank and TrainingExpup values go to the CardInfo, CardRank
 * and CardExpUp generators on the same parser, so each must consume exactly its own tokens.
 * Writing runs the other way: encode and encodeList choose how a null top-level value is written,
 * encodeNullToNull frames an object and encodeValue emits its four keys.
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

public class SaveBaseCardResponseGen {
	public static List<SaveBaseCardResponse> getList(final String json) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}

	public static List<SaveBaseCardResponse> getList(final String json, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<SaveBaseCardResponse> getList(final InputStream in) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(in), null);
	}

	public static List<SaveBaseCardResponse> getList(final InputStream in, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, listener);
	}

	public static List<SaveBaseCardResponse> getList(final JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * Reads one JSON array of objects. A JSON null returns null rather than an empty list, and []
	 * returns an empty list. Any other opening token throws JsonFormatException, with a hint when
	 * an object was found instead.
	 */
	public static List<SaveBaseCardResponse> getList(final JsonPullParser parser, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		List<SaveBaseCardResponse> result = new ArrayList<SaveBaseCardResponse>();

		// getEventType advances the parser, so this consumes the opening token; the caller must
		// not have consumed it already.
		State type = parser.getEventType();
		if (type == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (type != State.START_ARRAY) {
			if (type == State.START_HASH) {
				throw new JsonFormatException("not started '['!, Do you want the json hash?");
			}
			throw new JsonFormatException("not started '['!");
		}

		// lookAhead peeks without consuming, which leaves each element's START_HASH for get to
		// read; a null element is added to the list as null.
		while(parser.lookAhead() != State.END_ARRAY) {
			SaveBaseCardResponse tmp = get(parser, listener);
			result.add(tmp);
		}

		// The value is unused, but the call consumes the closing END_ARRAY so that a caller
		// parsing an enclosing object resumes at its next key.
		type = parser.getEventType();
		return result;
	}


	public static SaveBaseCardResponse get(final String json) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	public static SaveBaseCardResponse get(final String json, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static SaveBaseCardResponse get(final InputStream in) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(in), null);
	}

	public static SaveBaseCardResponse get(final InputStream in, final OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, listener);
	}

	public static SaveBaseCardResponse get(final JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Reads one JSON object. A key that parseValue does not take has its whole value skipped with
	 * discardValue, so unknown keys are tolerated. Missing keys leave fields at their defaults,
	 * and a repeated key overwrites the earlier value.
	 */
	public static SaveBaseCardResponse get(final JsonPullParser parser, final OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {
		final SaveBaseCardResponse obj = new SaveBaseCardResponse();

		State type = parser.getEventType();
		if (type == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (type != State.START_HASH) {
			if (type == State.START_ARRAY) {
				throw new JsonFormatException("not started '{'! Do you want the json array?");
			}
			throw new JsonFormatException("not started '{'!");
		}

		// The loop ends after consuming END_HASH, so the parser is left just past this object.
		for(type = parser.getEventType(); type != State.END_HASH; type = parser
				.getEventType()) {
			if (type != State.KEY) {
				throw new JsonFormatException("expect KEY. we got unexpected value. "
						+ type);
			}
			final String key = parser.getValueString();

			final boolean parsed = parseValue(parser, listener, key, obj);
			if (!parsed) {
				parser.discardValue();
			}
		}

		// The listener hears of an object only once all of it is parsed, so nested objects
		// reported by the delegated generators reach it before their parent.
		if (listener != null) {
			listener.onAdd(obj);
		}
		return obj;
	}

	/**
	 * Returns true only for one of the four case-sensitive key names, once its value is consumed.
	 * JSON names differ from the setters: BaseCard goes to setInfo and TrainingExpup to
	 * setExpTable.
	 */
	public static boolean parseValue(final JsonPullParser parser, final OnJsonObjectAddListener listener, final String key, final SaveBaseCardResponse obj) throws IOException, JsonFormatException {
		if ("Result".equals(key)) {
			// Moves onto the value token so getValueString reads it; the delegating branches skip
			// this because the nested get and getList read their own opening token.
			parser.getEventType();
			obj.setResult(parser.getValueString());
		} else if ("BaseCard".equals(key)) {
			CardInfo tmp = CardInfoGen.get(parser, listener);
			obj.setInfo(tmp);
		} else if ("BaseCardRank".equals(key)) {
			List<CardRank> tmp = CardRankGen.getList(parser, listener);
			obj.setBaseCardRank(tmp);
		} else if ("TrainingExpup".equals(key)) {
			List<CardExpUp> tmp = CardExpUpGen.getList(parser, listener);
			obj.setExpTable(tmp);
		} else {
			return false;
		}
		return true;
	}


	/**
	 * The wrapping writer uses the parser's default charset and is flushed but never closed, so
	 * the stream stays open for the caller.
	 */
	public static void encodeList(final OutputStream out, final List<? extends SaveBaseCardResponse> list) throws IOException {
		final OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(final Writer writer, final List<? extends SaveBaseCardResponse> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	public static void encodeListNullToBlank(final Writer writer, final List<? extends SaveBaseCardResponse> list) throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	public static void encodeListNullToNull(final Writer writer, final List<? extends SaveBaseCardResponse> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);
			final int size = list.size();
			// A separator follows every element but the last: for three elements, i + 1 < size
			// holds at i = 0 and i = 1, giving two commas.
			for (int i = 0; i < size; i++) {
				encodeNullToNull(writer, list.get(i));
				if (i + 1 < size) {
					JsonUtil.addSeparator(writer);
				}
			}
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	public static void encode(final OutputStream out, final SaveBaseCardResponse obj) throws IOException {
		final OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(final Writer writer, final SaveBaseCardResponse obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	public static void encodeNullToBlank(final Writer writer, final SaveBaseCardResponse obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	public static void encodeNullToNull(final Writer writer, final SaveBaseCardResponse obj) throws IOException {
		if (obj == null) {
			// Not flushed here; inside a list, the enclosing encodeListNullToNull flushes after
			// the closing bracket.
			writer.write("null");
		} else {
			JsonUtil.startHash(writer);
				encodeValue(writer, obj);
			JsonUtil.endHash(writer);
			writer.flush();
		}
	}

	/**
	 * Writes the keys in fixed order with separators only between pairs, using the names
	 * parseValue accepts so get can read the output back. Null nested values are written as null.
	 * Always returns true.
	 */
	public static boolean encodeValue(final Writer writer, final SaveBaseCardResponse obj) throws IOException {
		JsonUtil.putKey(writer, "Result");
		JsonUtil.put(writer, obj.getResult());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "BaseCard");
		CardInfoGen.encodeNullToNull(writer, obj.getInfo());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "BaseCardRank");
		CardRankGen.encodeListNullToNull(writer, obj.getBaseCardRank());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "TrainingExpup");
		CardExpUpGen.encodeListNullToNull(writer, obj.getExpTable());

		return true;
	}
}
