package t3.utils.sqlexport.schema;

import app.utils.document.FieldType;

/**
 * The type of a field in the schema of a collection. Two types are equal when they have the same
 * field type, so an array's item types hold one entry per field type.
 */
public abstract class SchemaType {

	public abstract FieldType getFieldType();

	@Override
	public boolean equals(Object other) {
		return other instanceof SchemaType && ((SchemaType) other).getFieldType() == getFieldType();
	}

	@Override
	public int hashCode() {
		return getFieldType().hashCode();
	}

	@Override
	public String toString() {
		return getFieldType().toString();
	}
}
