/*
 * Selection listener that hands each selection of its menu item to the owning FindReplaceBar's
 * findNext and keeps no state of its own.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Steps to the next match.
 */
class FindNextMenuSelectionListener extends SelectionAdapter {
    /**
     * Set once in the constructor; every selection acts on this same bar.
     */
    final FindReplaceBar owner;

    FindNextMenuSelectionListener(FindReplaceBar owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.findNext();
    }
}
