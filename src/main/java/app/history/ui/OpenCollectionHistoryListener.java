/*
 * Handles the button that opens the Collection History tab. Shared connections get an info
 * message; otherwise the tab reloads. On timeout or store failure the button is re-enabled and the
 * error text is shown.
 */
package app.history.ui;

import java.util.concurrent.TimeoutException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import vault.store.StoreException;
import t3.utils.gui.dialogs.DialogUtils;

class OpenCollectionHistoryListener extends SelectionAdapter {
    final CollectionHistoryTab owner;

    OpenCollectionHistoryListener(CollectionHistoryTab tab) {
        owner = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Disabled first so repeated clicks cannot start overlapping reloads. Only the failure
        // path below turns it back on.
        owner.reloadButton.setEnabled(false);
        try {
            // A null connection skips the shared check and goes straight to reload.
            if (owner.connection2 != null
                    && TelemetryHelper.isShared(owner.connection2.getUuid())) {
                DialogUtils.showInfo(owner.getShell(), "Collection History tab",
                        "Collection History is not available for shared connections.");
            } else {
                owner.reload();
            }
        } catch (TimeoutException | StoreException | IllegalStateException ex) {
            owner.reloadButton.setEnabled(true);
            DialogUtils.showInfo(owner.getShell(), "Collection History tab",
                    "We can not open Collection History tab for this collection at the moment, please try to open it in a few moments.\n"
                            + ex.getMessage());
        }
    }
}
