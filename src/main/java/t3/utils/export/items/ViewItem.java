package t3.utils.export.items;

import java.util.Map;
import java.util.UUID;

/**
 * The documents of one view; like a collection, its fields can be found by a scan.
 */
public class ViewItem extends ConnectionExportSource {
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
}
