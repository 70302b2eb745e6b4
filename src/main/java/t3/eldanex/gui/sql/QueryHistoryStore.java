/*
 * Supplies the SQL query history stored in sql-history.settings, with sqlqueries as its store key,
 * rebuilding each entry as a QueryBookmark that carries only its query text and last-used time.
 */
package t3.eldanex.gui.sql;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.history.RecentItemStore;

/**
 * Recent-item store for previously executed SQL queries, backed by
 * {@code sql-history.settings}.
 * Singleton accessed via {@link #getInstance()}.
 */
public class QueryHistoryStore  extends RecentItemStore {

  private QueryHistoryStore()
  {
  }

  public static QueryHistoryStore getInstance()
  {
    // Created on the first call; later calls return the same instance.
    if (instance == null)
    {
      instance = new QueryHistoryStore();
    }
    return instance;
  }

  @Override
  protected String getStoreKey()
  {
    return "sqlqueries";
  }

  @Override
  protected String getStoreFileName()
  {
    return "sql-history.settings";
  }

  @Override
  protected List defaultItems()
  {
    List stored = loadStoredItems();
    if (stored == null)
    {
      // A null result from loading is returned as null rather than as an empty list.
      return null;
    }
    List<QueryBookmark> items = new ArrayList<>();
    for (Object obj : stored)
    {
      Map map = (Map) obj;
      Object timestamp = map.get(AbstractHistoryItem.timestampKey());
      Instant ts = null;
      // Only Long timestamps are kept; other values leave the time null before
      // assignMissingTimestamps runs.
      if (timestamp instanceof Long)
      {
        ts = Instant.ofEpochMilli((Long) timestamp);
      }
      String query = String.valueOf(map.get(QueryBookmark.sqlQueryType().getSpecificTypeString()));
      items.add(new QueryBookmark(query, ts));
    }
    return assignMissingTimestamps(items);
  }

  private static QueryHistoryStore instance;
}
