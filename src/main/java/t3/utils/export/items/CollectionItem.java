package t3.utils.export.items;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import app.utils.connman.OpenConnection;
import t3.eldanex.gui.reschema.CollectionSource;
import t3.eldanex.gui.reschema.ScanSettings;
import t3.utils.export.source.ScanExportItem;
import t3.utils.transfer.docs.source.DocumentImportSession;

/**
 * The documents of one collection; its fields can be found by a scan.
 */
public class CollectionItem extends ConnectionExportSource implements ScanExportItem {
	private final String databaseName;
	private final String collectionName;

	public CollectionItem(UUID connectionId, String databaseName, String collectionName) {
		super(connectionId);
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	/** Whether this is the given collection of the given connection (never, while none is set). */
	public boolean isSameCollection(UUID connectionId, String databaseName, String collectionName) {
		return Objects.equals(getId(), connectionId) && Objects.equals(this.databaseName, databaseName)
				&& Objects.equals(this.collectionName, collectionName);
	}

	/** "database.collection" */
	@Override
	public String getDisplayName() {
		return databaseName + "." + collectionName;
	}

	@Override
	public boolean isAppendEnabled() {
		return true;
	}

	@Override
	public boolean isReplaceEnabled() {
		return true;
	}

	@Override
	protected ExportItemType getType() {
		return ExportItemType.COLLECTION;
	}

	@Override
	public Map toMap() {
		Map map = super.toMap();
		map.put("database", databaseName);
		map.put("collection", collectionName);
		return map;
	}

	/** Scans a sample of the documents as the reschema sources do. */
	@Override
	public DocumentImportSession createScan(OpenConnection connection, ScanSettings settings) {
		return new CollectionSource(getId(), databaseName, collectionName).createScan(connection, settings.getScanMode(),
				settings.getNumDocsToScan());
	}
}
