/*
 * Editing policy that forbids editing: canEdit is always false, no editor is created, getValue
 * returns null and setValue ignores its arguments. Through ColumnEditingSupport, its null editor
 * also logs no edit start.
 */
package app.utils.pagedtable;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

class NullEditingPolicy implements CellEditorFactory {
    final ItemImpl owner;

    NullEditingPolicy(ItemImpl owner) {
        this.owner = owner;
    }

    @Override
    public CellEditor createEditor(Object element, Composite parent) {
        return null;
    }

    @Override
    public boolean canEdit(Object element) {
        return false;
    }

    @Override
    public Object getValue(Object element) {
        return null;
    }

    @Override
    public void setValue(Object element, Object value) {

    }
}
