/*
 * Receives the end of an export unit from the SQL export, reported either as a message or as an
 * error. Both callbacks first mark the job as not running in RunStateRegistry. They then post work
 * to the UI thread that tells the unit's mapping editor the export is done. Units with no
 * registered editor, or with a disposed one, are skipped.
 */
package t3.eldanex.gui.migration;

import t3.utils.dataio.RunStateRegistry;
import app.utils.sqlexport.ExportUnit;
import app.utils.sqlexport.SqlExportTarget;
import t3.utils.widgets.SwtUtils;

/**
 * Marks the job as no longer running and notifies the unit's editor when an export unit ends.
 */
class ExportStatusListener implements SqlExportTarget {

    final MigrationToSqlTab2 state;

    ExportStatusListener(MigrationToSqlTab2 state) {
        this.state = state;
    }

    @Override
    public void reportMessage(ExportUnit unit, String message) {
        RunStateRegistry.getInstance().markNotRunning(state.job.getId());

        // The editor map and the widget are touched only inside runAsync, not on the calling
        // thread. The lookup runs later, so the editor may have been removed or disposed in the
        // meantime.
        SwtUtils.runAsync(() -> {
            if (!state.editors.containsKey(unit)) {
                return;
            }

            MigrationMappingEditor editor = state.editors.get(unit);

            if (editor.isDisposed()) {
                return;
            }

            editor.onExportDone();
        });
    }

    @Override
    public void reportError(ExportUnit unit, Throwable e) {
        // Unlike reportMessage, this callback takes the job id from the unit rather than from the
        // tab state.
        RunStateRegistry.getInstance().markNotRunning(unit.getJob().getId());

        SwtUtils.runAsync(() -> {
            if (!state.editors.containsKey(unit)) {
                return;
            }

            MigrationMappingEditor editor = state.editors.get(unit);

            if (editor.isDisposed()) {
                return;
            }

            editor.onExportDone();
        });
    }
}
