package convert.veltavio;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.utils.document.FieldType;
import app.veltavio.tosql.SqlType;

/**
 * Names and types between SQL and MongoDB: qualified table names, and the MongoDB field type a SQL
 * column becomes.
 */
public final class SqlNames {

	/** The field types a SQL column can be imported as. */
	public static final List<FieldType> FIELD_TYPES = Collections.unmodifiableList(Arrays.asList(FieldType.STRING,
			FieldType.NUMBER, FieldType.NUMBER_INT, FieldType.NUMBER_LONG, FieldType.NUMBER_DECIMAL, FieldType.BOOLEAN,
			FieldType.DATE, FieldType.BINARY, FieldType.DOCUMENT, FieldType.ARRAY));

	/** The field types a column becomes without further choice. */
	public static final List<FieldType> DEFAULT_MAPPING = FIELD_TYPES;

	private SqlNames() {
	}

	/**
	 * "prefix.name", or the name alone when the prefix (catalog or schema) is blank.
	 */
	public static String qualify(String prefix, String name) {
		if (prefix == null || prefix.isBlank()) {
			return name;
		}
		if (name == null || name.isBlank()) {
			return prefix;
		}
		return prefix + "." + name;
	}

	/**
	 * The field type that values of the SQL type become, if it is among the allowed ones; else
	 * String.
	 */
	public static FieldType toFieldType(SqlType sqlType, Collection<FieldType> allowed) {
		FieldType type;
		switch (sqlType) {
		case INT32:
			type = FieldType.NUMBER_INT;
			break;
		case INT64:
			type = FieldType.NUMBER_LONG;
			break;
		case DOUBLE:
			type = FieldType.NUMBER;
			break;
		case BOOL:
			type = FieldType.BOOLEAN;
			break;
		case TIMESTAMP:
			type = FieldType.DATE;
			break;
		case BYTES:
			type = FieldType.BINARY;
			break;
		case JSON:
			type = FieldType.DOCUMENT;
			break;
		default:
			type = FieldType.STRING;
		}
		return allowed.contains(type) ? type : FieldType.STRING;
	}
}
