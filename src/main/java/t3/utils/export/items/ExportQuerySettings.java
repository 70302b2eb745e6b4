package t3.utils.export.items;

import java.util.Map;
import java.util.UUID;

/**
 * The documents a find query on a collection returns. The query can still be edited in the export,
 * so the source is pending.
 */
public class ExportQuerySettings implements ExportItem {
	private final UUID id;
	private final String databaseName;
	private final String collectionName;
	private final String filter;
	private final String projection;
	private final String sort;
	private final int skip;
	private final int limit;
	private final boolean allowDiskUse;
	private final String collation;

	public ExportQuerySettings(UUID connectionId, String databaseName, String collectionName, String filter,
			String projection, String sort, int skip, int limit, boolean allowDiskUse, String collation) {
		this.id = connectionId;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.filter = filter;
		this.projection = projection;
		this.sort = sort;
		this.skip = skip;
		this.limit = limit;
		this.allowDiskUse = allowDiskUse;
		this.collation = collation;
	}

	public UUID getId() {
		return id;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public String getFilter() {
		return filter;
	}

	public String getProjection() {
		return projection;
	}

	public String getSort() {
		return sort;
	}

	public int getSkip() {
		return skip;
	}

	public int getLimit() {
		return limit;
	}

	public boolean isAllowDiskUse() {
		return allowDiskUse;
	}

	public String getCollation() {
		return collation;
	}

	/** "database.collection" with the filter, as in db.collection.find(filter). */
	@Override
	public String getDisplayName() {
		return databaseName + "." + collectionName + ".find(" + filter + ")";
	}

	@Override
	public boolean isPendingSource() {
		return true;
	}

	@Override
	public boolean isAppendEnabled() {
		return true;
	}

	@Override
	public boolean isReplaceEnabled() {
		return true;
	}

	/** A query is edited in the export and not stored in saved jobs. */
	@Override
	public Map toMap() {
		throw new UnsupportedOperationException("A query source can't be stored");
	}
}
