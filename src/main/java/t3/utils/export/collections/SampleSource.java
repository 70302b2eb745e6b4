/*
 * Reads nothing until createCursor, which picks a query from the scan mode and keeps the driver
 * cursor in a field so close can release it; open only posts a status line. The document count
 * follows the same mode: 0 when not scanning, -1 for a full scan, otherwise the configured number.
 * Each document the cursor yields is parsed into a tree and counted.
 */
package t3.utils.export.collections;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import app.utils.connman.OpenConnection;
import app.utils.document.RootNode;
import t3.eldanex.gui.reschema.ChangeMode;
import t3.eldanex.gui.reschema.ScanSettings;
import t3.utils.dataio.imports.source.DocumentCursor;
import t3.utils.dataio.imports.source.DocumentSource;
import t3.utils.format.json.parser.JsonParser;

/**
 * The documents of a collection that scan settings take: all of them (FULL), a random sample
 * (RANDOM), the last ones by _id (LAST), or the first ones; none for DO_NOT_SCAN.
 */
class SampleSource implements DocumentSource {

	private final OpenConnection connection;
	private final String databaseName;
	private final String collectionName;
	private final ScanSettings settings;
	/**
	 * Set by createCursor and cleared by close; stays null for DO_NOT_SCAN, which runs no query.
	 */
	private MongoCursor<Document> cursor;

	SampleSource(OpenConnection connection, String databaseName, String collectionName, ScanSettings settings) {
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.settings = settings;
	}

	@Override
	public void open(Consumer statusConsumer) {
		if (statusConsumer != null) {
			statusConsumer.accept("Reading documents of " + getDisplayString());
		}
	}

	@Override
	public void close() {
		if (cursor != null) {
			cursor.close();
			// Clearing the field makes a second close do nothing.
			cursor = null;
		}
	}

	@Override
	public long getDocumentCount() {
		if (settings.getScanMode() == ChangeMode.DO_NOT_SCAN) {
			return 0;
		}
		return settings.getScanMode() == ChangeMode.FULL ? -1 : settings.getNumDocsToScan();
	}

	@Override
	public String getDisplayString() {
		return databaseName + "." + collectionName;
	}

	@Override
	public DocumentCursor createCursor() {
		MongoCollection<Document> collection = connection.getDatabase(databaseName).getCollection(collectionName);
		int count = settings.getNumDocsToScan();
		switch (settings.getScanMode()) {
			case FULL:
				cursor = collection.find().iterator();
				break;
			case RANDOM:
				// The server's $sample stage returns up to count documents picked at random.
				cursor = collection.aggregate(List.of(new Document("$sample", new Document("size", count)))).iterator();
				break;
			case LAST:
				// Sorting _id descending before the limit yields the count documents with the
				// highest _id, highest first.
				cursor = collection.find().sort(new Document("_id", -1)).limit(count).iterator();
				break;
			case DO_NOT_SCAN:
				// No query is sent, so the cursor field stays null and close has nothing to
				// release.
				return new SampleCursor(Collections.emptyIterator());
			default:
				// Any other mode reads the first count documents in the collection's natural
				// order.
				cursor = collection.find().limit(count).iterator();
		}
		return new SampleCursor(cursor);
	}

	/** Turns the documents read into trees, counting them. */
	private static final class SampleCursor implements DocumentCursor {
		private final Iterator<Document> documents;
		/**
		 * Raised by each call to next, so getTransferred reports how many documents have been
		 * handed out.
		 */
		private long transferred;

		SampleCursor(Iterator<Document> documents) {
			this.documents = documents;
		}

		@Override
		public boolean hasNext() {
			return documents.hasNext();
		}

		@Override
		public RootNode next() {
			transferred++;
			return JsonParser.toTree(documents.next());
		}

		@Override
		public long getTransferred() {
			return transferred;
		}
	}
}
