/*
 * Starts schema scans of a MongoDB collection, each on a new named thread. scanCollection reads
 * the newest docCount documents by descending _id through a PageSizedRetriever and builds the
 * schema once at the end through SchemaScanListener. scanCollectionLive instead merges documents
 * as they arrive through LiveScanRetriever and ScanCompletion. Both clear scanFinished before
 * starting, and the listener or completion sets it when the scan ends. Each call replaces
 * scanThread and scanTask.
 */
package t3.utils.stream.scan;

import java.util.Collection;

import org.bson.Document;

import app.utils.NamedThread;
import app.utils.connman.OpenConnection;
import app.utils.document.RootNode;
import t3.utils.options.ScanMode;
import t3.utils.query.FindQuery;
import t3.utils.schema.SchemaScanCallback;
import t3.utils.schema.SchemaScanSession;
import t3.utils.schema.SchemaScanner;
import t3.utils.stream.fetch.PageSizedRetriever;

public class MongoSchemaScanner extends SchemaScanner {

	private Thread scanThread = null;
	private Runnable scanTask = null;

	public MongoSchemaScanner() {}

	@Override public void scanCollection(OpenConnection connection, String databaseName, String collectionName,
			int docCount, boolean includeValues, SchemaScanCallback resultSink, int sampleLimit) {
		if ( connection == null ) return;
		
		scanFinished = false;
		
		Document docFields = new Document("_id", -1); // descending
		FindQuery cq = FindQuery
				.forConnection(connection, databaseName, collectionName)
				.setSort(docFields)
				.setLimit(docCount);
		scanTask = new PageSizedRetriever(connection, cq,
				new SchemaScanListener(this, includeValues, sampleLimit, databaseName, collectionName, resultSink),
				docCount);
		scanThread = new NamedThread(scanTask, "SchemaScannerMongoDB::readAndScanDocuments");
		
		scanThread.start();
	}

	@Override @Deprecated public void scanCollectionLive(OpenConnection connection, String databaseName, String collectionName,
			boolean includeValues, SchemaScanSession scanSession, Collection preLoadedDocs, int checkInterval,
			ScanMode scanMode) {

		scanFinished = false;

		RootNode mergedDocument = new RootNode();
		// Any mode other than LAST_ENTRIES reads in ascending _id order.
		Document docFields = new Document("_id", scanMode == ScanMode.LAST_ENTRIES ? -1 : 1); // descending for LAST_ENTRIES
				
		FindQuery cq = FindQuery
				.forConnection(connection, databaseName, collectionName)
				.setSort(docFields);
		
		scanTask = new LiveScanRetriever(this,
				connection, cq, new ScanCompletion(this, scanSession), scanSession,
				mergedDocument, includeValues, preLoadedDocs, checkInterval);
		
		scanThread = new NamedThread(scanTask, "SchemaScannerMongoDB::LiveReadAndScanDocuments");
		
		scanThread.start();		
	}
}
