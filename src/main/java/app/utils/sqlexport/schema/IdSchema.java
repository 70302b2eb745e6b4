package app.utils.sqlexport.schema;

/**
 * Schema type of the documents of a collection: the top-level fields, added in the order the scan
 * finds them.
 */
public class IdSchema extends ObjectSchema {

	public void addField(SchemaField field) {
		getFields().add(field);
	}
}
