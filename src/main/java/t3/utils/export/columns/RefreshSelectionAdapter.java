/*
 * Calls the owning panel's moveSelectionUp on each widget selection and ignores the event's
 * details.
 */
package t3.utils.export.columns;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionAdapter extends SelectionAdapter {
    final FieldSelectionPanel owner;

    RefreshSelectionAdapter(FieldSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.moveSelectionUp();
    }
}
