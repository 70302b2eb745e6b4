package t3.utils.export.items;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.utils.docsview.MongoDocumentController;

/**
 * The documents selected in a result view, as a source of an export.
 */
public class ExportListener implements ExportItem {
	private final List documents;
	private final MongoDocumentController session;
	private final UUID connectionId;
	private final String databaseName;
	private final String collectionName;

	/**
	 * @param documents the selected documents (nodes of the result), copied
	 */
	public ExportListener(List documents, MongoDocumentController session, UUID connectionId, String databaseName,
			String collectionName) {
		this.documents = new ArrayList(documents);
		this.session = session;
		this.connectionId = connectionId;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}

	public List getDocuments() {
		return documents;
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

	/** For example "3 selected documents of db.coll". */
	@Override
	public String getDisplayName() {
		return documents.size() + " selected document" + (documents.size() == 1 ? "" : "s") + " of "
				+ databaseName + "." + collectionName;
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

	/** The connection of the view the documents were selected in. */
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

	/** A selection of a result view is not stored in saved jobs. */
	@Override
	public Map toMap() {
		throw new UnsupportedOperationException("A selection of documents can't be stored");
	}
}
