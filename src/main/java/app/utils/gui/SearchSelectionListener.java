/*
 * Runs the owner FindReplaceBar's findNext on each selection event.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SearchSelectionListener extends SelectionAdapter {
    final FindReplaceBar owner;

    SearchSelectionListener(FindReplaceBar owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.findNext();
    }
}
