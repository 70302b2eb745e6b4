/*
 * Keeps a saved Reschema job for the task list. It round-trips through a map with a version
 * number, is licence-checked by its number of units, and reports every connection its units read
 * from or write to. Running the task hands it to the tab manager instead of executing the job in
 * place.
 */
package app.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabsManager;
import app.schedule.ui.JobKind;
import app.schedule.ui.LicenseDialogs;
import app.schedule.ui.TaskType;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.reschema.ReschemaJob;
import t3.eldanex.gui.reschema.UnitConfig;
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.utils.gui.dialogs.DialogUtils;

/**
 * A saved Reschema job: its units, opened in a Reschema tab. A reschema runs from its tab, where
 * the target connection is chosen, so running the task opens it there.
 */
public final class ReschemaTask extends AbstractTask {

    private static final int VERSION = 1;
    private final ReschemaJob job;

    public ReschemaTask(String name, ReschemaJob job) {
        super(name);
        this.job = job;
    }

    protected ReschemaTask(Map map) {
        super(map);
        // Only VERSION is accepted; any other stored version throws IllegalArgumentException
        // before the job is read.
        int version = (Integer) map.get("version");
        if (version != VERSION) {
            throw new IllegalArgumentException("Version " + version + " is not supported.");
        }
        this.job = ReschemaJob.fromMap((Map) map.get("job"));
    }

    /**
     * Tells the user that the running licence limits what a reschema may do; the run goes on.
     */
    public static void open(Shell shell) {
        DialogUtils.showInfo(shell, "Reschema", "Your licence limits this reschema run to the units it allows.");
    }

    public ReschemaJob getJob() {
        return job;
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.RESCHEMA;
    }

    /**
     * The source connection of every unit and the connections of its target collections.
     */
    @Override
    public List getConnectionIds() {
        // Each connection is kept once, in order of first appearance, and a unit without a source
        // adds only its targets. For example, two units that both read from S, with targets T1 and
        // S, give [S, T1].
        List ids = new ArrayList();
        for (UnitConfig unit : job.getUnits()) {
            if (unit.getSource() != null && !ids.contains(unit.getSource().getConnectionId())) {
                ids.add(unit.getSource().getConnectionId());
            }
            for (CollectionRef target : unit.getTargets()) {
                if (!ids.contains(target.getConnectionId())) {
                    ids.add(target.getConnectionId());
                }
            }
        }
        return ids;
    }

    @Override
    public void open(TabFolderContainer tabFolder) {
        OpenTabsManager.getInstance().openReschema(tabFolder, this);
    }

    @Override
    public boolean canRun(Shell shell) {
        // Both licence checks pass the number of units, so the limit is counted in units; only the
        // JobKind differs between running and scheduling.
        return LicenseDialogs.checkLicense(shell, job.getUnits().size(), JobKind.JOB_EXECUTION);
    }

    @Override
    public boolean canSchedule(Shell shell) {
        return LicenseDialogs.checkLicense(shell, job.getUnits().size(), JobKind.JOB_SCHEDULING);
    }

    @Override
    public void runTask(boolean showDesktopNotification) {
        open(AppWindow.getInstance().getTabManager());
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
        // The clone keeps this task's name and gets the result of copy() after resetJob has been
        // called on it.
        ReschemaJob copy = job.copy();
        copy.resetJob();
        return new ReschemaTask(getName(), copy);
    }

    @Override
    public String getDetails() {
        StringBuilder details = new StringBuilder("Reschema\n");
        for (UnitConfig unit : job.getUnits()) {
            // A unit without a source still gets a line, left empty, so there is always one line
            // per unit.
            details.append("\n").append(unit.getSource() == null ? "" : unit.getSource().getDisplayPath());
        }
        return details.toString();
    }
}
