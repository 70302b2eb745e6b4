package t3.utils.export.sqlimport;

import java.util.List;

/**
 * Supplies the columns shown in the import column table
 */
interface ColumnSource
{
    /**
     * Implementations may return a new list on each call.
     */
    List getColumns();
}
