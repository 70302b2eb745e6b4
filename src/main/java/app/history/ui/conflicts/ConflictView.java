/*
 * Comparison view for one history action whose refresh reruns the owning ConflictsTab's conflict
 * scan and, when it finishes, passes the job to the tab's listeners and redraws the conflicts.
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

class ConflictView extends CompareView {

    final HistoryRow action;
    final ConflictsTab owner;

    ConflictView(ConflictsTab owner, Composite parent, DocsViewMode docsViewMode, OpenConnection provider, boolean showJson, boolean showTable, BatchJob job, HistoryRow action) throws StoreException {
        super(parent, docsViewMode, provider, showJson, showTable, job);
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void refresh() {
        // With no action there is nothing to scan, so the user only gets a warning.
        if (action == null) {
            DialogUtils.showWarning(getShell(), "No action is selected", "Please select an action from the list to see conflicts.");
        } else {
            // scan can throw StoreException, so it runs inside ShellTask.runOrShowError with this
            // view's shell.
            ShellTask.runOrShowError(() -> owner
                    .scan(action)
                    .whenComplete((job, ex) -> {
                        // whenComplete runs on whichever thread completes the scan future, so UI
                        // work is sent to the SWT thread with runAsync, while the listeners are
                        // called directly on that thread with the finished BatchJob.
                        if (ex == null) {
                            owner.listeners.forEach((Consumer<Consumer>) l -> l.accept(job));
                            SwtUtils.runAsync(() -> owner.showConflicts(job, action));
                        } else if (!(ex instanceof StoppedException)) {
                            SwtUtils.runAsync(() -> DialogUtils.showError(getShell(), "Error", ex));
                        }
                    }), getShell());
        }
    }
}
