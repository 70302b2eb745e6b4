package t3.utils.collectionview;

import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.bson.Document;

import app.sharing.AccountKey;
import app.sharing.QueryType;
import app.sharing.ResourceNode;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.history.SourceRegistry;

/**
 * A saved find query (in the bookmarks and the query history of a collection tab). Its text is the
 * query as a JSON document: the filter, projection and sort (each as JSON text), skip, limit,
 * allowDiskUse and collation.
 */
public class QueryBookmarkType extends AbstractHistoryItem {

	private static final String QUERY = "query";
	private static final String PROJECTION = "projection";
	private static final String SORT = "sort";
	private static final String SKIP = "skip";
	private static final String LIMIT = "limit";
	private static final String ALLOW_DISK_USE = "allowDiskUse";
	private static final String COLLATION = "collation";

	/** Numbers the placeholder names of entries stored without a name. */
	private static int blankNameCount;

	/**
	 * @param json the query document as JSON; null for an empty query
	 */
	public QueryBookmarkType(String json) {
		super(json == null ? "{}" : json, Instant.now());
	}

	/**
	 * Rebuilds an entry from a stored map; blank names get a numbered placeholder, and an absent
	 * or empty id gets a random UUID and sets missingId.
	 */
	public static QueryBookmarkType fromMap(Map map, AtomicBoolean missingId) {
		Object text = map.get(getType().getSpecificTypeString());
		QueryBookmarkType entry = new QueryBookmarkType(text == null ? null : String.valueOf(text));
		Object timestamp = map.get(timestampKey());
		if (timestamp instanceof Long) {
			entry.setLastUsed(Instant.ofEpochMilli((Long) timestamp));
		}
		String name = Objects.toString(map.get(nameKey()), null);
		if (StringUtils.isBlank(name)) {
			blankNameCount++;
			name = "Blank Query Entry " + blankNameCount;
		}
		entry.setName(name);
		String parentId = (String) map.get(parentIdKey());
		entry.setParentId(parentId == null || parentId.isEmpty() ? null : UUID.fromString(parentId));
		entry.setModifiedBy((String) map.get(modifiedByKey()));
		entry.restoreConnection(map);
		String id = (String) map.get(idKey());
		UUID uuid = id == null || id.isEmpty() ? null : UUID.fromString(id);
		if (uuid == null) {
			uuid = UUID.randomUUID();
			missingId.set(true);
		}
		entry.setId(uuid);
		return entry;
	}

	/**
	 * A new entry holding the given query document; it gets a new id, so missingId is set.
	 */
	public static QueryBookmarkType createCopy(Document query, AtomicBoolean missingId) {
		missingId.set(true);
		return new QueryBookmarkType(query.toJson());
	}

	/** The query type of these entries. */
	public static QueryType getType() {
		return QueryType.QUERY;
	}

	public static QueryType queryType() {
		return getType();
	}

	public static QueryType instance() {
		return getType();
	}

	/** The id the sharing service gives the type of these entries. */
	public static String typeId() {
		return getType().getSpecificTypeString();
	}

	// ---------------------------------------------------------------- the query

	/** The whole query document. */
	public Document getDocument() {
		return Document.parse(text);
	}

	private String getString(String key) {
		Object value = getDocument().get(key);
		return value == null ? "" : value.toString();
	}

	/** A number, or the text of one as the query editors write it; 0 for none. */
	private int getInt(String key) {
		Object value = getDocument().get(key);
		return value instanceof Number ? ((Number) value).intValue() : NumberUtils.toInt(String.valueOf(value));
	}

	/** The filter as JSON text; "" when there is none. */
	public String getQuery() {
		return getString(QUERY);
	}

	public String getQueryText() {
		return getQuery();
	}

	public String getProjection() {
		return getString(PROJECTION);
	}

	public String getSort() {
		return getString(SORT);
	}

	public int getSkip() {
		return getInt(SKIP);
	}

	public int getLimit() {
		return getInt(LIMIT);
	}

	public boolean isAllowDiskUse() {
		return Boolean.TRUE.equals(getDocument().get(ALLOW_DISK_USE));
	}

	public boolean isDiskUseAllowed() {
		return isAllowDiskUse();
	}

	/** The collation as JSON text; "" when there is none. */
	public String getCollationText() {
		return getString(COLLATION);
	}

	/** The collation as a document; null when there is none. */
	public Document getCollationDocument() {
		String collation = getCollationText();
		return collation.isBlank() ? null : Document.parse(collation);
	}

	public Document getCollationDoc() {
		return getCollationDocument();
	}

	/**
	 * The same query whenever it ran: the run time that the collection tab puts in the text is left
	 * out, so running a query again moves its history entry instead of adding a second one.
	 */
	@Override
	public boolean hasSameText(AbstractHistoryItem item) {
		if (!(item instanceof QueryBookmarkType)) {
			return super.hasSameText(item);
		}
		Document mine = getDocument();
		Document other = ((QueryBookmarkType) item).getDocument();
		mine.remove(QueryField.TIMESTAMP.getFieldValue());
		other.remove(QueryField.TIMESTAMP.getFieldValue());
		return mine.equals(other);
	}

	/** Marks the entry as used now (the history orders by it). */
	public void markUsedNow() {
		setLastUsed(Instant.now());
	}

	// ---------------------------------------------------------------- the resource

	public QueryBookmarkType duplicate() {
		QueryBookmarkType copy = fromMap(toPropertyMap(), new AtomicBoolean());
		copy.setId(UUID.randomUUID());
		copy.setModifiedBy(null);
		return copy;
	}

	@Override
	public QueryType getResourceType() {
		return getType();
	}

	@Override
	public SourceRegistry getResource() {
		return SourceRegistry.fileSource;
	}

	@Override
	public AccountKey getNodeType() {
		return getResourceType();
	}

	@Override
	public ResourceNode newInstance() {
		return duplicate();
	}

	/** Trees and lists show a saved query by its name. */
	@Override
	public String getDisplayText() {
		return getName();
	}
}
