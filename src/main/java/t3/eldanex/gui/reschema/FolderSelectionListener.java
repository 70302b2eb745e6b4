package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FolderSelectionListener extends SelectionAdapter
{
    final ReschemaTab page;

    FolderSelectionListener(ReschemaTab page)
    {
        this.page = page;
    }

    /**
     * On the overview, Edit and Remove follow the unit table's selection; on a unit's tab only
     * Remove is offered, for that unit.
     */
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        if (page.isOverviewSelected()) {
            boolean selected = !page.unitViewer.getStructuredSelection().isEmpty();
            page.editUnitItem.setEnabled(selected);
            page.removeUnitItem.setEnabled(selected);
        } else {
            page.editUnitItem.setEnabled(false);
            page.removeUnitItem.setEnabled(true);
        }
    }
}
