/*
 * Receives export completion and error reports, marks a job as not running in the shared run-state
 * registry, then on the UI thread tells the open editor for that unit that its export finished,
 * skipping units with no editor or a disposed one.
 */
package t3.eldanex.gui.migration;

import t3.utils.dataio.RunStateRegistry;
import app.utils.sqlexport.ExportUnit;
import app.utils.sqlexport.SqlExportTarget;
import t3.utils.widgets.SwtUtils;

class ExportProgressListener implements SqlExportTarget {
  final MigrationToSqlTab2 migrationTab;

  ExportProgressListener(MigrationToSqlTab2 migration) {
    migrationTab = migration;
  }

  public void reportMessage(final ExportUnit unit, final String message) {
    // The message path clears the tab's job id, while the error path below clears the id of the
    // unit's own job.
    RunStateRegistry.getInstance().markNotRunning(migrationTab.job.getId());
    // Lookup and disposal check run inside the UI callback because widgets may only be touched
    // there and the editor can close meanwhile.
    SwtUtils.runInUi(() -> {
        if (migrationTab.editors.containsKey(unit)) {
          MigrationMappingEditor editor = migrationTab.editors.get(unit);
          if (editor.isDisposed()) {
            return;
          }
          editor.onExportDone();
        }
      });
  }

  public void reportError(final ExportUnit unit, Throwable error) {
    RunStateRegistry.getInstance().markNotRunning(unit.getJob().getId());
    SwtUtils.runInUi(() -> {
        if (migrationTab.editors.containsKey(unit)) {
          MigrationMappingEditor editor = migrationTab.editors.get(unit);
          if (editor.isDisposed()) {
            return;
          }
          editor.onExportDone();
        }
      });
  }
}
