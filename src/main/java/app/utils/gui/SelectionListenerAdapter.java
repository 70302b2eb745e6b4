package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the popup's click action (a refresh) when the Refresh link is selected.
 */
class SelectionListenerAdapter extends SelectionAdapter {
    final HoverPopup owner;

    SelectionListenerAdapter(HoverPopup owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.fireClick();
    }
}
