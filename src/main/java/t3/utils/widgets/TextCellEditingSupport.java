package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Editing of a viewer column's cells as text: subclasses read and write the value of a row
 * (getValue, setValue); every cell is editable unless canEdit says otherwise.
 */
public abstract class TextCellEditingSupport extends EditingSupport {

    private final CellEditor editor;

    protected TextCellEditingSupport(ColumnViewer viewer) {
        super(viewer);
        this.editor = new TextCellEditor((Composite) viewer.getControl());
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return true;
    }
}
