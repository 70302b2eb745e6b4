package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

import com.google.common.base.Strings;

import t3.eldanex.gui.reschema.model.ExpressionNode;
import t3.eldanex.gui.reschema.model.FieldNode;

/**
 * Renames a target field in place. Fields extracted into another collection keep their names.
 */
class TargetFieldNameEditingSupport extends EditingSupport
{
    final ReschemaEditor controller;

    private CellEditor cellEditor;

    TargetFieldNameEditingSupport(ReschemaEditor controller, ColumnViewer viewer)
    {
        super(viewer);
        this.controller = controller;
    }

    @Override
    protected CellEditor getCellEditor(Object element)
    {
        if (cellEditor == null) {
            cellEditor = new TextCellEditor((Composite) getViewer().getControl());
        }
        return cellEditor;
    }

    @Override
    protected boolean canEdit(Object element)
    {
        return element instanceof FieldNode
            && !(element instanceof ExpressionNode && ((ExpressionNode) element).isLocked());
    }

    @Override
    protected Object getValue(Object element)
    {
        return ((FieldNode) element).getName();
    }

    /**
     * An empty name is ignored; any other name goes through the editor's rename, which refuses a
     * name a sibling already has.
     */
    @Override
    protected void setValue(Object element, Object value)
    {
        String newName = (String) value;
        if (!Strings.isNullOrEmpty(newName)) {
            controller.renameField((FieldNode) element, newName);
        }
    }
}
