/*
 * Responds to the menu item's selection by calling setEnabledState on the bar's tool panel with
 * both arguments true, and it does nothing more.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the bar in replace mode.
 */
class ReplaceMenuSelectionListener extends SelectionAdapter {
    final FindReplaceBar owner;

    ReplaceMenuSelectionListener(FindReplaceBar owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.toolPanel.setEnabledState(true, true);
    }
}
