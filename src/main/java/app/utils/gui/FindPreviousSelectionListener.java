/*
 * Selection listener that hands each selection to the owning FindReplaceBar's findPrevious and
 * keeps no state of its own.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Steps to the previous match.
 */
class FindPreviousSelectionListener extends SelectionAdapter {
    /**
     * Set once in the constructor; every selection acts on this same bar.
     */
    final FindReplaceBar owner;

    FindPreviousSelectionListener(FindReplaceBar owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.findPrevious();
    }
}
