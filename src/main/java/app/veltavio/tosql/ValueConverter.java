package app.veltavio.tosql;

import java.util.Date;

import org.bson.BsonTimestamp;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import app.utils.document.DocNode;
import t3.utils.format.DocumentFormatter;

/**
 * Turns the value of a document field into a value of an SQL column type, as an SQL export
 * writes it. A value the type can't hold becomes NULL (the export warns of it); a timestamp is
 * the date of its seconds; documents and arrays become JSON text, other values their text for a
 * text column (an ObjectId its hex string, a Decimal128 its number).
 */
public final class ValueConverter {

	private static final DocumentFormatter FORMATTER = new DocumentFormatter().compact();

	private ValueConverter() {
	}

	/** The field's value as the type; a missing field or a null value is NULL. */
	public static SqlValue convert(SqlType type, DocNode field) {
		if (field == null || field.getValue() == null && !field.isContainer()) {
			return new SqlValue(type, null);
		}
		Object value = field.getValue();
		switch (type) {
		case INT32:
		case INT64:
		case DOUBLE:
			return new SqlValue(type, value instanceof Number ? value : null);
		case BOOL:
			return new SqlValue(type, value instanceof Boolean ? value : null);
		case TIMESTAMP:
			return new SqlValue(type, value instanceof Date ? value
					: value instanceof BsonTimestamp ? new Date(((BsonTimestamp) value).getTime() * 1000L) : null);
		case BYTES:
			return new SqlValue(type, value instanceof Binary ? ((Binary) value).getData()
					: value instanceof byte[] ? value : null);
		case JSON:
			return new SqlValue(type, FORMATTER.format(field));
		default:
			return new SqlValue(type, value instanceof String || value instanceof ObjectId || value instanceof Decimal128 ? value.toString()
					: field.isContainer() ? FORMATTER.format(field) : FORMATTER.toDisplayString(value, true));
		}
	}
}
