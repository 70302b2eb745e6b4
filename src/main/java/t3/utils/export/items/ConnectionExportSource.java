package t3.utils.export.items;

import java.util.UUID;

/**
 * An export source picked in the connection tree: a server, a database or a collection of a
 * connection. Such a source is complete as picked.
 */
public abstract class ConnectionExportSource implements ExportItem {
	private final UUID id;

	protected ConnectionExportSource(UUID connectionId) {
		this.id = connectionId;
	}

	/** The id of the connection. */
	public UUID getId() {
		return id;
	}

	@Override
	public boolean isPendingSource() {
		return false;
	}
}
