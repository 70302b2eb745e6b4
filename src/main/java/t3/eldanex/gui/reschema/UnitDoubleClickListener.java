/*
 * Double-clicking a row in the given viewer edits all selected units through the tab. The clicked
 * element itself is not passed on.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.swt.ViewerDoubleClickAdapter;

class UnitDoubleClickListener extends ViewerDoubleClickAdapter
{
    final ReschemaTab panel;

    UnitDoubleClickListener(ReschemaTab panel, ColumnViewer viewer)
    {
        super(viewer);

        this.panel = panel;
    }

    @Override
    protected void handleDoubleClick(Object element)
    {
        panel.editSelectedUnits();
    }
}
