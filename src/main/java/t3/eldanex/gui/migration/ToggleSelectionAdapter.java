/*
 * Calls refresh(false) on the owning SqlScriptPane each time the attached widget is selected, and
 * ignores the event's details.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleSelectionAdapter extends SelectionAdapter
{
    final SqlScriptPane owner;
    
    ToggleSelectionAdapter(SqlScriptPane owner) {
        this.owner = owner;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refresh(false);
    }        
}
