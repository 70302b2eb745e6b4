/*
 * Wraps a script job as a task that can be written to a map and rebuilt from one, opened in a tab,
 * run, cloned and edited. The create and fromMap factories call initialize after construction. The
 * package-visible map constructor and duplicate skip that step. Connection ids are the source id
 * of each unit, and the details text describes at most ten units.
 */
package app.task;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabsManager;
import t3.eldanex.gui.scripts.ScriptJob;
import t3.eldanex.gui.scripts.ScriptJobUnit;
import app.sharing.AccountKey;
import app.schedule.ui.JobKind;
import app.schedule.ui.LicenseDialogs;
import app.schedule.ui.TaskType;
import t3.utils.model.EditorModel;
import t3.utils.aq.tabfolder.TabFolderContainer;

public class IntelliShellScriptTask extends AbstractTask {

	private static final String CONFIG_KEY = "IntelliShellScriptTask";

	public static IntelliShellScriptTask create(String name, ScriptJob job) {
		IntelliShellScriptTask result = new IntelliShellScriptTask(name, job);
		result.initialize();
		return result;
	}

	public static IntelliShellScriptTask fromMap(Map map) {
		IntelliShellScriptTask result = new IntelliShellScriptTask(map);
		result.initialize();
		return result;
	}

	private static final int VERSION = 1;

	private final ScriptJob job;

	private IntelliShellScriptTask(String name, ScriptJob intelliShellScriptJob) {
		super(name);
		this.job = intelliShellScriptJob;
	}

	IntelliShellScriptTask(Map config) {
		super(config);
		// Only the intelliShellScriptJob entry is read; the stored version is ignored.
		Map map = (Map) config.get("intelliShellScriptJob");
		job = new ScriptJob(map);
	}

	@Override
	protected Map toMap() {
		Map map = super.toMap();
		map.put("version", VERSION);
		map.put("intelliShellScriptJob", job.toMap());
		return map;
	}

	@Override
	public void open(TabFolderContainer o) {
		// open always passes false for the tab-state flag, while runWithOptions passes the
		// caller's flag to the same call.
		OpenTabsManager.getInstance().openIntelliShellScript(o, this, false);
	}

	public void runWithOptions(TabFolderContainer o, boolean saveOpenTabState) {
		OpenTabsManager.getInstance().openIntelliShellScript(o, this, saveOpenTabState);
	}

	@Override
	public void runTask(boolean saveOpenTabState) {
		// Executes the job through the app window with the given tab-state flag. No license check
		// happens here; canRun holds it.
		AppWindow.getInstance().runScriptJob(job, saveOpenTabState);
	}

	@Override
	public TaskType getTaskType() {
		return TaskType.INTELLISHELL_SCRIPT;
	}

	@Override
	public List getConnectionIds() {
		return ((List<ScriptJobUnit>) job.getUnits()).stream().map(unit -> unit.getSourceId()).collect(Collectors.toList());
	}

	@Override
	public String getDetails() {
		var result = new StringBuilder();
		result.append("IntelliShell Script\n");
		// At most ten units are described. For example, 13 units prints units 1 to 10 followed by
		// "And 3 more units".
		int n = Math.min(10, job.getUnits().size());
		for (int i = 0; i < n; i++) {
			ScriptJobUnit unit = (ScriptJobUnit) job.getUnits().get(i);
			result.append(String.format("\nUnit %d:\n", i + 1));
			result.append(unit.describe());
		}
		if (n < job.getUnits().size()) {
			result.append(String.format("And %d more units", job.getUnits().size() - n));
		}
		return result.toString();
	}

	public ScriptJob getJob() {
		return job;
	}

	public IntelliShellScriptTask getParentTask() {
		return (IntelliShellScriptTask) super.copy();
	}

	public ScriptJob getJobCopy() {
		return job.copy();
	}

	@Override
	public EditorModel createEditorModel() {
		// The editor model holds the full toMap output under the intelliShellScriptTaskMap key.
		EditorModel jsonObjectNode = new IntelliShellScriptTaskDef();
		jsonObjectNode.put("intelliShellScriptTaskMap", toMap());
		return jsonObjectNode;
	}

	public IntelliShellScriptTask duplicate() {
		// Builds a new task with the same name and a duplicated job.
		return new IntelliShellScriptTask(getName(), job.duplicate());
	}

	@Override
	public boolean canRun(Shell shell) {
		return LicenseDialogs.checkUnitCountLicense(shell, job.getUnits().size(), JobKind.JOB_EXECUTION);
	}

	@Override
	public AbstractTask cloneTask() {
		return duplicate();
	}

	@Override
	public AbstractTask copy() {
		return getParentTask();
	}

	@Override
	public AccountKey getNodeType() {
		return getTaskType();
	}

}
