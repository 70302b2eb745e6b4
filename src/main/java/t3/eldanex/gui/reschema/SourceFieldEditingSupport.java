package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.widgets.RowActionAdapter;

class SourceFieldEditingSupport extends RowActionAdapter
{
    final ReschemaEditor controller;

    SourceFieldEditingSupport(ReschemaEditor controller, ColumnViewer viewer)
    {
        super(viewer);
        this.controller = controller;
    }

    /**
     * A click on a field's source cell lets the user pick another source field for it. The editor acts on the selected field, which the click has just selected.
     */
    @Override
    protected void onRowAction(Object element)
    {
        controller.changeFieldSource();
    }
}
