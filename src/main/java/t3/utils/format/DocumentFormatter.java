package t3.utils.format;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import com.mongodb.MongoClientSettings;

import convert.veltavio.ValueConverter;

import app.utils.DocumentContext;
import app.utils.JsonOutputMode;
import app.utils.QueryResult;
import app.utils.document.ArrayField;
import app.utils.document.DocNode;
import app.utils.document.DocObject;
import app.utils.document.FieldType;
import app.utils.document.RootNode;
import t3.utils.export.ExportFormat;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.json.JsonParseException2;
import t3.utils.time.TimeFormatter;
import t3.utils.preferences.AppPreferences;

/**
 * Writes documents and values as JSON in one of the JSON formats (mongo shell, simple, pure,
 * mongoexport), indented or on one line. A formatter is immutable: compact(), forFormat() and
 * the like give a changed copy.
 */
public class DocumentFormatter implements DocumentContext {

	private static final int MAX_DISPLAY_LENGTH = 1000;

	private final ExportFormat format;
	private final boolean indent;

	/** A formatter for mongo shell JSON, indented. */
	public DocumentFormatter() {
		this(ExportFormat.JSON_MONGO_SHELL, true);
	}

	private DocumentFormatter(ExportFormat format, boolean indent) {
		this.format = format;
		this.indent = indent;
	}

	// ----- variants -----

	@Override
	public DocumentFormatter forFormat(ExportFormat format) {
		return new DocumentFormatter(format, indent);
	}

	public DocumentFormatter withFormat(ExportFormat format) {
		return forFormat(format);
	}

	/** The same format on one line. */
	public DocumentFormatter compact() {
		return new DocumentFormatter(format, false);
	}

	public DocumentFormatter indented() {
		return new DocumentFormatter(format, true);
	}

	/** The JSON format the user chose in the preferences, indented. */
	public DocumentFormatter withDefaults() {
		return new DocumentFormatter(AppPreferences.getInstance().defaultFormat(), true);
	}

	public DocumentFormatter create() {
		return new DocumentFormatter(format, indent);
	}

	@Override
	public DocumentFormatter getFormatter() {
		return this;
	}

	@Override
	public DocumentFormatter getJsonWriter() {
		return this;
	}

	private JsonWriterSettings settings() {
		JsonMode mode;
		switch (format) {
		case JSON_PURE_MULTILINE:
			mode = JsonMode.EXTENDED;
			break;
		case JSON:
		case JSON_SIMPLE_MULTILINE:
		case JSON_MONGOEXPORT:
			mode = JsonMode.RELAXED;
			break;
		default:
			mode = JsonMode.SHELL;
		}
		return JsonWriterSettings.builder().outputMode(mode).indent(indent && format != ExportFormat.JSON_MONGOEXPORT)
				.build();
	}

	// ----- documents -----

	/**
	 * The value a document node stands for: a Document for a document, a List for an array, the
	 * value itself otherwise.
	 */
	@Override
	public Object visit(DocNode node) {
		if (node instanceof DocObject) {
			Document doc = new Document();
			for (Object child : node.getChildren()) {
				DocNode c = (DocNode) child;
				doc.put(c.getName(), visit(c));
			}
			return doc;
		}
		if (node instanceof ArrayField) {
			List<Object> list = new ArrayList<>();
			for (Object child : node.getChildren()) {
				list.add(visit((DocNode) child));
			}
			return list;
		}
		return node.getValue();
	}

	/** The document as JSON text. */
	public QueryResult format(RootNode doc) {
		QueryResult result = new QueryResult();
		result.text = toJson((Document) visit(doc));
		return result;
	}

	/**
	 * The node as JSON text in the mode: with {@link JsonOutputMode#FIELD_VALUE_ONLY}, only the
	 * value of the node (a document as {...}, an array as [...]), without its field name.
	 */
	public QueryResult format(DocNode node, JsonOutputMode mode) {
		QueryResult result = new QueryResult();
		Object value = visit(node);
		if (mode != JsonOutputMode.FIELD_VALUE_ONLY) {
			result.text = toJson(new Document(node.getName(), value));
			return result;
		}
		result.text = value instanceof Document ? toJson((Document) value) : format(value);
		return result;
	}

	/** The document as JSON text. */
	public QueryResult write(Document doc) {
		QueryResult result = new QueryResult();
		result.text = toJson(doc == null ? new Document() : doc);
		return result;
	}

	private String toJson(Document doc) {
		return doc.toJson(settings(), MongoClientSettings.getDefaultCodecRegistry().get(Document.class));
	}

	/** The node as text: a document or array as JSON, a value as its JSON text. */
	public String format(DocNode node) {
		return format(visit(node));
	}

