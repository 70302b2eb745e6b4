/*
 * SQL-related feature kinds whose toString gives a display label, with OTHER rendered as the
 * generic phrase "This feature".
 */
package app.utils.connman;

public enum SqlFeatureType
{
  
  MIGRATION_TO_SQL, MIGRATION_FROM_SQL, SQL_IMPORT, SQL_EXPORT, OTHER;
  
  @Override
  public String toString()
  {
    switch (this)
    {
      case MIGRATION_TO_SQL:
        return "Migration to SQL";
      case MIGRATION_FROM_SQL:
        return "Migration from SQL";
      case SQL_IMPORT:
        return "SQL Import";
      case SQL_EXPORT:
        return "SQL Export";
      case OTHER:
      default:
        return "This feature";
    }
  }
}
