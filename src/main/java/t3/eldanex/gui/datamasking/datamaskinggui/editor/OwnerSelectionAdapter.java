/*
 * Calls select on the owning new-configuration dialog whenever the attached widget is selected,
 * ignoring the event details.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionAdapter extends SelectionAdapter
{
    final NewConfigurationDialog owner;
    OwnerSelectionAdapter(NewConfigurationDialog owner) { this.owner = owner; }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.select();
    }
}
