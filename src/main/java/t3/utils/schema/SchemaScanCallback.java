package t3.utils.schema;

import app.utils.document.RootNode;

/**
 * Receives the schema worked out by a scan (see {@link SchemaScanner}).
 */
public interface SchemaScanCallback {

	/**
	 * @param schema the merged fields of the scanned documents
	 * @param cancelled whether the scan ended early (the schema then covers the documents read)
	 */
	void schemaScanDone(RootNode schema, boolean cancelled);
}
