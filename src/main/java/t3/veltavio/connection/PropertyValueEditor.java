package t3.veltavio.connection;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

import app.utils.pagedtable.CellEditorFactory;

/**
 * Value column of the custom driver options: the value of a named property; the empty row gets a
 * value only once it has a name.
 */
class PropertyValueEditor implements CellEditorFactory {

    final SqlConnectionDialog dialog;

    PropertyValueEditor(SqlConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public CellEditor createEditor(Object element, Composite parent) {
        return new TextCellEditor(parent);
    }

    @Override
    public boolean canEdit(Object element) {
        return !((String) element).isEmpty();
    }

    @Override
    public Object getValue(Object element) {
        return dialog.connection.getCustomProperties().getOrDefault(element, "");
    }

    @Override
    public void setValue(Object element, Object value) {
        dialog.connection.getCustomProperties().put((String) element, value == null ? "" : value.toString());
        dialog.refreshProperties((String) element, dialog.propertyValueColumn);
    }
}