	/** The value as JSON text (a string in quotes). */
	@Override
	public String format(Object value) {
		String json = toJson(new Document("v", value));
		int start = json.indexOf(':') + 1;
		int end = json.lastIndexOf('}');
		return json.substring(start, end).trim();
	}

	/** The value as JSON text; a document node as the value it stands for. */
	@Override
	public String formatValue(Object value) {
		return value instanceof DocNode ? format((DocNode) value) : format(value);
	}

	/** The value of a document key as text. */
	public String formatKey(Object key) {
		return compact().format(key);
	}

	@Override
	public String toDisplayString(Object value) {
		return toDisplayString(value, false);
	}

	@Override
	public String toDisplayString(Object value, boolean full) {
		String text;
		if (value == null) {
			text = "null";
		} else if (value instanceof String) {
			text = (String) value;
		} else if (value instanceof Date) {
			SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
			iso.setTimeZone(TimeZone.getTimeZone(TimeFormatter.toZoneId(AppPreferences.getInstance().getTimeZone())));
			text = iso.format((Date) value);
		} else if (value instanceof Code) {
			text = ((Code) value).getCode();
		} else if (value instanceof Number && !(value instanceof Decimal128)) {
			text = value.toString();
		} else {
			text = compact().format(value);
		}
		if (!full && text.length() > MAX_DISPLAY_LENGTH) {
			text = text.substring(0, MAX_DISPLAY_LENGTH) + "...";
		}
		return text;
	}

	/**
	 * Parses a JSON value (a document, an array or a single value such as ObjectId("...")).
	 *
	 * @return the node of the value
	 */
	public static DocNode parse(String json, boolean allowEmpty) throws JsonParseException2 {
		RootNode wrapper = new JsonParser().parse("{\"v\":" + json + "}", allowEmpty);
		return wrapper.findChild("v");
	}

	// ----- types -----

	/**
	 * The value (of the type from) as a value of the type to, or null when it can't be converted.
	 */
	public Object convert(FieldType from, Object value, FieldType to) {
		if (value == null)
			return null;
		ValueConverter converter = ValueConverter.forType(to);
		try {
			if (value instanceof String)
				return converter.convertString((String) value);
			if (value instanceof Boolean)
				return converter.convertBoolean((Boolean) value);
			if (value instanceof Integer)
				return converter.convertInteger((Integer) value);
			if (value instanceof Long)
				return converter.convertLong((Long) value);
			if (value instanceof Double)
				return converter.convertDouble((Double) value);
			if (value instanceof Date)
				return converter.convertDate((Date) value);
			if (value instanceof Decimal128)
				return converter.convertDecimal(((Decimal128) value).bigDecimalValue());
			return converter.convertString(toDisplayString(value, true));
		} catch (RuntimeException e) {
			// not convertible to the type
			return null;
		}
	}

	public FieldType detectType(Object value) {
		return JsonParser.detectType(value);
	}

	@Override
	public Object getDefaultValue(FieldType type) {
		switch (type) {
		case STRING:
		case SYMBOL:
			return "";
		case NUMBER:
			return 0.0d;
		case NUMBER_INT:
			return 0;
		case NUMBER_LONG:
			return 0L;
		case NUMBER_DECIMAL:
			return Decimal128.parse("0");
		case BOOLEAN:
			return false;
		case DATE:
			return new Date();
		case TIMESTAMP:
			return new BsonTimestamp((int) (System.currentTimeMillis() / 1000), 1);
		case OBJECT_ID:
			return new ObjectId();
		case OBJECT:
		case DOCUMENT:
			return new Document();
		case ARRAY:
			return new ArrayList<>();
		case BINARY:
			return new Binary(new byte[0]);
		case CODE:
			return new Code("");
		case UNDEFINED:
			return new BsonUndefined();
		default:
			return null;
		}
	}

	@Override
	public Object defaultValue(FieldType type) {
		return getDefaultValue(type);
	}

	@Override
	public Object defaultValueOf(FieldType type) {
		return getDefaultValue(type);
	}

	@Override
	public FieldType[] getFieldTypes() {
		return FieldType.getSelectableTypes();
	}

	/**
	 * Field names (or the paths of nested fields) may not be empty, start with '$', or contain the
	 * NUL character.
	 */
	@Override
	public boolean isValidField(String name, FieldType type) {
		return name != null && !name.isEmpty() && !name.startsWith("$")
				&& name.indexOf('\0') < 0 && type != FieldType.UNKNOWN;
	}

	/**
	 * The _id of a document cannot be changed, nor can values of an unknown type.
	 */
	@Override
	public boolean isEditable(String path, FieldType type) {
		return !"_id".equals(path) && type != FieldType.UNKNOWN && type != FieldType.MIXED
				&& type != FieldType.MULTIPLE;
	}
}
