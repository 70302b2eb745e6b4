package t3.eldanex.gui.profiler;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.profiler.support.ProfilerFlags;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.tasks2.Task;
import t3.utils.widgets.SwtUtils;

/**
 * Runs on the UI thread after ProfilerStatusLoadTask has read the profiling permission and status of the
 * tab's database: shows them and, when the user may view the profiler data, loads the group-by
 * table. On the first load of the tab (started) the loading panel gives way to the results.
 */
class ProfilerStatusTask extends Task {

    final QueryProfilerTab owner;
    final boolean started;

    ProfilerStatusTask(QueryProfilerTab owner, boolean started) {
        this.owner = owner;
        this.started = started;
    }

    @Override
    public void run() {
        if (SwtUtils.isDisposed(owner)) {
            return;
        }
        if (started) {
            owner.showResults();
        }
        if (hasError()) {
            Logger.error("Query profiler couldn't read the profiling status", getError());
            DialogUtils.showError(owner.getShell(), "Query Profiler",
                    "Couldn't read the profiling status: " + getErrorMessage());
            owner.setControlsEnabled(true);
            return;
        }
        owner.updateMessage();
        owner.updateControls();
        if (ProfilerFlags.canView(owner.permission)) {
            owner.retrieveGroupByDocuments();
        } else {
            owner.setControlsEnabled(true);
        }
    }
}
