/*
 * Comparison view for one history action whose refresh reruns the owning PreviewTab's preview scan
 * and, on success, passes the job to the tab's listeners and shows the new preview.
 */
package app.history.ui.conflicts;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import app.diff.view.CompareView;
import t3.purge.ShellTask;
import t3.history.batch.BatchJob;
import app.history.ui.HistoryRow;
import vault.store.StoreException;
import app.utils.StoppedException;
import app.utils.connman.OpenConnection;
import app.utils.docsview.DocsViewMode;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.SwtUtils;

class PreviewView extends CompareView {

    final HistoryRow action;
    final PreviewTab owner;

    PreviewView(PreviewTab owner, Composite parent, DocsViewMode docsViewMode, OpenConnection provider, boolean showJson, boolean showTable, BatchJob job, HistoryRow action) throws StoreException {
        super(parent, docsViewMode, provider, showJson, showTable, job);
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void refresh() {
        // Without a selected action nothing is scanned; the warning uses the same text as
        // ConflictView.
        if (action == null) {
            DialogUtils.showWarning(getShell(), "No action is selected", "Please select an action from the list to see conflicts.");
        } else {
            // scan can throw StoreException, so it runs under ShellTask.runOrShowError with this
            // view's shell.
            ShellTask.runOrShowError(() -> owner
                    .scan(action)
                    .handle((job, ex) -> {
                        if (ex == null) {
                            owner.listeners.forEach((Consumer<Consumer>) l -> l.accept(job));
                            SwtUtils.runAsync(() -> owner.showPreview(job, action));
                        } else if (!(ex instanceof StoppedException)) {
                            SwtUtils.runAsync(() -> DialogUtils.showError(getShell(), "Error", ex));
                        }
                        // Returning null from handle makes the derived future complete normally,
                        // so a failure is not passed further down that chain.
                        return null;
                    }), getShell());
        }
    }
}
