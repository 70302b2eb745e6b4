/*
 * Imports a mongodump BSON archive into a target database and collection by holding an ImportJob
 * whose BSON unit carries --db and --collection command-line options. The job is saved in a
 * version 2 map under importJob, and version 1 maps, which stored one unit with separate
 * connection and target fields, can still be read. Running checks canExecuteNow and passes the job
 * to the main window's import runner, while canRun and canSchedule ask the import license check
 * for a single unit. isValid, getDetails and getExportUnits look only at BSON units in the job.
 */
package app.task;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;

import app.sharing.AccountKey;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabsManager;
import app.schedule.ui.JobKind;
import app.schedule.ui.LicenseDialogs;
import app.schedule.ui.TaskType;
import app.utils.CommandLineOption;
import app.utils.TextUtils;
import app.utils.connman.OpenConnection;
import t3.utils.export.ImportJob;
import t3.utils.export.InsertionMode;
import t3.utils.export.importunit.BsonImportUnit;
import t3.utils.export.importunit.ConnectionRef;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.model.EditorModel;
import t3.utils.aq.tabfolder.TabFolderContainer;

public final class BsonArchiveImportTask extends ExportTaskBase {

  /**
   * Written by toMap; the map constructor also reads version 1 maps but throws for any other
   * number.
   */
  private static final int VERSION = 2;
  private static final String TYPE_NAME = "BSONArchiveImportTask";

  public BsonArchiveImportTask(String name, ImportJob importSet) {
    super(name, importSet);
  }

  public BsonArchiveImportTask(String name, OpenConnection connection, String databaseName,
      String collectionName) {
    // The base constructor receives an empty job, and the last line of this constructor replaces
    // it with a job holding the single BSON unit.
    this(name, new ImportJob(Collections.emptyList()));

    final BsonImportUnit unit = new BsonImportUnit();
    // A null connection gives a target whose connection UUID is null.
    unit.setTarget(new ConnectionRef(connection != null ? connection.getUuid() : null, databaseName,
        collectionName, InsertionMode.ALWAYS_INSERT_WITH_NEW_ID));

    // nullToEmpty treats null and empty names alike: for databaseName "shop" and a null
    // collectionName, only --db shop is added.
    final String database = Strings.nullToEmpty(databaseName);
    if (!database.isEmpty()) {
      unit.getOptions().addOption(new CommandLineOption("--db", database));
    }
    final String collection = Strings.nullToEmpty(collectionName);
    if (!collection.isEmpty()) {
      unit.getOptions().addOption(new CommandLineOption("--collection", collection));
    }
    this.exportJob = new ImportJob(Collections.singletonList(unit));
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  protected BsonArchiveImportTask(Map map) {
    super(map);
    // The version key is required; version 1 maps stored one unit plus separate connection and
    // target fields, while version 2 maps store the whole job.
    final int version = (Integer) map.get("version");
    if (version == 1) {
      final String connectionUuid = (String) map.get("connectionUUID");
      final Map importUnitMap = (Map) map.get("importUnit");
      // If a version 1 map has no importUnit entry, this branch sets no job.
      if (importUnitMap != null) {
        // The unit map is rebuilt as a BSON unit, then given a target built from the separate
        // top-level fields of the old map.
        final ImportUnit importUnit = ImportUnit.fromMap("BSONImportUnit", importUnitMap);
        importUnit.setTarget(new ConnectionRef(UUID.fromString(connectionUuid),
            TextUtils.asString(map.get("targetDatabase")),
            TextUtils.asString(map.get("targetCollection")),
            InsertionMode.ALWAYS_INSERT_WITH_NEW_ID));

        this.setImportSet(new ImportJob(Collections.singletonList(importUnit)));
      }
    } else if (version == VERSION) {
      this.setImportSet(new ImportJob((Map) map.get("importJob")));
    } else {
      throw new IllegalArgumentException("Version " + version + " is not supported.");
    }
  }

  @Override
  public TaskType getTaskType() {
    return TaskType.BSON_ARCHIVE_IMPORT;
  }

  @Override
  public void open(TabFolderContainer tabFolder) {
    OpenTabsManager.getInstance().openBsonArchiveImport(tabFolder, this);
  }

  @Override
  public boolean canRun(Shell shell) {
    return LicenseDialogs.checkImportLicense(shell, 1, JobKind.JOB_EXECUTION);
  }

  @Override
  public boolean canSchedule(final Shell shell) {
    return LicenseDialogs.checkImportLicense(shell, 1, JobKind.JOB_SCHEDULING);
  }

  @Override
  public void runTask(final boolean showDesktopNotification) {
    if (canExecuteNow()) {
      AppWindow.getInstance().runImportJob(exportJob, showDesktopNotification);
    }
  }

  @Override
  public String getDetails() {
    // Describes only the first BSON unit, so the job needs at least one BSON unit; get(0) on the
    // filtered list fails otherwise.
    return "Import from BSON mongodump archive\n\n" + ((BsonImportUnit) getExportUnits().get(0)).describe();
  }

  public void setImportSet(final ImportJob importSet) {
    this.exportJob = importSet;
  }

  public ImportJob getImportSet() {
    return exportJob;
  }

  public String getDatabaseName() {
    // Reads the first import unit whatever its type; getCollectionName does the same, and both
    // need a non-empty job.
    return ((ImportUnit) exportJob.getImportUnits().get(0)).getTarget().getTargetDatabase();
  }

  public String getCollectionName() {
    return ((ImportUnit) exportJob.getImportUnits().get(0)).getTarget().getTargetCollection();
  }

  public BsonArchiveImportTask getSelf() {
    // copy3 below is overridden to call this method, so this goes straight to the superclass
    // implementation and casts its result to this class.
    return (BsonArchiveImportTask) super.copy3();
  }

  @Override
  public AbstractTask cloneTask() {
    // The clone keeps the name and gets the job returned by copyWithNewId.
    return new BsonArchiveImportTask(getName(), exportJob.copyWithNewId());
  }

  /**
   * True if any BSON unit's options name an archive. An empty job, or one with no BSON units, is invalid.
   */
  @Override
  public boolean isValid() {
    for (final ImportUnit importUnit : (List<ImportUnit>) exportJob.getImportUnits()) {
      if (importUnit instanceof BsonImportUnit) {
        final BsonImportUnit bsonImportUnit = (BsonImportUnit) importUnit;
        if (bsonImportUnit.getOptions().isArchive()) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public String getSourceName() {
    return "Import mongodump archive";
  }

  @Override
  public List getExportUnits() {
    // Non-BSON units are dropped, so this list can be shorter than the job's unit list, or empty.
    final List units = new ArrayList<>();
    for (final ImportUnit importUnit : (List<ImportUnit>) exportJob.getImportUnits()) {
      if (importUnit instanceof BsonImportUnit) {
        units.add((BsonImportUnit) importUnit);
      }
    }
    return units;
  }

  @Override
  public Map toMap() {
    final Map map = super.toMap();
    map.put("version", VERSION);
    // Omitted when there is no connection id; the version 2 branch of the map constructor reads
    // importJob, not this key.
    if (getConnectionId() != null) {
      map.put("connectionUUID", getConnectionId().toString());
    }
    map.put("importJob", exportJob.toMap());
    return map;
  }

  @Override
  public EditorModel createEditorModel() {
    return new BsonArchiveImportTaskNode(this);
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
