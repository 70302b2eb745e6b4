package app.utils.pagedtable;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Decides whether a column's cells can be edited, makes their editor and reads and writes their
 * values. By default a cell is not editable.
 */
public interface CellEditorFactory {

    default CellEditor createEditor(Object element, Composite parent) {
        return null;
    }

    default boolean canEdit(Object element) {
        return false;
    }

    default Object getValue(Object element) {
        return null;
    }

    /**
     * Only called for cells that {@link #canEdit(Object)} accepts.
     */
    default void setValue(Object element, Object value) {
        throw new UnsupportedOperationException("The cell is not editable");
    }
}
