/*
 * Converts QuestInfo objects to and from JSON using JsonPullParser's stream of parse events. Each
 * String or InputStream overload of get and getList wraps its input in a new parser and passes it
 * to the parser-based form. get reads one hash key by key and hands each key to parseValue, which
 * fills the matching field or delegates nested values to the Gen class for that type. The same
 * listener is passed down to those nested calls. On the write side, encode and encodeList choose
 * how a top-level null is written, and encodeNullToNull wraps encodeValue's fixed key sequence in
 * braces.
 */
package jp.ralvavex.puzzdex.model;

import static net.vvakame.util.jsonpullparser.JsonPullParser.DEFAULT_CHARSET;
import static net.vvakame.util.jsonpullparser.util.JsonUtil.*;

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
import net.vvakame.util.jsonpullparser.util.JsonParseUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class QuestInfoGen {
	public static List<QuestInfo> getList(final String json) throws IOException,
			JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, null);
	}

	public static List<QuestInfo> getList(final String json,
			final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<QuestInfo> getList(final InputStream stream)
			throws IOException, JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(stream);
		return getList(parser, null);
	}

	public static List<QuestInfo> getList(final InputStream stream,
			final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(stream);
		return getList(parser, listener);
	}

	public static List<QuestInfo> getList(final JsonPullParser parser)
			throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * The parser must not yet have consumed the opening event. A JSON null gives null rather than
	 * an empty list. A JSON array such as [{...},null] gives a two-element list whose second entry
	 * is null, because get returns null for a VALUE_NULL element.
	 */
	public static List<QuestInfo> getList(final JsonPullParser parser,
			final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		List<QuestInfo> list = new ArrayList<QuestInfo>();
		State state = parser.getEventType();
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			// Null, not an empty list, so a JSON null survives a round trip through
			// encodeListNullToNull, which writes null lists as null.
			list = null;
		} else if (state == State.START_ARRAY) {
			// lookAhead does not consume the event, so get still sees each element's own
			// START_HASH or VALUE_NULL.
			while (parser.lookAhead() != State.END_ARRAY) {
				QuestInfo tmp = get(parser, listener);
				list.add(tmp);
			}
			// Consumes the closing bracket so the parser ends just past the array. When this is
			// called from a parent's parseValue, the parent's next getEventType then sees the next
			// KEY or END_HASH.
			parser.getEventType(); // END_ARRAY
		} else if (state == State.START_HASH) {
			throw new JsonFormatException(
					"not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}

		return list;
	}

	public static QuestInfo get(final String json) throws IOException,
			JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, null);
	}

	public static QuestInfo get(final String json,
			final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static QuestInfo get(final InputStream stream) throws IOException,
			JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(stream);
		return get(parser, null);
	}

	public static QuestInfo get(final InputStream stream,
			final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		final JsonPullParser parser = JsonPullParser.newParser(stream);
		return get(parser, listener);
	}

	public static QuestInfo get(final JsonPullParser parser) throws IOException,
			JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Reads KEY events until END_HASH and passes each key to parseValue. A non-KEY event inside
	 * the hash throws JsonFormatException. The listener is told about this object only after every
	 * key has been read.
	 */
	public static QuestInfo get(final JsonPullParser parser,
			final OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {
		// Created before the null check; for a JSON null it is simply dropped.
		final QuestInfo obj = new QuestInfo();

		State state = parser.getEventType();

		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (state == State.START_ARRAY) {
			throw new JsonFormatException(
					"not started '{'! Do you want the json array?");
		} else if (state != State.START_HASH) {
			throw new JsonFormatException("not started '{'!");
		}

		while (true) {
			state = parser.getEventType();

			if (state == State.END_HASH) {
				break;
			}

			if (state != State.KEY) {
				throw new JsonFormatException(
						"expect KEY. we got unexpected value. " + state);
			}

			final String key = parser.getValueString();

			final boolean isOnValue = parseValue(parser, listener, key, obj);
			if (!isOnValue) {
				// parseValue left the value unread, so it is skipped here, nested arrays and
				// hashes included. Otherwise the next getEventType would return the value instead
				// of a KEY and the loop would throw.
				parser.discardValue(); // not candidate value, jump others.
			}
		}
		if (listener != null) {
			listener.onAdd(obj);
		}
		return obj;
	}

	/**
	 * Called right after the KEY event has been consumed. When it returns true, the whole value
	 * must have been consumed. Keys match case-sensitively, and the order of keys in the JSON does
	 * not matter.
	 */
	public static boolean parseValue(final JsonPullParser parser,
			final OnJsonObjectAddListener listener, final String key,
			final QuestInfo obj) throws IOException, JsonFormatException {
		/*
		 * field QuestId type long isList false
		 */
		if ("QuestId".equals(key)) {
			// The first getEventType moves onto the value event, then getValueLong reads it. Int
			// fields are read as long and narrowed with an (int) cast, so 4294967297 would be
			// stored as 1.
			parser.getEventType();
			obj.setQuestId(parser.getValueLong());
			return true;
		}

		/*
		 * field QuestMasterId type int isList false
		 */
		else if ("QuestMasterId".equals(key)) {
			parser.getEventType();
			obj.setQuestMasterId((int) parser.getValueLong());
			return true;
		}

		/*
		 * field Result type int isList false
		 */
		else if ("Result".equals(key)) {
			parser.getEventType();
			obj.setResult((int) parser.getValueLong());
			return true;
		}

		/*
		 * field StartTime type int isList false
		 */
		else if ("StartTime".equals(key)) {
			parser.getEventType();
			obj.setStartTime((int) parser.getValueLong());
			return true;
		}

		/*
		 * field EndTime type int isList false
		 */
		else if ("EndTime".equals(key)) {
			parser.getEventType();
			obj.setEndTime((int) parser.getValueLong());
			return true;
		}

		/*
		 * field Point type int isList false
		 */
		else if ("Point".equals(key)) {
			parser.getEventType();
			obj.setPoint((int) parser.getValueLong());
			return true;
		}

		/*
		 * field ColRate type int isList true
		 */
		else if ("ColRate".equals(key)) {
			// List and nested-object readers consume their own opening and closing events, so no
			// getEventType call comes before them.
			final List<Integer> tmp = JsonParseUtil.parserIntegerList(parser);
			obj.setColRate(tmp);
			return true;
		}

		/*
		 * field Layers type jp.ralvavex.puzzdex.model.LayerInfo isList true
		 */
		else if ("Layers".equals(key)) {
			// The listener is passed down so the nested reader can report to the same listener.
			final List<LayerInfo> tmp = LayerInfoGen.getList(parser, listener);
			obj.setLayers(tmp);
			return true;
		}

		/*
		 * field QuestMaster type jp.ralvavex.puzzdex.model.QuestMaster isList
		 * false
		 */
		else if ("QuestMaster".equals(key)) {
			final QuestMaster tmp = QuestMasterGen.get(parser, listener);
			obj.setQuestMaster(tmp);
			return true;
		}

		/*
		 * field Deck type jp.ralvavex.puzzdex.model.CardInfo isList true
		 */
		else if ("Deck".equals(key)) {
			final List<CardInfo> tmp = CardInfoGen.getList(parser, listener);
			obj.setDeck(tmp);
			return true;
		}

		/*
		 * field DeckId type int isList false
		 */
		else if ("DeckId".equals(key)) {
			parser.getEventType();
			obj.setDeckId((int) parser.getValueLong());
			return true;
		}

		/*
		 * field ContinueCount type int isList false
		 */
		else if ("ContinueCount".equals(key)) {
			parser.getEventType();
			obj.setContinueCount((int) parser.getValueLong());
			return true;
		}

		/*
		 * field IsLastQuest type boolean isList false
		 */
		else if ("IsLastQuest".equals(key)) {
			parser.getEventType();
			obj.setLastQuest(parser.getValueBoolean());
			return true;
		}

		/*
		 * field PrevExp type long isList false
		 */
		else if ("PrevExp".equals(key)) {
			parser.getEventType();
			obj.setPrevExp(parser.getValueLong());
			return true;
		}

		/*
		 * field endHp type int isList false
		 */
		else if ("endHp".equals(key)) {
			parser.getEventType();
			obj.setEndHp((int) parser.getValueLong());
			return true;
		}

		/*
		 * field startHp type int isList false
		 */
		else if ("startHp".equals(key)) {
			parser.getEventType();
			obj.setStartHp((int) parser.getValueLong());
			return true;
		}

		/*
		 * field questLogInfo type jp.ralvavex.puzzdex.model.QuestLogInfo isList
		 * false
		 */
		else if ("questLogInfo".equals(key)) {
			final QuestLogInfo tmp = QuestLogInfoGen.get(parser, listener);
			obj.setQuestLogInfo(tmp);
			return true;
		}

		/*
		 * field floor type long isList false
		 */
		else if ("floor".equals(key)) {
			// The JSON key "floor" is stored via setFloorOnDungeon, and encodeValue writes it back
			// under "floor", so the name round-trips. "score" works the same way.
			parser.getEventType();
			obj.setFloorOnDungeon(parser.getValueLong());
			return true;
		}

		/*
		 * field score type long isList false
		 */
		else if ("score".equals(key)) {
			parser.getEventType();
			obj.setScoreCurrentFloor(parser.getValueLong());
			return true;
		}

		/*
		 * field maxCombo type int isList false
		 */
		else if ("maxCombo".equals(key)) {
			parser.getEventType();
			obj.setMaxCombo((int) parser.getValueLong());
			return true;
		}

		/*
		 * field clearTurn type int isList false
		 */
		else if ("clearTurn".equals(key)) {
			parser.getEventType();
			obj.setClearTurn((int) parser.getValueLong());
			return true;
		}

		/*
		 * field numAlive type int isList false
		 */
		else if ("numAlive".equals(key)) {
			parser.getEventType();
			obj.setNumAlive((int) parser.getValueLong());
			return true;
		}

		// False makes get discard the value, so unknown keys are ignored rather than rejected.
		return false;
	}

	/**
	 * Wraps the stream in a writer using DEFAULT_CHARSET. The inner methods flush it, which also
	 * flushes the stream, but nothing here closes it.
	 */
	public static void encodeList(final OutputStream out,
			final List<? extends QuestInfo> list) throws IOException {
		final OutputStreamWriter writer = new OutputStreamWriter(out,
				DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(final Writer writer,
			final List<? extends QuestInfo> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * Top-level form: a null list is written as [] and then flushed.
	 */
	public static void encodeListNullToBlank(final Writer writer,
			final List<? extends QuestInfo> list) throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	/**
	 * Nested form: a null list is written as null, which getList reads back as null.
	 */
	public static void encodeListNullToNull(final Writer writer,
			final List<? extends QuestInfo> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			startArray(writer);

			final int size = list.size();
			// A separator is written only between elements. With size 3, commas follow indexes 0
			// and 1 but not 2.
			for (int i = 0; i < size; i++) {
				// A null element is written as null, matching what get returns for VALUE_NULL.
				encodeNullToNull(writer, list.get(i));
				if (i + 1 < size) {
					addSeparator(writer);
				}
			}

			endArray(writer);
			writer.flush();
		}
	}

	public static void encode(final OutputStream out, final QuestInfo obj)
			throws IOException {
		final OutputStreamWriter writer = new OutputStreamWriter(out,
				DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(final Writer writer, final QuestInfo obj)
			throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * Top-level form: a null object is written as {} and flushed. get would read {} back as a
	 * QuestInfo with default field values.
	 */
	public static void encodeNullToBlank(final Writer writer,
			final QuestInfo obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	public static void encodeNullToNull(final Writer writer, final QuestInfo obj)
			throws IOException {
		// The null case does not flush; an enclosing list call flushes after its closing bracket.
		if (obj == null) {
			writer.write("null");
		} else {
			startHash(writer);

			encodeValue(writer, obj);

			endHash(writer);
			writer.flush();
		}
	}

	/**
	 * Writes every field under a fixed key, even when the value is null or zero. A separator
	 * follows each field except the last, and the method always returns true. Nested values use
	 * the NullToNull forms, so a null field appears as JSON null.
	 */
	public static boolean encodeValue(final Writer writer,
			final QuestInfo obj) throws IOException {
		// QuestId type long
		{
			putKey(writer, "QuestId");
			put(writer, obj.getQuestId());

			addSeparator(writer);
		}

		// QuestMasterId type int
		{
			putKey(writer, "QuestMasterId");
			put(writer, obj.getQuestMasterId());

			addSeparator(writer);
		}

		// Result type int
		{
			putKey(writer, "Result");
			put(writer, obj.getResult());

			addSeparator(writer);
		}

		// StartTime type int
		{
			putKey(writer, "StartTime");
			put(writer, obj.getStartTime());

			addSeparator(writer);
		}

		// EndTime type int
		{
			putKey(writer, "EndTime");
			put(writer, obj.getEndTime());

			addSeparator(writer);
		}

		// Point type int
		{
			putKey(writer, "Point");
			put(writer, obj.getPoint());

			addSeparator(writer);
		}

		// ColRate type int isList=true
		{
			putKey(writer, "ColRate");
			putIntegerList(writer, obj.getColRate());

			addSeparator(writer);
		}

		// Layers type jp.ralvavex.puzzdex.model.LayerInfo
		{
			putKey(writer, "Layers");
			LayerInfoGen.encodeListNullToNull(writer, obj.getLayers());

			addSeparator(writer);
		}

		// QuestMaster type jp.ralvavex.puzzdex.model.QuestMaster
		{
			putKey(writer, "QuestMaster");
			QuestMasterGen.encodeNullToNull(writer, obj.getQuestMaster());

			addSeparator(writer);
		}

		// Deck type jp.ralvavex.puzzdex.model.CardInfo
		{
			putKey(writer, "Deck");
			CardInfoGen.encodeListNullToNull(writer, obj.getDeck());

			addSeparator(writer);
		}

		// DeckId type int
		{
			putKey(writer, "DeckId");
			put(writer, obj.getDeckId());

			addSeparator(writer);
		}

		// ContinueCount type int
		{
			putKey(writer, "ContinueCount");
			put(writer, obj.getContinueCount());

			addSeparator(writer);
		}

		// IsLastQuest type boolean
		{
			putKey(writer, "IsLastQuest");
			put(writer, obj.isLastQuest());

			addSeparator(writer);
		}

		// PrevExp type long
		{
			putKey(writer, "PrevExp");
			put(writer, obj.getPrevExp());

			addSeparator(writer);
		}

		// endHp type int
		{
			putKey(writer, "endHp");
			put(writer, obj.getEndHp());

			addSeparator(writer);
		}

		// startHp type int
		{
			putKey(writer, "startHp");
			put(writer, obj.getStartHp());

			addSeparator(writer);
		}

		// questLogInfo type jp.ralvavex.puzzdex.model.QuestLogInfo
		{
			putKey(writer, "questLogInfo");
			QuestLogInfoGen.encodeNullToNull(writer, obj.getQuestLogInfo());

			addSeparator(writer);
		}

		// floor type long
		{
			putKey(writer, "floor");
			put(writer, obj.getFloorOnDungeon());

			addSeparator(writer);
		}

		// score type long
		{
			putKey(writer, "score");
			put(writer, obj.getScoreCurrentFloor());

			addSeparator(writer);
		}

		// maxCombo type int
		{
			putKey(writer, "maxCombo");
			put(writer, obj.getMaxCombo());

			addSeparator(writer);
		}

		// clearTurn type int
		{
			putKey(writer, "clearTurn");
			put(writer, obj.getClearTurn());

			addSeparator(writer);
		}

		// numAlive type int
		{
			// The last field has no trailing separator, so the closing brace comes right after it.
			// A field added after this one needs a separator before it.
			putKey(writer, "numAlive");
			put(writer, obj.getNumAlive());

		}
		return true;
	}
}
