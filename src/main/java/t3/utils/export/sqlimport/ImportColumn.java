/*
 * Row contract for the import column table, read by the label, check-state and editing providers;
 * ImportColumnModel rows are editable and SourceColumn rows are read-only.
 */
package t3.utils.export.sqlimport;

import app.veltavio.tosql.SqlValue;
import app.utils.document.FieldType;

public interface ImportColumn
{
    boolean          isEditable();
    boolean          isSelected();
    boolean          isPrimaryKey();
    String           getName();
    SqlValue         getValue();
    String           getAlias();
    FieldType        getFieldType();


}
