package t3.eldanex.gui.sql;

import t3.utils.sql.parser.SqlStatement;
import t3.utils.query.CursorQuery;

/**
 * This is a storage class for a query
 */
class QueryEntry
{
  public QueryEntry(SqlQueryTab o, SqlStatement q)
  {
    owner = o;
    name = q.getName();
    query = q.getQuery();
    // Binds the saved query to this tab's connection and collection so it runs against them.
    query.setConnection(o.getConnection());
    query.setCollectionName(o.getCollectionName());
  }

  public String getName()
  {
    return name;
  }

  public CursorQuery getQuery()
  {
    return query;
  }

  final SqlQueryTab owner;
  final String name;
  private final CursorQuery query;
}
