package t3.utils.format.json.parser;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.json.JsonParseException;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import com.mongodb.DBRef;

import app.utils.document.ArrayField;
import app.utils.document.CollectionNode;
import app.utils.document.DocField;
import app.utils.document.DocNode;
import app.utils.document.DocObject;
import app.utils.document.FieldType;
import app.utils.document.RootNode;
import t3.utils.json.JsonParseException2;

/**
 * Parses JSON as the mongo shell writes it (ObjectId(...), ISODate(...), NumberLong(...),
 * /regex/ and so on, as well as extended JSON) into document trees ({@link RootNode}).
 */
public class JsonParser {

	private static final Pattern POSITION = Pattern.compile("(?i)position:? (\\d+)");

	/** A quoted string (kept as it is), or mongosh's Long( or Decimal128( (the driver reads NumberLong, NumberDecimal). */
	private static final Pattern SHELL_NUMBER = Pattern.compile("(\"(?:[^\"\\\\]|\\\\.)*\"|'(?:[^'\\\\]|\\\\.)*')|\\b(Long|Decimal128)\\(");

	/**
	 * Parses a document.
	 *
	 * @param allowEmpty whether an empty (blank) text gives an empty document instead of an error
	 */
	public RootNode parse(String text, boolean allowEmpty) throws JsonParseException2 {
		if (text == null || text.isBlank()) {
			if (allowEmpty) {
				return new RootNode("", "_id");
			}
			throw new JsonParseException2("The text is empty", text, 0, null);
		}
		return toTree(parseDocument(text, 0, text.length()));
	}

	/**
	 * Parses a document and collects the ObjectIds it contains.
	 *
	 * @param skipIdList whether the ObjectIds are not collected
	 * @return the hex strings of the ObjectIds, and the document
	 */
	public Pair<Set<String>, DocObject> parse(String text, boolean allowEmpty, boolean skipIdList)
			throws JsonParseException2 {
		RootNode root = parse(text, allowEmpty);
		Set<String> ids = new LinkedHashSet<>();
		if (!skipIdList) {
			collectIds(root, ids);
		}
		return new Pair<>(ids, root);
	}

	private static void collectIds(DocNode node, Set<String> ids) {
		if (node.getValue() instanceof ObjectId) {
			ids.add(((ObjectId) node.getValue()).toHexString());
		}
		for (Object child : node.getChildren()) {
			collectIds((DocNode) child, ids);
		}
	}

	/**
	 * Parses the document that starts at the given position (after blanks).
	 *
	 * @return the position just past the document, and the document (null when the text has
	 *         nothing but blanks from the position on and allowEmpty is set)
	 */
	public Pair<Integer, RootNode> parse(String text, int start, boolean allowEmpty) throws JsonParseException2 {
		return parseDocument(text, start, allowEmpty);
	}

	public Pair<Integer, RootNode> parseDocument(String text, int start, boolean allowEmpty) throws JsonParseException2 {
		int begin = skipBlanks(text, start);
		if (begin >= text.length()) {
			if (allowEmpty) {
				return new Pair<>(begin, null);
			}
			throw new JsonParseException2("A document was expected", text, begin, null);
		}
		if (text.charAt(begin) != '{') {
			throw new JsonParseException2("A document was expected", text, begin, null);
		}
		int end = findEnd(text, begin);
		return new Pair<>(end, toTree(parseDocument(text, begin, end)));
	}

	/**
	 * Parses the array that starts at the given position (after blanks).
	 *
	 * @return the position just past the array, and the array
	 */
	public Pair<Integer, ArrayField> parseArray(String text, int start, boolean allowEmpty) throws JsonParseException2 {
		int begin = skipBlanks(text, start);
		if (begin >= text.length()) {
			if (allowEmpty) {
				return new Pair<>(begin, null);
			}
			throw new JsonParseException2("An array was expected", text, begin, null);
		}
		if (text.charAt(begin) != '[') {
			throw new JsonParseException2("An array was expected", text, begin, null);
		}
		int end = findEnd(text, begin);
		Document wrapper = parseJson("{\"a\":" + text.substring(begin, end) + "}", begin - 5, text);
		ArrayField array = new ArrayField("");
		addValues(array, (List<?>) wrapper.get("a"));
		return new Pair<>(end, array);
	}

	/**
	 * Parses the filter of a query.
	 *
	 * @param strict whether only a document is accepted (otherwise an empty text is one)
	 */
	public RootNode parseQuery(String text, boolean allowEmpty, boolean strict) throws JsonParseException2 {
		return parse(text, allowEmpty || !strict);
	}

	/** Parses the query text of a collection tab (a document). */
	public RootNode parseScript(String text, boolean allowEmpty) throws JsonParseException2 {
		return parse(text, allowEmpty);
	}

	/**
	 * Checks that the text is a document.
	 *
	 * @param allowEmpty whether a blank text is accepted
	 * @param strict     whether text after the document is an error
	 */
	public void validate(String text, boolean allowEmpty, boolean strict) throws JsonParseException2 {
		if (text == null || text.isBlank()) {
			parse(text, allowEmpty);
			return;
		}
		Pair<Integer, RootNode> result = parseDocument(text, 0, allowEmpty);
		int rest = skipBlanks(text, result.getFirst());
		if (strict && rest < text.length()) {
			throw new JsonParseException2("Unexpected text after the document", text, rest, null);
		}
	}

