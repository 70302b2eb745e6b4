package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.widgets.RowActionAdapter;

class FieldTypeEditingSupport extends RowActionAdapter
{
    final ReschemaEditor controller;

    FieldTypeEditingSupport(ReschemaEditor controller, ColumnViewer viewer)
    {
        super(viewer);
        this.controller = controller;
    }

    /**
     * A click on a field's change cell opens the change type dialog for it. The editor acts on the selected field, which the click has just selected.
     */
    @Override
    protected void onRowAction(Object element)
    {
        controller.changeFieldType();
    }
}
