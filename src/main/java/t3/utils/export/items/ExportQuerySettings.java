package t3.utils.export.items;

import java.util.Map;
import java.util.UUID;

import org.bson.Document;

/**
 * The documents a find query on a collection returns. The query can still be edited in the export,
 * so the source is pending.
 */
public class ExportQuerySettings implements ExportItem {
	private final UUID id;
	private final String databaseName;
	private final String collectionName;
	private String filter;
	private String projection;
	private String sort;
	private int skip;
	private int limit;
	private boolean allowDiskUse;
	private String collation;
	private String queryText;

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

	/** The query (filter) as edited in the export. */
	public String getQuery() {
		return filter;
	}

	public void setQuery(String query) {
		this.filter = query;
	}

	public void setProjection(String projection) {
		this.projection = projection;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public boolean isDiskUseAllowed() {
		return allowDiskUse;
	}

	public void setAllowDiskUse(boolean allowDiskUse) {
		this.allowDiskUse = allowDiskUse;
	}

	/** The collation as a document; null when the query has none. */
	public Document getCollationDoc() {
		return collation == null || collation.isBlank() ? null : Document.parse(collation);
	}

	public void setCollationDoc(Document collation) {
		this.collation = collation == null ? null : collation.toJson();
	}

	/** The collection of the query last pasted, as the user kept or switched to it when pasting. */
	public String getQueryText() {
		return queryText;
	}

	public void setQueryText(String queryText) {
		this.queryText = queryText;
	}

	/** The id of the query's connection; null when the query has none. */
	@Override
	public Object getConnection() {
		return id;
	}

	/**
	 * The query as a find call of the shell, with the parts that are set, e.g.
	 * db.getCollection("orders").find({a: 1}).sort({b: -1}).limit(10).
	 */
	public String toClipboardText() {
		StringBuilder text = new StringBuilder("db.getCollection(\"").append(collectionName).append("\").find(")
				.append(isBlank(filter) ? "{}" : filter);
		if (!isBlank(projection)) {
			text.append(", ").append(projection);
		}
		text.append(")");
		if (!isBlank(sort)) {
			text.append(".sort(").append(sort).append(")");
		}
		if (skip > 0) {
			text.append(".skip(").append(skip).append(")");
		}
		if (limit > 0) {
			text.append(".limit(").append(limit).append(")");
		}
		if (!isBlank(collation)) {
			text.append(".collation(").append(collation).append(")");
		}
		if (allowDiskUse) {
			text.append(".allowDiskUse(true)");
		}
		return text.toString();
	}

	private static boolean isBlank(String s) {
		return s == null || s.isBlank();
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
