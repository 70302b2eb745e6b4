package t3.veltavio.connection;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.pagedtable.CellFormatter;

/**
 * Value column of the custom driver options: the value the connection holds for the row's
 * property name; the empty row for a new property shows nothing.
 */
class SqlValueLabelProvider extends ColumnLabelProvider implements CellFormatter {

    final SqlConnectionDialog dialog;

    SqlValueLabelProvider(SqlConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public String getText(Object element) {
        String value = dialog.connection.getCustomProperties().get(element);
        return value == null ? "" : value;
    }
}
