package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.sqlexport.model.TableNode;
import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlRow;

/**
 * One column of the SQL table preview: each row shows the value the export writes into the
 * column, colored by whether the column has its type's default DDL or a custom one. The column
 * selected in the owner is highlighted.
 */
class SqlColumnLabelProvider extends ColumnLabelProvider {

    final ColumnTableComposite owner;
    final SqlColumn column;
    final Color customColor;
    final Color defaultColor;
    final Color selectedBackground;

    SqlColumnLabelProvider(ColumnTableComposite owner, SqlColumn column, Color customColor, Color defaultColor, Color selectedBackground) {
        this.owner = owner;
        this.column = column;
        this.customColor = customColor;
        this.defaultColor = defaultColor;
        this.selectedBackground = selectedBackground;
    }

    @Override
    public String getText(Object element) {
        SqlRow row = ((TableNode) element).getColumnValues().get(column);
        // A row without a value for the column is written as SQL NULL.
        return row == null ? "NULL" : row.getValue().toString();
    }

    @Override
    public Color getForeground(Object element) {
        return column.toObject() != null && column.toObject().isCustom() ? customColor : defaultColor;
    }

    @Override
    public Color getBackground(Object element) {
        return column.equals(owner.selectedColumn) ? selectedBackground : null;
    }
}
