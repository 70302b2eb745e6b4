/*
 * Resets the owning NewMappingDialog by calling its reset method each time the attached widget is
 * selected.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionAdapter extends SelectionAdapter
{
    final NewMappingDialog owner;
    
    ResetSelectionAdapter(NewMappingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.reset();
    }        
}
