/*
 * All databases of one connection as an export source; the connection name given when the item is
 * made is its display name and is stored with the type and id.
 */
package t3.utils.export.items;

import java.util.Map;
import java.util.UUID;

/**
 * All databases of a connection. A field scan doesn't apply to several collections.
 */
public class ServerItem extends ConnectionExportSource {
	private final String connectionName;

	public ServerItem(UUID connectionId, String connectionName) {
		super(connectionId);
		this.connectionName = connectionName;
	}

	@Override
	public String getDisplayName() {
		return connectionName;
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
		return ExportItemType.SERVER;
	}

	@Override
	public Map toMap() {
		Map map = super.toMap();
		// fromMap reads this key back for a SERVER type, so a restored item shows the name it was
		// saved with, not a fresh lookup.
		map.put("connectionName", connectionName);
		return map;
	}
}
