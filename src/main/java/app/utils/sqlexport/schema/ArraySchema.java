package app.utils.sqlexport.schema;

import java.util.LinkedHashSet;
import java.util.Set;

import app.utils.document.FieldType;
import t3.utils.sqlexport.schema.SchemaType;

/**
 * Schema type of an array: the set of types its elements have.
 */
public class ArraySchema extends SchemaType {
	private final Set<SchemaType> itemTypes = new LinkedHashSet<>();

	@Override
	public FieldType getFieldType() {
		return FieldType.ARRAY;
	}

	public Set<SchemaType> getItemTypes() {
		return itemTypes;
	}

	public static ArraySchema create() {
		return new ArraySchema();
	}
}
