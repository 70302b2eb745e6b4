package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards every selection to the owner's cancel; the event is not inspected.
 */
class CancelAdapter extends SelectionAdapter {
    final MainController2 owner;

    CancelAdapter(MainController2 owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.cancel();
    }
}
