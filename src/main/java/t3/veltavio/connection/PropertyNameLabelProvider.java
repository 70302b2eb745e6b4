package t3.veltavio.connection;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.pagedtable.CellFormatter;

/**
 * Name column of the custom driver options: each row is a property name; the empty row is where
 * a new property is entered.
 */
class PropertyNameLabelProvider extends ColumnLabelProvider implements CellFormatter {

    @Override
    public String getText(Object element) {
        return element == null ? "" : element.toString();
    }
}
