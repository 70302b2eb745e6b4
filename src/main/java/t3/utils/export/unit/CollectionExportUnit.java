/*
 * An export unit that writes the documents into a collection of a connection instead of a file.
 * The target connection id, database, collection and insertion mode are set together and are saved
 * and read back through toMap and restore. hasValidTargetPath and getConnectionIds follow this
 * collection target rather than a file path. createWriter builds a collection reference through
 * the connection manager and wraps it with mask, so the unit's data masking applies.
 */
package t3.utils.export.unit;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.utils.connman.ConnectionManager;
import t3.utils.connman.cache.ConnectionProviders;
import t3.utils.connman.cache.ConnectionSource;
import t3.utils.data.io.targets.CollectionRef;
import t3.utils.export.ExportFormat;
import t3.utils.export.InsertionMode;
import t3.utils.transfer.docs.sink.DocumentBase;

/**
 * An export unit copying the documents into a collection of a connection.
 */
public class CollectionExportUnit extends ExportContext {

	private UUID targetConnectionId;
	private String targetDatabase;
	private String targetCollection;
	/**
	 * This mode is used until setTargetCollection or a restored map gives another.
	 */
	private InsertionMode insertionMode = InsertionMode.OVERWRITE_EXISTING;

	public CollectionExportUnit() {
		super(ExportFormat.COLLECTION);
	}

	public void setTargetCollection(UUID connectionId, String database, String collection, InsertionMode mode) {
		this.targetConnectionId = connectionId;
		this.targetDatabase = database;
		this.targetCollection = collection;
		this.insertionMode = mode;
	}

	public UUID getTargetConnectionId() {
		return targetConnectionId;
	}

	public String getTargetDatabase() {
		return targetDatabase;
	}

	public String getTargetCollection() {
		return targetCollection;
	}

	/** How the documents go into the target collection. */
	public InsertionMode getInsertionMode() {
		return insertionMode;
	}

	@Override
	protected void restore(Map<String, Object> map) {
		super.restore(map);
		// The id is stored as text; a missing value leaves the unit without a target connection.
		targetConnectionId = map.get("targetConnectionId") == null ? null
				: UUID.fromString((String) map.get("targetConnectionId"));
		targetDatabase = (String) map.get("targetDatabase");
		targetCollection = (String) map.get("targetCollection");
		// A missing mode keeps the current one and doesn't clear it.
		if (map.get("insertionMode") != null) {
			insertionMode = InsertionMode.valueOf((String) map.get("insertionMode"));
		}
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		map.put("targetConnectionId", targetConnectionId == null ? null : targetConnectionId.toString());
		map.put("targetDatabase", targetDatabase);
		map.put("targetCollection", targetCollection);
		map.put("insertionMode", insertionMode.name());
		return map;
	}

	/** A target collection counts as a valid target. */
	@Override
	public boolean hasValidTargetPath() {
		// All three parts must be set; the inherited file target is not looked at.
		return targetConnectionId != null && targetDatabase != null && targetCollection != null;
	}

	@Override
	public List<UUID> getConnectionIds() {
		List<UUID> ids = super.getConnectionIds();
		// The target is added only when it is not listed yet, so a copy within one connection
		// lists it once.
		if (targetConnectionId != null && !ids.contains(targetConnectionId)) {
			ids.add(targetConnectionId);
		}
		return ids;
	}

	@Override
	public String describe() {
		return (getSource() == null ? "(no source)" : getSource().getDisplayName()) + " → " + targetDatabase + "."
				+ targetCollection;
	}

	/** Inserts the documents into the target collection, connecting through the given source. */
	public DocumentBase createWriter(ConnectionSource connectionSource) {
		// The target connection is looked up by its id each time a writer is made.
		return mask(new CollectionRef(
				ConnectionProviders.createWith(ConnectionManager.getInstance().getConnection(targetConnectionId),
						connectionSource),
				targetDatabase, targetCollection, insertionMode));
	}
}
