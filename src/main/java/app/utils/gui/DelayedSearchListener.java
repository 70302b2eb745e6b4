/*
 * Delays the search in a FindReplaceBar while the user types. Each text change triggers a
 * DelayedRunner. After 300 ms it resets the search and searches downward for the current find
 * text, but skips this if the bar has been disposed by then.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

import app.utils.DelayedRunner;

class DelayedSearchListener implements ModifyListener {
    private final DelayedRunner searchDelay;
    final FindReplaceBar owner;

    DelayedSearchListener(FindReplaceBar owner) {
        this.owner = owner;
        this.searchDelay = new DelayedRunner(() -> {
            if (!owner.isDisposed()) {
                owner.resetSearch();
                owner.search(owner.findText.getText(), SWT.DOWN);
            }
        }, 300L, "SearchValueComposite - search delay");
    }

    @Override
    public void modifyText(ModifyEvent e) {
        searchDelay.trigger();
    }
}
