package app.utils.sqlexport.schema;

import app.utils.document.FieldType;

/**
 * Schema type of an embedded document.
 */
public class ObjectSchema extends FieldContainerSchema {

	@Override
	public FieldType getFieldType() {
		return FieldType.OBJECT;
	}

	public static ObjectSchema create() {
		return new ObjectSchema();
	}
}
