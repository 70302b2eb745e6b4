package app.utils.sqlexport.schema;

import java.util.ArrayList;
import java.util.List;

import t3.utils.sqlexport.schema.SchemaType;

/**
 * Schema type that has named fields, in the order they were found.
 */
public abstract class FieldContainerSchema extends SchemaType {
	private final List<SchemaField> fields = new ArrayList<>();

	public List<SchemaField> getFields() {
		return fields;
	}
}
