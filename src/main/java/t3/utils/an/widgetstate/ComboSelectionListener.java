/*
 * Relays every combo selection to the owning ComboWidgetState's notifyChanged, including the
 * Selection events that the restore constructor fires itself.
 */
package t3.utils.an.widgetstate;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboSelectionListener extends SelectionAdapter {
    final ComboWidgetState owner;
    
    ComboSelectionListener(ComboWidgetState owner) {
        this.owner = owner;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.notifyChanged();
    }
}
