package t3.utils.export.collections;

import java.util.UUID;

import app.utils.connman.OpenConnection;
import t3.eldanex.gui.reschema.ScanSettings;
import t3.utils.dataio.imports.source.DocumentSource;

/**
 * A collection of a connection that the AI helper asks about, and the documents it scans of it.
 */
public class CollectionItem {

	private final UUID connectionId;
	private final String databaseName;
	private final String collectionName;

	public CollectionItem(UUID connectionId, String databaseName, String collectionName) {
		this.connectionId = connectionId;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}

	public UUID getConnectionId() {
		return connectionId;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	/**
	 * The documents of the collection that the settings scan, read through the connection.
	 */
	public DocumentSource toSource(OpenConnection connection, ScanSettings settings) {
		return new SampleSource(connection, databaseName, collectionName, settings);
	}
}
