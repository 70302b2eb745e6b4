package t3.eldanex.gui.migration;

import app.utils.sqlexport.ExportUnit;
import app.utils.sqlexport.SqlExportTarget;
import t3.utils.dataio.RunStateRegistry;
import t3.utils.widgets.SwtUtils;

/**
 * Reports the end of a unit's export started from its mapping editor: the job may run again, and
 * the editor shows the result (on the UI thread, unless it was closed meanwhile).
 */
class ExportListener implements SqlExportTarget {
    final MigrationMappingEditor editor;

    ExportListener(MigrationMappingEditor editor) {
        this.editor = editor;
    }

    @Override
    public void reportMessage(ExportUnit unit, String message) {
        RunStateRegistry.getInstance().markNotRunning(unit.getJob().getId());
        SwtUtils.runInUi(() -> {
            if (!editor.isDisposed()) {
                editor.onExportDone();
            }
        });
    }

    @Override
    public void reportError(ExportUnit unit, Throwable error) {
        RunStateRegistry.getInstance().markNotRunning(unit.getJob().getId());
        SwtUtils.runInUi(() -> {
            if (!editor.isDisposed()) {
                editor.onExportFailed();
            }
        });
    }
}
