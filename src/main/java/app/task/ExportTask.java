/*
 * Wraps an ExportJob as a task: license, feature, resume, exportability and validation answers
 * come from the job's export units or target keys, and running passes the job to the main window's
 * export runner. Instances are built through create or fromMap, and each of them calls initialize
 * after construction. The saved map nests the job under exportJob next to a version key, and a map
 * without that key is read as the job's own map.
 */
package app.task;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Shell;

import app.sharing.AccountKey;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabsManager;
import app.schedule.ui.JobKind;
import app.schedule.ui.LicenseDialogs;
import app.schedule.ui.TaskType;
import app.utils.AppInfo;
import app.utils.Feature;
import t3.utils.export.ExportJob;
import t3.utils.export.unit.ExportContext;
import t3.utils.data.io.incremental.ActiveOperation;
import t3.utils.data.io.incremental.ActiveOperationRegistry;
import t3.utils.model.EditorModel;
import t3.utils.aq.tabfolder.TabFolderContainer;

public final class ExportTask extends AbstractTask {

  private static final int VERSION = 1;
  private final ExportJob exportJob;
  private static final String TYPE_NAME = "ExportTask";

  /**
   * Calls initialize right after construction, as fromMap does.
   */
  public static ExportTask create(String taskName, ExportJob exportJob) {
    final ExportTask task = new ExportTask(taskName, exportJob);
    task.initialize();
    return task;
  }

  private ExportTask(String taskName, ExportJob exportJob) {
    super(taskName);
    this.exportJob = exportJob;
  }

  @SuppressWarnings({"PMD.NonFinalizer", "PMD.UseEqualsToCompareStrings", "CallToThreadDumpStack"})
  static ExportTask fromMap(Map map) {
    final ExportTask task = new ExportTask(map);
    task.initialize();
    return task;
  }

  /* package */ ExportTask(Map map) {
    super(map);
    // Maps written by toMap carry a version key and nest the job under exportJob; a map without
    // that key is read as the job's own map.
    if (map.containsKey("version")) {
      exportJob = new ExportJob((Map) map.get("exportJob"));
    } else {
      exportJob = new ExportJob(map);
    }
  }

  @Override
  public boolean isFeatureRestricted() {
    // Restrictions are checked only when incremental execution is shown; one restricted unit makes
    // the task restricted, and with the option off the answer is false.
    if (exportJob.getGlobalOptions().showIncrementalExecution) {
      for (ExportContext unit : exportJob.getExportUnits()) {
        if (unit.isFeatureRestricted()) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public boolean isStateDecryptable() {
    // With incremental execution off the answer is true; with it on, one tracked unit whose
    // operation hasn't finished makes it false.
    if (exportJob.getGlobalOptions().showIncrementalExecution) {
      for (ExportContext unit : exportJob.getExportUnits()) {
        final ActiveOperation operation = ActiveOperationRegistry.getInstance().find(unit.getId());
        // Units without a tracked operation do not block
        if (operation == null) {
          continue;
        }
        if (!operation.isFinished()) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public boolean isResumable() {
    // Collects every unit's resume state and lets DocumentLoader decide whether all of them can
    // resume.
    return DocumentLoader.canResumeAll(
        exportJob.getExportUnits().stream()
            .map(ExportContext::getResumeState)
            .collect(Collectors.toUnmodifiableList()));
  }

  @Override
  public boolean isExportable() {
    // True when at least one unit is exportable; a job with no units gives false.
    return getExportJob().getExportUnits().stream()
        .anyMatch(ExportContext::isExportable);
  }

  @Override
  public TaskType getTaskType() {
    return TaskType.EXPORT;
  }

  public ExportJob getExportJob() {
    return exportJob;
  }

  @Override
  public void open(TabFolderContainer tabFolder) {
    OpenTabsManager.getInstance().openExport(tabFolder, this);
  }

  @Override
  public boolean canExecuteNow() {
    // Adds to the base check the rule that validate() must return no errors.
    return super.canExecuteNow()
        && exportJob.validate().isEmpty();
  }

  @Override
  public boolean isLicensedForUse() {
    // Checks each target feature against the main shell and returns false at the first one that
    // fails; a job with no target keys passes.
    for (Feature feature : exportJob.getTargetKeys()) {
      if (!AppInfo.checkFeature(AppWindow.getInstance().getShell(), feature)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean isLicensedForEvaluation() {
    // Uses the same feature set as isLicensedForUse but through hasFeature, with no shell; an
    // empty set passes.
    return exportJob.getTargetKeys().stream().allMatch(AppInfo::hasFeature);
  }

  @Override
  public List getConnectionIds() {
    // Joins the connection ids of all units in unit order, keeping duplicates.
    return exportJob.getExportUnits().stream()
        .flatMap(unit -> unit.getConnectionIds().stream())
        .collect(Collectors.toList());
  }

  @Override
  public List getValidationErrors() {
    // Base errors come first, then the job's validation errors are appended to the same list.
    final List validationErrors = super.getValidationErrors();
    validationErrors.addAll(exportJob.validate());
    return validationErrors;
  }

  @Override
  public boolean canRun(final Shell shell) {
    // Skipped units don't count toward the license: 5 units with 2 skipped are checked as 3.
    return LicenseDialogs.checkExportLicense(shell,
        (int) exportJob.getExportUnits().stream()
            .filter(unit -> !unit.isSkipped())
            .count(),
        JobKind.JOB_EXECUTION);
  }

  @Override
  public boolean canSchedule(final Shell shell) {
    return LicenseDialogs.checkExportLicense(shell,
        (int) exportJob.getExportUnits().stream()
            .filter(unit -> !unit.isSkipped())
            .count(),
        JobKind.JOB_SCHEDULING);
  }

  @Override
  public void checkSources(final Shell shell) {
    DocumentLoader.checkUnits(shell, exportJob.getExportUnits());
  }

  @Override
  public void runTask(final boolean showDesktopNotification) {
    AppWindow.getInstance().runExportJob(exportJob, showDesktopNotification);
  }

  @Override
  public String getDetails() {
    return exportJob.describe();
  }

  @Override
  public AbstractTask cloneTask() {
    return new ExportTask(getName(), exportJob.copyWithNewJobId());
  }

  @Override
  protected Map toMap() {
    final Map map = super.toMap();
    map.put("version", VERSION);
    map.put("exportJob", exportJob.toMap());
    return map;
  }

  @Override
  public EditorModel createEditorModel() {
    // Unlike the import tasks' node classes, this editor model holds the task's serialized map
    // under exportTaskMap instead of the task object.
    final EditorModel editorModel = new ExportTaskDef();
    editorModel.put("exportTaskMap", toMap());
    return editorModel;
  }

  @Override
  public AccountKey getNodeType() {
    return getTaskType();
  }
}
