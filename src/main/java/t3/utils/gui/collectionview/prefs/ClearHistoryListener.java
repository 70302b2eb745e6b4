/*
 * After a yes/no confirmation, empties the Collection History directory on disk, then has the
 * owning panel recompute and show the storage size. Only the directory's contents are deleted, not
 * the directory itself. A deletion failure is logged and shown in an error dialog, and the size is
 * refreshed anyway.
 */
package t3.utils.gui.collectionview.prefs;

import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.pmw.tinylog.Logger;

import app.storage.pool.HistoryDataSource;
import t3.utils.gui.dialogs.DialogUtils;

/**
 * After confirmation, deletes every Collection History item from local storage and shows the
 * storage now used.
 */
class ClearHistoryListener extends SelectionAdapter {
    final CollectionHistoryPanel owner;
    final Button button;

    ClearHistoryListener(CollectionHistoryPanel owner, Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!DialogUtils.confirmYesNo(button.getShell(), "Clear Collection History",
                "Do you want to delete all Collection History items?")) {
            return;
        }
        try {
            // A history directory that was never created means there is nothing to delete.
            if (Files.exists(HistoryDataSource.HISTORY_DIR)) {
                FileUtils.cleanDirectory(HistoryDataSource.HISTORY_DIR.toFile());
            }
        } catch (IOException ex) {
            Logger.error(ex);
            DialogUtils.showError(button.getShell(), "Clear Collection History", ex);
        }
        // Runs after success and after a caught failure, so the size shows whatever was really
        // removed.
        owner.showSizeText(owner.computeHistorySize());
    }
}
