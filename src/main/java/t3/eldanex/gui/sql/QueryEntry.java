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
    sql = q.getSql();
    name = q.getName();
    query = q.getQuery();
    // Binds the saved query to this tab's connection and database so it runs against them; the
    // tab's getCollectionName gives the database chosen in its connection panel.
    query.setConnection(o.getConnection());
    query.setDatabaseName(o.getCollectionName());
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
  /** The statement's SQL text, as the query history keeps it. */
  final String sql;
  final String name;
  private final CursorQuery query;
}
