package t3.utils.datamodel;

import app.utils.document.FieldType;

/**
 * A field whose value is a column of a dataset, converted to the given field type.
 */
public class ColumnRef implements ModelNode {

    private final SourceColumn sourceColumn;
    private final FieldType fieldType;

    public ColumnRef(SourceColumn sourceColumn, FieldType fieldType) {
        this.sourceColumn = sourceColumn;
        this.fieldType = fieldType;
    }

    public SourceColumn getSourceColumn() {
        return sourceColumn;
    }

    /** The column's name within its dataset's rows. */
    public String getPath() {
        return sourceColumn.getColumnName();
    }

    /** The column as shown in messages, e.g. "orders.total". */
    public String getColumnLabel() {
        return sourceColumn.getDatasetName() + "." + sourceColumn.getColumnName();
    }

    public FieldType getFieldType() {
        return fieldType;
    }
}
