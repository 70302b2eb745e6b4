/*
 * Models a saved SQL query bookmark and rebuilds one from a stored property map. Blank names get a
 * numbered name and missing ids get a random one, and the caller is told about the missing ids.
 */
package t3.eldanex.gui.sql;

import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.history.SourceRegistry;
import app.sharing.AccountKey;
import app.sharing.QueryType;
import app.sharing.ResourceNode;

/**
 * Represents a SQL query entry
 */
public class QueryBookmark extends AbstractHistoryItem
{
  public QueryBookmark(String sql, Instant lastUsed)
  {
    super(sql, lastUsed);
  }

  public static QueryBookmark fromMap(Map map, AtomicBoolean missingId)
  {
    Object timestamp = map.get(timestampKey());
    Instant lastUsed = null;
    // Only a Long timestamp is read; any other value, or no value, leaves the last-used time null.
    if (timestamp instanceof Long)
    {
      lastUsed = Instant.ofEpochMilli((Long) timestamp);
    }
    String query = String.valueOf(map.get(sqlQueryType().getSpecificTypeString()));
    QueryBookmark bookmark = new QueryBookmark(query, lastUsed);

    String name = Objects.toString(map.get(nameKey()), null);
    // Blank names bump the store's shared counter and take its number, so the third blank entry
    // read in one load ends in "Entry 3".
    if (StringUtils.isBlank(name))
    {
      QueryBookmarkStore.blankNameCount++;
      name = "Nova Blank Bookmark Entry " + QueryBookmarkStore.blankNameCount;
    }
    bookmark.setName(name);

    String parentId = (String) map.get(parentIdKey());
    // An absent or empty parent id means no parent; any other text must parse as a UUID.
    bookmark.setParentId(parentId == null || parentId.isEmpty() ? null : UUID.fromString(parentId));
    bookmark.setModifiedBy((String) map.get(modifiedByKey()));
    bookmark.restoreConnection(map);

    String id = (String) map.get(idKey());
    UUID uuid = id == null || id.isEmpty() ? null : UUID.fromString(id);
    // A missing id gets a random UUID, and the flag tells the caller that the stored data needs
    // saving.
    if (uuid == null)
    {
      uuid = UUID.randomUUID();
      missingId.set(true);
    }
    bookmark.setId(uuid);

    return bookmark;
  }

  public QueryBookmark duplicate()
  {
    AtomicBoolean ignored = new AtomicBoolean();
    // Copies by round-tripping through the property map, then gives the copy its own id and clears
    // who modified it; the missing-id flag is irrelevant because the id is replaced.
    QueryBookmark bookmark = fromMap(toPropertyMap(), ignored);
    bookmark.setId(UUID.randomUUID());
    bookmark.setModifiedBy(null);
    return bookmark;
  }

  @Override
  public QueryType getResourceType()
  {
    return sqlQueryType();
  }

  public static QueryType sqlQueryType()
  {
    return QueryType.SQL_QUERY;
  }

  @Override
  public SourceRegistry getResource()
  {
    return SourceRegistry.archiveSource;
  }

  @Override
  public AccountKey getNodeType()
  {
    return getResourceType();
  }

  @Override
  public ResourceNode newInstance()
  {
    return duplicate();
  }

  /** Trees and lists show a saved query by its name. */
  @Override
  public String getDisplayText()
  {
    return getName();
  }
}
