/*
 * Removes units from the tab on selection. While the overview is showing, every selected unit is
 * removed; otherwise only the current unit is.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionToggleListener extends SelectionAdapter
{
    final ReschemaTab panel;

    SelectionToggleListener(ReschemaTab panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        if (panel.isOverviewSelected()) {
            panel.removeSelectedUnits();
        }
        else {
            panel.removeCurrentUnit();
        }
    }
}
