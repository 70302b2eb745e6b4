package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * A column whose cells act like buttons: activating a cell runs the subclass's row action
 * instead of opening an editor.
 */
public abstract class RowActionAdapter extends EditingSupport {

    protected RowActionAdapter(ColumnViewer viewer) {
        super(viewer);
    }

    /** Runs the action for the row of the activated cell. */
    protected abstract void onRowAction(Object element);

    /** The activation is handled here: the action runs and no editor opens. */
    @Override
    protected boolean canEdit(Object element) {
        onRowAction(element);
        return false;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return null;
    }

    @Override
    protected Object getValue(Object element) {
        return null;
    }

    @Override
    protected void setValue(Object element, Object value) {
        onRowAction(element);
    }
}
