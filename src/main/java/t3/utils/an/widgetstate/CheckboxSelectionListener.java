/*
 * Forwards every selection event on a checkbox button to the owning CheckboxWidgetState through
 * notifyChanged, without inspecting the event itself.
 */
package t3.utils.an.widgetstate;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxSelectionListener extends SelectionAdapter {
    final CheckboxWidgetState owner;
    
    CheckboxSelectionListener(CheckboxWidgetState owner) {
        this.owner = owner;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        owner.notifyChanged();
    }
}
