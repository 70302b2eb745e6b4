/*
 * Forwards a press of the replace button to the bar's replaceCurrent, which does all of the work.
 * The listener holds nothing but the bar.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Replaces the current match with the replace text.
 */
class ReplaceButtonSelectionListener extends SelectionAdapter {
    final FindReplaceBar owner;

    ReplaceButtonSelectionListener(FindReplaceBar owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.replaceCurrent();
    }
}
