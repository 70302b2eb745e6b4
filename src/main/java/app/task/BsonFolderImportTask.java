/*
 * Wraps a mongodump folder import as a saved, runnable task whose ImportJob sits in the exportJob
 * field inherited from ExportTaskBase. toMap writes the version, the job and the folder, and the
 * map constructor reads the same three keys back, so DisplayNames can restore the task by its
 * type. Licence checks and running hand the whole job to LicenseDialogs and AppWindow.
 * getExportUnits narrows the job to its BSON units for the details text and the validity check.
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
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.utils.export.ImportJob;
import t3.utils.export.importunit.BsonImportUnit;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.model.EditorModel;

/**
 * Task that imports a mongodump folder: one BSON unit per collection dump found in the folder.
 * Its job lives in the inherited exportJob field.
 */
public final class BsonFolderImportTask extends ExportTaskBase {

  /**
   * The map constructor rejects saved maps whose version differs, and DisplayNames then keeps them
   * unread in the file.
   */
  private static final int VERSION = 1;

  /** The mongodump folder the units were read from. */
  private final String sourceFolder;

  public BsonFolderImportTask(String name, ImportJob importJob, String sourceFolder) {
    super(name, importJob);
    this.sourceFolder = sourceFolder;
  }

  @SuppressWarnings("rawtypes")
  protected BsonFolderImportTask(Map map) {
    super(map);
    // The version key is required; a missing one fails on unboxing.
    final int version = (Integer) map.get("version");
    if (version != VERSION) {
      throw new IllegalArgumentException("Version " + version + " is not supported.");
    }
    // The version is checked first, so a map of another version fails before its job is parsed.
    this.exportJob = new ImportJob((Map) map.get("importJob"));
    this.sourceFolder = (String) map.get("sourceFolder");
  }

  @Override
  public TaskType getTaskType() {
    return TaskType.BSON_FOLDER_IMPORT;
  }

  @Override
  public void open(TabFolderContainer tabFolder) {
    OpenTabsManager.getInstance().openBsonFolderImport(tabFolder, this);
  }

  @Override
  public boolean canRun(Shell shell) {
    // Every unit of the folder counts toward the licence check.
    return LicenseDialogs.checkImportLicense(shell, exportJob.getImportUnits().size(), JobKind.JOB_EXECUTION);
  }

  @Override
  public boolean canSchedule(final Shell shell) {
    return LicenseDialogs.checkImportLicense(shell, exportJob.getImportUnits().size(), JobKind.JOB_SCHEDULING);
  }

  @Override
  public void runTask(final boolean showDesktopNotification) {
    if (canExecuteNow()) {
      AppWindow.getInstance().runImportJob(exportJob, showDesktopNotification);
    }
  }

  @Override
  public String getDetails() {
    final StringBuilder details = new StringBuilder("Import from BSON mongodump folder\n\n");
    details.append("Folder: ").append(sourceFolder);
    // getExportUnits keeps only BsonImportUnit entries, so this cast holds; a folder with three
    // units gives the folder line followed by three unit lines.
    for (final Object unit : getExportUnits()) {
      details.append("\n").append(((BsonImportUnit) unit).describe());
    }
    return details.toString();
  }

  /**
   * DisplayNames.jobIdOf reads the job id here to show a running job under this task's name.
   */
  public ImportJob getExportJob() {
    return exportJob;
  }

  public String getSourceFolder() {
    return sourceFolder;
  }

  @Override
  public AbstractTask cloneTask() {
    // The copied job gets a new id, so DisplayNames.getName names runs of the copy after the copy
    // rather than after this task.
    return new BsonFolderImportTask(getName(), exportJob.copyWithNewId(), sourceFolder);
  }

  /**
   * True when the folder gave at least one BSON unit.
   */
  @Override
  public boolean isValid() {
    return !getExportUnits().isEmpty();
  }

  @Override
  public String getSourceName() {
    return "Import mongodump folder";
  }

  @Override
  public List getExportUnits() {
    final List units = new ArrayList<>();
    // Units of other kinds are dropped here, though canRun and canSchedule still count them.
    for (final ImportUnit importUnit : (List<ImportUnit>) exportJob.getImportUnits()) {
      if (importUnit instanceof BsonImportUnit) {
        units.add(importUnit);
      }
    }
    return units;
  }

  @Override
  public Map toMap() {
    final Map map = super.toMap();
    map.put("version", VERSION);
    map.put("importJob", exportJob.toMap());
    map.put("sourceFolder", sourceFolder);
    return map;
  }

  @Override
  public EditorModel createEditorModel() {
    return new BsonFolderImportTaskNode(this);
  }
}
