/*
 * Turns the result of a PageSizedRetriever run into a schema for a SchemaScanCallback. Every
 * outcome builds the schema from the documents the tracker holds, so a cancelled or failed run
 * still delivers a partial schema. Only onSuccess reports it as not cancelled.
 */
package t3.utils.stream.scan;

import app.utils.DocumentQuery;
import app.utils.document.RootNode;
import t3.utils.schema.SchemaScanCallback;
import t3.utils.schema.SchemaScanner;
import t3.utils.stream.fetch.RetrievalListener;

class SchemaScanListener implements RetrievalListener {
	
	final boolean includeValues;
	final int sampleLimit;
	final String databaseName;
	final String collectionName;
	final SchemaScanCallback resultSink;
	final MongoSchemaScanner owner;

	SchemaScanListener(MongoSchemaScanner owner, boolean includeValues, int sampleLimit, String databaseName, String collectionName, SchemaScanCallback resultSink) {
		this.owner = owner;
		this.includeValues = includeValues;
		this.sampleLimit = sampleLimit;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.resultSink = resultSink;
	}

	@Override public void onSuccess(DocumentQuery query) {
		finish(query, false);
	}

	@Override public void onFinish(DocumentQuery query) {
		finish(query, true);
	}

	/**
	 * The error is not passed on; the sink sees this only as a cancelled scan.
	 */
	@Override public void onError(DocumentQuery query, Throwable ex) {
		finish(query, true);
	}
	
	private void finish(DocumentQuery query, boolean cancelled) {
		owner.scanFinished = true;
		
		RootNode r  = SchemaScanner.buildSchema(query.getResults().getDocuments(), includeValues, sampleLimit);
		// Labels the schema root "database.collection".
		r.setLabel(databaseName + "." + collectionName);
		
		resultSink.schemaScanDone(r, cancelled);
	}
}
