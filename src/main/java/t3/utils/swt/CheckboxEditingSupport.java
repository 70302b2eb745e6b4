package t3.utils.swt;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * A checkbox column: clicking a cell applies the subclass's action to the row at once, without
 * opening an editor.
 */
public abstract class CheckboxEditingSupport extends EditingSupport {

    protected CheckboxEditingSupport(ColumnViewer viewer) {
        super(viewer);
    }

    /** Changes the row's checked state. */
    protected abstract void applyValue(Object element);

    /** The click is handled here: the action runs and no editor opens. */
    @Override
    protected boolean canEdit(Object element) {
        applyValue(element);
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
        applyValue(element);
    }
}
