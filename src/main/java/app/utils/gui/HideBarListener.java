/*
 * Selection listener that closes the owning FindReplaceBar in two steps, hiding it and then
 * resetting its search.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hides the bar and forgets the search position.
 */
class HideBarListener extends SelectionAdapter {
    final FindReplaceBar owner;

    HideBarListener(FindReplaceBar owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.hideBar();
        // Runs after hiding, so a later search does not continue from the old position.
        owner.resetSearch();
    }
}
