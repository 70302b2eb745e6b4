/*
 * Imports JSON data through an ImportJob of JSON units, and the target of the first unit decides
 * which connection the task reports. The job is saved under importJob in a version 2 map, and
 * version 1 maps holding a list of unit maps are turned into a job when loaded. Running, license
 * checks and source checks pass the job or its units to the main window, LicenseDialogs and
 * DocumentLoader.
 */
package app.task;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.sharing.AccountKey;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabsManager;
import app.schedule.ui.JobKind;
import app.schedule.ui.LicenseDialogs;
import app.schedule.ui.TaskType;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import t3.utils.export.ImportJob;
import t3.utils.export.importunit.ConnectionRef;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.model.EditorModel;
import t3.utils.aq.tabfolder.TabFolderContainer;

public final class JsonImportTask extends AbstractTask {

  /**
   * Version 2 nests the job under importJob; version 1 maps listed unit maps under importUnits.
   */
  private static final int VERSION = 2;
  private final ImportJob importSet;

  private static final String TYPE_NAME = "JSONImportTask";

  public JsonImportTask(String name, final ImportJob importSet) {
    super(name);
    this.importSet = importSet;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  protected JsonImportTask(Map map) {
    super(map);
    final int version = (Integer) map.get("version");
    // Each version 1 unit map is rebuilt as a JSON unit, in list order, and the results are
    // wrapped in a new job.
    if (version == 1) {
      final List importUnitMaps = (List) map.get("importUnits");
      final List importUnits = new ArrayList<>();
      for (final Object importUnitMap : importUnitMaps) {
        importUnits.add(ImportUnit.fromMap("JSONImportUnit", (Map) importUnitMap));
      }

      this.importSet = new ImportJob(importUnits);

    } else if (version == VERSION) {
      this.importSet = new ImportJob((Map) map.get("importJob"));

    } else {
      throw new IllegalArgumentException("Version " + version + " is not supported.");
    }
  }

  @Override
  public TaskType getTaskType() {
    return TaskType.JSON_IMPORT;
  }

  @Override
  public List getConnectionIds() {
    // Only the first unit's target connection is reported; a job with no units gives an empty
    // list.
    if (getConnectionUUID() == null) {
      return ImmutableList.of();
    }
    return ImmutableList.of(getConnectionUUID());
  }

  @Override
  public void open(TabFolderContainer tabFolder) {
    OpenTabsManager.getInstance().openJsonImport(tabFolder, this);
  }

  @Override
  public boolean canRun(final Shell shell) {
    // Every unit counts toward the license, with no skip filter.
    return LicenseDialogs.checkImportLicense(shell, importSet.getImportUnits().size(),
        JobKind.JOB_EXECUTION);
  }

  @Override
  public boolean canSchedule(final Shell shell) {
    return LicenseDialogs.checkImportLicense(shell, importSet.getImportUnits().size(),
        JobKind.JOB_SCHEDULING);
  }

  @Override
  public void runTask(final boolean showDesktopNotification) {
    // Nothing runs when canExecuteNow is false.
    if (canExecuteNow()) {
      AppWindow.getInstance().runImportJob(importSet, showDesktopNotification);
    }
  }

  @Override
  protected Map toMap() {
    final Map map = super.toMap();
    map.put("version", VERSION);
    map.put("importJob", importSet.toMap());
    return map;
  }

  @Override
  public void checkSources(final Shell shell) {
    DocumentLoader.checkImportUnits(shell, importSet.getImportUnits());
  }

  @Override
  public AbstractTask cloneTask() {
    return new JsonImportTask(getName(), importSet.copyWithNewId());
  }

  public JsonImportTask getSelf() {
    // copy3 below calls this method, so this goes to the superclass implementation and casts its
    // result.
    return (JsonImportTask) super.copy3();
  }

  public ImportJob getImportSet() {
    return importSet;
  }

  @Override
  public String getDetails() {
    final StringBuilder res = new StringBuilder();
    res.append("Import from JSON\n\n");
    res.append("Target Connection: ");
    final Connection2 targetConnection = (Connection2) ConnectionManager.getInstance()
        .getConnection(getConnectionUUID());
    // A null result from the connection manager is shown as <Connection not found>.
    res.append((targetConnection == null) ? "<Connection not found>" : targetConnection.getDisplayName());
    res.append("\n");
    // At most 10 units are described: with 14 units the first 10 are listed, followed by a line
    // reading And more (total 14 sources).
    final List<ImportUnit> importUnitsPreview = importSet.getImportUnits().subList(0, Math.min(10, importSet.getImportUnits().size()));
    for (final ImportUnit unit : importUnitsPreview) {
      res.append("\n");
      res.append(unit.describe());
    }
    if (importSet.getImportUnits().size() > importUnitsPreview.size()) {
      res.append("\n");
      res.append("And more (total " + importSet.getImportUnits().size() + " sources)");
    }
    return res.toString();
  }

  private UUID getConnectionUUID() {
    // An empty job logs an error and returns null, which getConnectionIds turns into an empty
    // list.
    if (importSet.getImportUnits().isEmpty()) {
      Logger.error("No import units in JSONImportTask");
      return null;
    }
    // Uses only the first unit's target, so units aimed at other connections don't show in
    // getDetails or getConnectionIds.
    return ((ImportUnit) importSet.getImportUnits().get(0)).getTarget().getConnectionId();
  }

  @Override
  public boolean isExportable() {
    // Always exportable, whatever the job contains.
    return true;
  }

  @Override
  public boolean isResumable() {
    // Resume state comes from each unit's target ConnectionRef, and DocumentLoader decides whether
    // all of them can resume.
    return DocumentLoader.canResumeAll(
        ((List<ImportUnit>) importSet.getImportUnits()).stream()
            .map(ImportUnit::getTarget)
            .map(ConnectionRef::getResumeState)
            .collect(Collectors.toList()));
  }

  @Override
  public EditorModel createEditorModel() {
    return new JsonImportTaskNode(this);
  }

  @Override
  public AbstractTask copy3() {
    return getSelf();
  }

  @Override
  public AccountKey getNodeType() {
    return getTaskType();
  }
}
