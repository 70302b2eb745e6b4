/*
 * Builds a running schema shared through a SchemaScanSession. Seed documents are merged first,
 * then each cursor document is merged and committed under the session lock. Between reads,
 * limitReached() lets the first pendingSkips reads through without waiting and then defers to
 * session.awaitCapacity().
 */
package t3.utils.stream.scan;

import java.util.Collection;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.OpenConnection;
import app.utils.document.RootNode;
import t3.utils.query.CursorQuery;
import t3.utils.schema.SchemaScanSession;
import t3.utils.schema.SchemaScanner;
import t3.utils.stream.CommandBuilder;

class LiveScanRetriever extends AbstractScanner {

	/**
	 * run() sets this to skipLimit only when the schema is not dirty after seeding.
	 */
	int pendingSkips = 0;

	final SchemaScanSession session;
	final RootNode schemaDoc;
	final boolean includeValues;
	final Collection seedDocs;
	final int skipLimit;
	final MongoSchemaScanner scanner;
	
	LiveScanRetriever(MongoSchemaScanner scanner, OpenConnection connection, CursorQuery cursor, ScanCallback listener, SchemaScanSession session,  RootNode schemaDoc, boolean includeValues, Collection seedDocs, int skipLimit) {
		super(connection, cursor, listener);
		this.scanner = scanner;
		this.session = session;
		this.schemaDoc = schemaDoc;
		this.includeValues = includeValues;
		this.seedDocs = seedDocs;
		this.skipLimit = skipLimit;
	}

	@Override protected void onDocument(RootNode root, Document doc) {
		if (root == null) {
			root = CommandBuilder.toRootNode(doc);
		}
		
		synchronized (session.getLock()) {
			if (root != null) {
				SchemaScanner.mergeDocument(schemaDoc, root, includeValues);
			}
			// The counter lives on the scanner but is updated under the session lock, together
			// with the merge and commit.
			scanner.documentsScanned++;
			session.commit(schemaDoc);			
		}
		super.onDocument(root, doc);
	}
	
	/**
	 * Example: with pendingSkips at 3, three calls return false at once; the fourth waits on
	 * awaitCapacity, whose result decides whether to stop.
	 */
	@Override protected boolean limitReached() throws InterruptedException {
		if (pendingSkips > 0) {
			--pendingSkips;
			return false;
		} else {
			return session.awaitCapacity();			
		}
	}
	
	@Override public void run() {
		session.setRunning(true);
		try {
			if (seedDocs != null && !seedDocs.isEmpty()) { // use them
				synchronized (session.getLock()) {
					for (Object object : seedDocs) {
						RootNode doc = (RootNode) object;
						SchemaScanner.mergeDocument(schemaDoc, doc, includeValues);						
					}
					session.commit(schemaDoc);
				}
			}

			if (!schemaDoc.isDirty()) {
				pendingSkips = skipLimit;
			}

			// With no skips pending and the session not yet done, the session is finished without
			// reading the cursor; otherwise the AbstractScanner loop runs.
			if (pendingSkips <= 0 && !session.isDone()) {
				session.finish(false);
			} else {
				super.run();
			}
		} catch ( Exception e ) {
			// Mostly reached from seeding, since super.run() catches exceptions from its own read
			// loop; setRunning(false) still follows.
			Logger.error(e, "Problem with DocumentRetriever");
		}
		
		session.setRunning(false);
	}
}
