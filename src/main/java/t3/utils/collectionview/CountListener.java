/*
 * Wires the count button to the owning tab: focus moves to the top-level tab, then the count runs
 * through createReader with a callback.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;
import t3.utils.gui.dialogs.DialogUtils;

/**
 * Runs "count(...)" with the filter, skip and limit of the query editors and shows the count.
 */
class CountListener extends SelectionAdapter {

    final AbstractCollectionTab owner;

    CountListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusedTab = TabId.TOP_LEVEL_TAB;
        try {
            // The callback shows a failure in an error dialog and otherwise shows the count.
            // Exceptions thrown while starting the reader are caught below and shown the same way.
            owner.createReader(true, (count, error, handle) -> {
                if (error != null) {
                    DialogUtils.showError(owner.getShell(), "Count", (Throwable) error);
                } else {
                    DialogUtils.showInfo(owner.getShell(), "Count", count + " document(s) match the query.");
                }
            });
        } catch (Exception ex) {
            DialogUtils.showError(owner.getShell(), "Count", ex);
        }
    }
}
