/*
 * Wraps one SQL migration job as a saved task that can be persisted, restored, cloned, opened in a
 * tab or run. The map constructor rebuilds the job from the "version" and "job" keys that toMap
 * writes, and refuses any other version. The job is fixed at construction; the connection,
 * licence, run and detail methods all read it, and canRun and canSchedule both size their licence
 * check by its unit count.
 */
package t3.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabsManager;
import app.schedule.ui.JobKind;
import app.schedule.ui.LicenseDialogs;
import app.schedule.ui.TaskType;
import app.task.AbstractTask;
import app.utils.sqlexport.SqlMigrationService;
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.utils.data.io.DocumentTransferService;
import t3.utils.sqlmigration.MigrationJob;
import t3.utils.sqlmigration.MigrationUnit;

/**
 * A saved migration from SQL to MongoDB: the job with its units, opened in a migration tab or run
 * as it is.
 */
public final class MigrationFromSqlTask extends AbstractTask {

    /**
     * Format number that toMap writes and the map constructor requires; changing it makes every
     * map saved under the old number fail to load with IllegalArgumentException.
     */
    private static final int VERSION = 1;
    private final MigrationJob job;

    public MigrationFromSqlTask(String name, MigrationJob job) {
        super(name);
        this.job = job;
    }

    public MigrationFromSqlTask(Map map) {
        super(map);
        // The cast is unboxed to int, so a map without "version" throws NullPointerException
        // before the version check is reached.
        int version = (Integer) map.get("version");
        if (version != VERSION) {
            throw new IllegalArgumentException("Version " + version + " is not supported.");
        }
        this.job = MigrationJob.fromMap((Map) map.get("job"));
    }

    public MigrationJob getMigrationJob() {
        return job;
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.MIGRATION_FROM_SQL;
    }

    @Override
    public List getConnectionIds() {
        // Source connection first, then target, with null ids skipped, so the list holds zero, one
        // or two entries.
        List ids = new ArrayList();
        if (job.getSourceConnectionId() != null) {
            ids.add(job.getSourceConnectionId());
        }
        if (job.getConnectionId() != null) {
            ids.add(job.getConnectionId());
        }
        return ids;
    }

    @Override
    public void open(TabFolderContainer tabFolder) {
        OpenTabsManager.getInstance().openMigrationFromSql(tabFolder, this);
    }

    @Override
    public boolean canRun(Shell shell) {
        return LicenseDialogs.checkLicense(shell, job.getAllUnits().size(), JobKind.JOB_EXECUTION);
    }

    @Override
    public boolean canSchedule(Shell shell) {
        return LicenseDialogs.checkLicense(shell, job.getAllUnits().size(), JobKind.JOB_SCHEDULING);
    }

    /**
     * Runs the units that take part in the job, as the tab's "Run migration" does.
     */
    @Override
    public void runTask(boolean showDesktopNotification) {
        // When the inherited canExecuteNow check answers false, nothing runs and nothing is
        // logged.
        if (!canExecuteNow()) {
            return;
        }
        AppWindow window = AppWindow.getInstance();
        try {
            // Every unit of the job is passed, and the shell is supplied through a method
            // reference; any exception is logged as a warning instead of reaching the caller, so a
            // failed run shows only in the log.
            new SqlMigrationService(window.getTaskService(), new DocumentTransferService(), window::getShell)
                    .importFromSql(job.getAllUnits(), job, false);
        } catch (Exception e) {
            Logger.warn(e, "Migration from SQL failed");
        }
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        map.put("version", VERSION);
        map.put("job", job.toMap(true));
        return map;
    }

    @Override
    public AbstractTask cloneTask() {
        return new MigrationFromSqlTask(getName(), job.copyForNewTask());
    }

    @Override
    public String getDetails() {
        // Example: a unit whose data model's main source is named orders, with target database
        // shop and collection orders, adds the line "orders → shop.orders"; a unit without a data
        // model starts its line with the arrow.
        StringBuilder details = new StringBuilder("Migration from SQL\n");
        for (MigrationUnit unit : job.getAllUnits()) {
            details.append("\n").append(unit.getDataModel() == null ? "" : unit.getDataModel().getMainSource().getName())
                    .append(" → ").append(unit.getTargetDatabase()).append(".").append(unit.getTargetCollection());
        }
        return details.toString();
    }
}
