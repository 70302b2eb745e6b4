/*
 * Selection listener that forwards each click on its find menu item to the owning FindReplaceBar's
 * tool panel and keeps no state of its own.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the bar in find mode.
 */
class FindMenuSelectionListener extends SelectionAdapter {
    final FindReplaceBar owner;

    FindMenuSelectionListener(FindReplaceBar owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The two flags go straight to the tool panel's setEnabledState; the event's details are
        // ignored.
        owner.toolPanel.setEnabledState(true, false);
    }
}
