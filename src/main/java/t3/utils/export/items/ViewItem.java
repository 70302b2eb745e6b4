/*
 * A view of a database as an export source, stored like a collection with the view name under
 * "collection". Its VIEW type lets fromMap rebuild a ViewItem rather than a CollectionItem. Fields
 * are found by scanning through the same collection source a collection uses.
 */
package t3.utils.export.items;

import java.util.Map;
import java.util.UUID;

import app.utils.connman.OpenConnection;
import t3.eldanex.gui.reschema.CollectionSource;
import t3.eldanex.gui.reschema.ScanSettings;
import t3.utils.export.source.ScanExportItem;
import t3.utils.transfer.docs.source.DocumentImportSession;

/**
 * The documents of one view; like a collection, its fields can be found by a scan.
 */
public class ViewItem extends ConnectionExportSource implements ScanExportItem {
	private final String databaseName;
	private final String viewName;

	public ViewItem(UUID connectionId, String databaseName, String viewName) {
		super(connectionId);
		this.databaseName = databaseName;
		this.viewName = viewName;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	/**
	 * Returns the view name, so callers that ask for a collection name can handle a view as they
	 * would a collection.
	 */
	public String getCollectionName() {
		return viewName;
	}

	/** "database.view" */
	@Override
	public String getDisplayName() {
		return databaseName + "." + viewName;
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
		return ExportItemType.VIEW;
	}

	@Override
	public Map toMap() {
		Map map = super.toMap();
		map.put("database", databaseName);
		map.put("collection", viewName);
		return map;
	}

	/** Scans a sample of the documents as the reschema sources do. */
	@Override
	public DocumentImportSession createScan(OpenConnection connection, ScanSettings settings) {
		// The settings' scan mode and document count decide which documents, and how many, the
		// session reads.
		return new CollectionSource(getId(), databaseName, viewName).createScan(connection, settings.getScanMode(),
				settings.getNumDocsToScan());
	}
}
