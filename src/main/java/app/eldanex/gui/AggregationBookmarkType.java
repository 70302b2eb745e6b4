package app.eldanex.gui;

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
 * A saved aggregation pipeline (in the bookmarks and the history of the aggregation editor).
 */
public class AggregationBookmarkType extends AbstractHistoryItem
{
  /** Numbers the placeholder names of entries stored without a name. */
  private static int blankNameCount;

  public AggregationBookmarkType(String text, Instant lastUsed)
  {
    super(text, lastUsed);
  }

  /**
   * Rebuilds an entry from a stored map; blank names get a numbered placeholder, and an absent
   * or empty id gets a random UUID and sets missingId.
   */
  public static AggregationBookmarkType fromMap(Map map, AtomicBoolean missingId)
  {
    Object timestamp = map.get(timestampKey());
    Instant lastUsed = null;
    if (timestamp instanceof Long)
    {
      lastUsed = Instant.ofEpochMilli((Long) timestamp);
    }
    String text = String.valueOf(map.get(getType().getSpecificTypeString()));
    AggregationBookmarkType entry = new AggregationBookmarkType(text, lastUsed);

    String name = Objects.toString(map.get(nameKey()), null);
    if (StringUtils.isBlank(name))
    {
      blankNameCount++;
      name = "Blank Aggregation Entry " + blankNameCount;
    }
    entry.setName(name);

    String parentId = (String) map.get(parentIdKey());
    entry.setParentId(parentId == null || parentId.isEmpty() ? null : UUID.fromString(parentId));
    entry.setModifiedBy((String) map.get(modifiedByKey()));
    entry.restoreConnection(map);

    String id = (String) map.get(idKey());
    UUID uuid = id == null || id.isEmpty() ? null : UUID.fromString(id);
    if (uuid == null)
    {
      uuid = UUID.randomUUID();
      missingId.set(true);
    }
    entry.setId(uuid);
    return entry;
  }

  /** A copy with its own id and no modifier attribution. */
  public AggregationBookmarkType duplicate()
  {
    AggregationBookmarkType copy = fromMap(toPropertyMap(), new AtomicBoolean());
    copy.setId(UUID.randomUUID());
    copy.setModifiedBy(null);
    return copy;
  }

  /** The query type of these entries. */
  public static QueryType getType()
  {
    return QueryType.AGGREGATION;
  }

  public static QueryType queryType()
  {
    return getType();
  }

  public static QueryType aggregationType()
  {
    return getType();
  }

  public static QueryType instance()
  {
    return getType();
  }


  /** The id the sharing service gives the type of these entries. */
  public static String typeId()
  {
    return getType().getSpecificTypeString();
  }

  @Override
  public QueryType getResourceType()
  {
    return getType();
  }

  @Override
  public SourceRegistry getResource()
  {
    return SourceRegistry.remoteSource;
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

  /** Trees and lists show a saved aggregation by its name. */
  @Override
  public String getDisplayText()
  {
    return getName();
  }
}
