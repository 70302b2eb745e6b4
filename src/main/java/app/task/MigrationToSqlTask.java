/*
 * Keeps a saved MongoDB-to-SQL migration job and connects it to the task list. The job is rebuilt
 * from a map that carries a version number and is written back to one. It opens in a migration tab
 * and is licence-checked by its unit count before a run or a schedule. When run, it goes straight
 * through SqlMigrationService. The map written by toMap is the one the map constructor reads back,
 * so the two must change together.
 */
package app.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabsManager;
import app.schedule.ui.JobKind;
import app.schedule.ui.LicenseDialogs;
import app.schedule.ui.TaskType;
import app.utils.sqlexport.ExportUnit;
import app.utils.sqlexport.MigrationJob;
import app.utils.sqlexport.SqlMigrationService;
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.utils.data.io.DocumentTransferService;

/**
 * A saved migration from MongoDB to SQL: the job with its units, opened in a migration tab or run
 * as it is.
 */
public final class MigrationToSqlTask extends AbstractTask {

    private static final int VERSION = 1;
    private final MigrationJob job;

    private MigrationToSqlTask(String name, MigrationJob job) {
        super(name);
        this.job = job;
    }

    public MigrationToSqlTask(Map map) {
        super(map);
        // The stored version must be exactly VERSION; any other number throws, and a map without
        // "version" fails when the null is unboxed.
        int version = (Integer) map.get("version");
        if (version != VERSION) {
            throw new IllegalArgumentException("Version " + version + " is not supported.");
        }
        this.job = MigrationJob.fromMap((Map) map.get("job"));
    }

    public static MigrationToSqlTask create(String name, MigrationJob job) {
        return new MigrationToSqlTask(name, job);
    }

    public MigrationJob getJob() {
        return job;
    }

    public MigrationJob getMigrationJob() {
        return job;
    }

    public UUID getSourceConnectionId() {
        return job.getSourceConnectionId();
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.MIGRATION_TO_SQL;
    }

    @Override
    public List getConnectionIds() {
        // The source connection comes first. The target connection is added only for jobs that
        // export to a server, so a job with neither a source connection nor a server target gives
        // an empty list.
        List ids = new ArrayList();
        if (job.getSourceConnectionId() != null) {
            ids.add(job.getSourceConnectionId());
        }
        if (job.isExportToServer() && job.getTargetConnectionId() != null) {
            ids.add(job.getTargetConnectionId());
        }
        return ids;
    }

    @Override
    public void open(TabFolderContainer tabFolder) {
        OpenTabsManager.getInstance().openMigrationToSql(tabFolder, this);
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
        // Returns quietly when canExecuteNow refuses the run. A failure of the migration itself is
        // only logged as a warning and is never passed on to the caller.
        if (!canExecuteNow()) {
            return;
        }
        AppWindow window = AppWindow.getInstance();
        try {
            new SqlMigrationService(window.getTaskService(), new DocumentTransferService(), window::getShell)
                    .exportAllToSql(job, false);
        } catch (Exception e) {
            Logger.warn(e, "Migration to SQL failed");
        }
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        map.put("version", VERSION);
        map.put("job", job.toMap());
        return map;
    }

    @Override
    public AbstractTask cloneTask() {
        // The copy is built from the job's map with a new random "id", so it does not share the
        // original job's id, and each of its units is then marked fresh.
        Map map = job.toMap();
        map.put("id", UUID.randomUUID().toString());
        MigrationJob copy = MigrationJob.fromMap(map);
        copy.getUnits().forEach(unit -> unit.setFresh(true));
        return new MigrationToSqlTask(getName(), copy);
    }

    @Override
    public String getDetails() {
        StringBuilder details = new StringBuilder("Migration to SQL\n");
        for (ExportUnit unit : job.getAllUnits()) {
            // Adds one line per unit under the heading; for example, database "shop", collection
            // "orders" and target "orders" give "shop.orders → orders".
            details.append("\n").append(unit.getDatabase()).append(".").append(unit.getCollection())
                    .append(" → ").append(unit.getTargetName());
        }
        return details.toString();
    }
}
