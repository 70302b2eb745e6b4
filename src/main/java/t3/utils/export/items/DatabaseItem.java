/*
 * A whole database of a connection as an export source, stored in a saved job by type, connection
 * id and database name.
 */
package t3.utils.export.items;

import java.util.Map;
import java.util.UUID;

/**
 * All collections of a database. A field scan doesn't apply to several collections.
 */
public class DatabaseItem extends ConnectionExportSource {
	private final String databaseName;

	public DatabaseItem(UUID connectionId, String databaseName) {
		super(connectionId);
		this.databaseName = databaseName;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	@Override
	public String getDisplayName() {
		return databaseName;
	}

	@Override
	public boolean isAppendEnabled() {
		return false;
	}

	@Override
	public boolean isReplaceEnabled() {
		return false;
	}

	@Override
	protected ExportItemType getType() {
		return ExportItemType.DATABASE;
	}

	@Override
	public Map toMap() {
		// The database name goes under "database", the key fromMap reads back for a DATABASE type.
		Map map = super.toMap();
		map.put("database", databaseName);
		return map;
	}
}
