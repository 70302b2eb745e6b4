package t3.veltavio.connection;

import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

import app.utils.pagedtable.CellEditorFactory;

/**
 * Name column of the custom driver options: typing a name in the empty row adds a property,
 * typing another name in a filled row renames it (keeping its value). Afterwards the row's value
 * cell is revealed.
 */
class PropertyNameEditor implements CellEditorFactory {

    final SqlConnectionDialog dialog;

    PropertyNameEditor(SqlConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public CellEditor createEditor(Object element, Composite parent) {
        return new TextCellEditor(parent);
    }

    @Override
    public boolean canEdit(Object element) {
        return true;
    }

    @Override
    public Object getValue(Object element) {
        return element;
    }

    @Override
    public void setValue(Object element, Object value) {
        String oldName = (String) element;
        String newName = value == null ? "" : value.toString().trim();
        if (newName.isEmpty() || newName.equals(oldName)) {
            return;
        }
        Map<String, String> properties = dialog.connection.getCustomProperties();
        if (properties.containsKey(newName)) {
            return;
        }
        String propertyValue = oldName.isEmpty() ? "" : properties.remove(oldName);
        properties.put(newName, propertyValue == null ? "" : propertyValue);
        dialog.refreshProperties(newName, dialog.propertyValueColumn);
    }
}
