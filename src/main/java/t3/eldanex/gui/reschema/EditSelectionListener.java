/*
 * Menu action that opens the edit flow for the selected units on the tab reached through the
 * owning context-menu listener.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditSelectionListener extends SelectionAdapter {
    final ContextMenuListener owner;

    EditSelectionListener(ContextMenuListener l) {
        this.owner = l;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.page.editSelectedUnits();
    }
}
