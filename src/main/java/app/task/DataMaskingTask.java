/*
 * Wraps a data masking job as a task that can be written to a map and rebuilt from one, opened in
 * a tab, run, scheduled, cloned and edited. The map constructor reads the job back from the
 * dataMaskingJob key that toMap writes. License checks on the job's units gate running and
 * scheduling, and running also refuses a job with no units.
 */
package app.task;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.google.common.collect.ImmutableList;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabsManager;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob;
import app.sharing.AccountKey;
import app.schedule.ui.JobKind;
import app.schedule.ui.LicenseDialogs;
import app.schedule.ui.TaskType;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.model.EditorModel;
import t3.utils.aq.tabfolder.TabFolderContainer;

public class DataMaskingTask extends AbstractTask {

	public DataMaskingTask(String name, MaskingJob maskingJob) {
		super(name);
		this.maskingJob = maskingJob;
	}

	protected DataMaskingTask(Map config) {
		super(config);
		Object version = config.get("version");
		// A map without a version entry fails here with NullPointerException. Any value not equal
		// to Integer 1 gets IllegalArgumentException.
		if (version.equals(VERSION)) {
			maskingJob = MaskingJob.fromMap((Map) config.get("dataMaskingJob"));
		}
		else {
			throw new IllegalArgumentException("Version " + version + " is not supported");
		}
	}

	private static final String CONFIG_KEY = "DataMaskingTask";

	private static final int VERSION = 1;

	private final MaskingJob maskingJob;

	public MaskingJob getMaskingJob() {
		return maskingJob.getJob();
	}

	@Override
	protected Map toMap() {
		Map map = super.toMap();
		// These keys match what the map constructor reads, so toMap output can be fed back into
		// it.
		map.put("version", VERSION);
		map.put("dataMaskingJob", maskingJob.toMap());

		return map;
	}

	public DataMaskingTask getParentTask() {
		return (DataMaskingTask) super.copy();
	}

	@Override
	public void open(TabFolderContainer tabFolderHost) {
		// Nothing opens when isLicensedForUse is false.
		if (isLicensedForUse()) {
			OpenTabsManager.getInstance().openDataMasking(tabFolderHost, this);
		}
	}

	@Override
	public boolean canRun(Shell shell) {
		// An empty unit list shows an error and returns before any license dialog. Otherwise the
		// execution license check decides.
		if (maskingJob.getUnits().isEmpty()) {
			DialogUtils.showError(shell, "Failed to Run", "You must correct the following issues before proceeding:"
					+ System.lineSeparator().repeat(2) + "There are no data masking units to be run");
			return false;
		}
		return LicenseDialogs.checkLicense(shell, maskingJob.getUnits(), JobKind.JOB_EXECUTION);
	}

	@Override
	public boolean canSchedule(Shell shell) {
		return LicenseDialogs.checkLicense(shell, maskingJob.getUnits(), JobKind.JOB_SCHEDULING);
	}

	@Override
	public void runTask(boolean saveOpenTabState) {
		// canExecuteNow gates the run. Any exception from the run is logged rather than thrown, so
		// callers see no failure.
		if (canExecuteNow()) {
			try {
				AppWindow.getInstance().runDataMasking(maskingJob,
						maskingJob.getOptions(),
						saveOpenTabState);
			}
			catch (Exception e) {
				Logger.error(e, "Error when executing Data Masking");
			}
		}
	}

	@Override
	public void checkSources(Shell shell) {
		// Source checks run only when DocumentLoader reports data masking as available.
		if (DocumentLoader.isDataMaskingAvailable()) {
			super.checkSources(shell);
		}
	}

	@Override
	public TaskType getTaskType() {
		return TaskType.DATA_MASKING;
	}

	@Override
	public String getDetails() {
		return maskingJob.getDetails();
	}

	@Override
	public List getConnectionIds() {
		// Returns an empty list when the job has no connection. Guava's ImmutableList.of rejects
		// null elements, so this check is needed.
		if (maskingJob.getConnectionId() == null) {
			return ImmutableList.of();
		}
		return ImmutableList.of(maskingJob.getConnectionId());
	}

	@Override
	public AbstractTask cloneTask() {
		// The clone gets the same name and a duplicated job, while copy goes through the
		// superclass copy.
		return new DataMaskingTask(getName(), maskingJob.duplicate());
	}

	@Override
	public EditorModel createEditorModel() {
		return new DataMaskingTaskNode(this);
	}

	@Override
	public AbstractTask copy() {
		return getParentTask();
	}

	@Override
	public AccountKey getNodeType() {
		// The task type doubles as the node type, which requires TaskType to be an AccountKey.
		return getTaskType();
	}

}
