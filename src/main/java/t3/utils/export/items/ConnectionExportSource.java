package t3.utils.export.items;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.thoughtworks.xstream.XStream;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;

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

	/** The name of the connection; empty when the connection is no longer saved. */
	@Override
	public String getTargetName() {
		Connection2 connection = ConnectionManager.getInstance().getConnection(id);
		return connection == null ? "" : connection.getName();
	}

	@Override
	public boolean isPendingSource() {
		return false;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	/** The saved connection the documents are read from; null when it is no longer saved. */
	@Override
	public Connection2 getConnection() {
		return ConnectionManager.getInstance().getConnection(id);
	}

	/** The kind of tree item, stored under "type". */
	protected abstract ExportItemType getType();

	/**
	 * The type and connection id; subclasses add their names.
	 */
	@Override
	public Map toMap() {
		Map map = new HashMap();
		map.put("type", getType().name());
		map.put("connectionId", id.toString());
		return map;
	}

	/**
	 * Reads back a source written by {@link #toMap()}.
	 */
	public static ConnectionExportSource fromMap(ExportItemType type, Map map) {
		UUID connectionId = UUID.fromString((String) map.get("connectionId"));
		String database = (String) map.get("database");
		String collection = (String) map.get("collection");
		switch (type) {
			case SERVER:
				return new ServerItem(connectionId, (String) map.get("connectionName"));
			case DATABASE:
				return new DatabaseItem(connectionId, database);
			case VIEW:
				return new ViewItem(connectionId, database, collection);
			case COLLECTION:
			default:
				return new CollectionItem(connectionId, database, collection);
		}
	}

	/**
	 * Saved export and script jobs hold their sources; the aliases give each kind of source its
	 * own element name.
	 */
	public static void registerConverters(XStream xs) {
		xs.alias("ServerItem", ServerItem.class);
		xs.alias("DatabaseItem", DatabaseItem.class);
		xs.alias("CollectionItem", CollectionItem.class);
		xs.alias("ViewItem", ViewItem.class);
	}
}
