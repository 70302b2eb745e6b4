/*
 * Listener that calls the owning tab's onAddIndex on every widget selection; the event's details
 * are not used.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
    final IndexManagerTab owner;

    RefreshSelectionListener(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.onAddIndex();
    }
}
