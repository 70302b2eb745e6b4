package t3.utils.export.items;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mongodb.client.MongoCursor;

import app.utils.docsview.MongoDocumentController;

/**
 * The documents of the current cursor of a result view, as a source of an export: those read so
 * far and, while it is still open, the rest of the cursor.
 */
public class ExportCursorItem implements ExportItem {
	private final String queryText;
	private final List documents;
	/** Not kept in the saved state of the export tab, as an open cursor can't be written. */
	private final transient MongoCursor cursor;
	private final MongoDocumentController session;
	private final UUID connectionId;
	private final String databaseName;
	private final String collectionName;

	/**
	 * @param queryText the query of the cursor as shell code, shown to the user
	 * @param documents the documents read so far, copied
	 * @param cursor the cursor to read on from; null when it is closed
	 */
	public ExportCursorItem(String queryText, List documents, MongoCursor cursor, MongoDocumentController session,
			UUID connectionId, String databaseName, String collectionName) {
		this.queryText = queryText;
		this.documents = new ArrayList(documents);
		this.cursor = cursor;
		this.session = session;
		this.connectionId = connectionId;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}

	public String getQueryText() {
		return queryText;
	}

	public List getDocuments() {
		return documents;
	}

	/** The open cursor to read the documents after the read ones from, or null. */
	public MongoCursor getCursor() {
		return cursor;
	}

	public MongoDocumentController getSession() {
		return session;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	@Override
	public String getDisplayName() {
		return queryText;
	}

	@Override
	public boolean isPendingSource() {
		return false;
	}

	@Override
	public boolean isAppendEnabled() {
		return true;
	}

	@Override
	public boolean isReplaceEnabled() {
		return true;
	}

	/** The connection of the view the cursor was read in. */
	@Override
	public UUID getId() {
		return connectionId;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	/** The documents are picked in a result view; no field scan samples them. */
	@Override
	public boolean isScanMethodSelectable() {
		return false;
	}

	@Override
	public boolean isScanMethodConfigurable() {
		return false;
	}

	/** An open cursor is not stored in saved jobs. */
	@Override
	public Map toMap() {
		throw new UnsupportedOperationException("A result cursor can't be stored");
	}
}