	// ----- scanning -----

	private static int skipBlanks(String text, int from) {
		int i = Math.max(0, from);
		while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
			i++;
		}
		return i;
	}

	/**
	 * The position just past the document or array that starts at begin (matching brackets,
	 * skipping strings and /regular expressions/).
	 */
	private static int findEnd(String text, int begin) throws JsonParseException2 {
		int depth = 0;
		for (int i = begin; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"' || c == '\'' || c == '/') {
				i = skipString(text, i, c);
			} else if (c == '{' || c == '[') {
				depth++;
			} else if (c == '}' || c == ']') {
				depth--;
				if (depth == 0) {
					return i + 1;
				}
			}
		}
		throw new JsonParseException2("The text ends before the closing bracket", text, text.length(), null);
	}

	private static int skipString(String text, int start, char quote) throws JsonParseException2 {
		for (int i = start + 1; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\') {
				i++;
			} else if (c == quote) {
				return i;
			}
		}
		throw new JsonParseException2("The string is not closed", text, start, null);
	}

	private static Document parseDocument(String text, int begin, int end) throws JsonParseException2 {
		return parseJson(text.substring(begin, end), begin, text);
	}

	/**
	 * Parses the JSON document; errors are placed at the offset of the JSON in the whole text.
	 */
	private static Document parseJson(String json, int offset, String text) throws JsonParseException2 {
		try {
			return Document.parse(SHELL_NUMBER.matcher(json).replaceAll(m -> m.group(1) != null ? Matcher.quoteReplacement(m.group(1))
					: "Long".equals(m.group(2)) ? "NumberLong(" : "NumberDecimal("));
		} catch (JsonParseException | IllegalArgumentException e) {
			int at = offset;
			Matcher m = POSITION.matcher(String.valueOf(e.getMessage()));
			if (m.find()) {
				at += Integer.parseInt(m.group(1));
			}
			throw new JsonParseException2(e.getMessage(), text, at, e);
		}
	}

	// ----- trees -----

	/** The document as a tree whose key is _id. */
	public static RootNode toTree(Document doc) {
		RootNode root = new RootNode("", "_id");
		addFields(root, doc);
		return root;
	}

	private static void addFields(CollectionNode parent, Map<String, Object> fields) {
		for (Map.Entry<String, Object> e : fields.entrySet()) {
			addValue(parent, e.getKey(), e.getValue());
		}
	}

	private static void addValues(ArrayField parent, List<?> values) {
		int i = 0;
		for (Object value : values) {
			addValue(parent, Integer.toString(i++), value);
		}
	}

	@SuppressWarnings("unchecked")
	private static void addValue(CollectionNode parent, String name, Object value) {
		if (value instanceof Map) {
			DocObject child = new DocObject(name);
			parent.addChild(child);
			addFields(child, (Map<String, Object>) value);
		} else if (value instanceof List) {
			ArrayField child = new ArrayField(name);
			parent.addChild(child);
			addValues(child, (List<?>) value);
		} else {
			parent.addChild(new DocField(name, detectType(value), value));
		}
	}

	/**
	 * The field type of a value as the driver reads it.
	 */
	public static FieldType detectType(Object value) {
		if (value == null) {
			return FieldType.NULL;
		} else if (value instanceof String) {
			return FieldType.STRING;
		} else if (value instanceof Double || value instanceof Float) {
			return FieldType.NUMBER;
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			return FieldType.NUMBER_INT;
		} else if (value instanceof Long) {
			return FieldType.NUMBER_LONG;
		} else if (value instanceof Decimal128) {
			return FieldType.NUMBER_DECIMAL;
		} else if (value instanceof Boolean) {
			return FieldType.BOOLEAN;
		} else if (value instanceof Date) {
			return FieldType.DATE;
		} else if (value instanceof BsonTimestamp) {
			return FieldType.TIMESTAMP;
		} else if (value instanceof ObjectId) {
			return FieldType.OBJECT_ID;
		} else if (value instanceof Map) {
			return FieldType.DOCUMENT;
		} else if (value instanceof List) {
			return FieldType.ARRAY;
		} else if (value instanceof Binary || value instanceof byte[] || value instanceof java.util.UUID) {
			return FieldType.BINARY;
		} else if (value instanceof BsonRegularExpression || value instanceof Pattern) {
			return FieldType.REGEX;
		} else if (value instanceof CodeWithScope) {
			return FieldType.CODE_WITH_SCOPE;
		} else if (value instanceof Code) {
			return FieldType.CODE;
		} else if (value instanceof Symbol) {
			return FieldType.SYMBOL;
		} else if (value instanceof DBRef) {
			return FieldType.DBREF;
		} else if (value instanceof BsonUndefined) {
			return FieldType.UNDEFINED;
		}
		return FieldType.UNKNOWN;
	}
}
