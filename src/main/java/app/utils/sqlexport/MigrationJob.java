package app.utils.sqlexport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.connman.Connection2;
import app.utils.sqlexport.mongomappings.DropOption;
import convert.veltavio.SqlFormat;
import t3.utils.gui.dialogs.DialogUtils;

/**
 * A migration to SQL: the MongoDB connection read from, the SQL database or the directory of .sql
 * files written to, and the units, one per collection. Units can be left out of a run without
 * being removed. Each change of a setting is told to the setting listeners.
 */
public class MigrationJob {

    private static final int VERSION = 1;

    private UUID id;
    private UUID sourceId;
    private UUID targetId;
    private boolean exportToServer;
    private String targetDirectory;
    private String pendingTargetDirectory;
    private SqlFormat targetFormat = SqlFormat.MYSQL;
    private boolean incremental;
    private String tablePrefix = "";
    private final List<ExportUnit> units = new ArrayList<>();
    private final List<Consumer<ExportOption>> settingListeners = new CopyOnWriteArrayList<>();

    public MigrationJob() {
        this(UUID.randomUUID());
    }

    private MigrationJob(UUID id) {
        this.id = id;
    }

    /** Identifies the job (and the task saved from it), so that it runs only once at a time. */
    public UUID getId() {
        return id;
    }

    /** Gives the job a new id, so that it is saved as a job of its own. */
    public void resetJob() {
        id = UUID.randomUUID();
    }

    /** The MongoDB connection the documents are read from. */
    public UUID getSourceId() {
        return sourceId;
    }

    public UUID getSourceConnectionId() {
        return sourceId;
    }

    public void setSourceInfo(Connection2 info) {
        this.sourceId = info == null ? null : info.getId();
        fireSettingChanged(ExportOption.SourceConnectionId);
    }

    public void setConnectionInfo(Connection2 info) {
        setSourceInfo(info);
    }

    /** The SQL connection the tables are written to, when the job exports to a server. */
    public UUID getTargetId() {
        return targetId;
    }

    public UUID getTargetConnectionId() {
        return targetId;
    }

    public void setTargetId(UUID targetId) {
        this.targetId = targetId;
        fireSettingChanged(ExportOption.TargetConnectionId);
    }

    /** True when the tables are written to a SQL server, false for .sql files in a directory. */
    public boolean isExportToServer() {
        return exportToServer;
    }

    public boolean isDatabaseTarget() {
        return exportToServer;
    }

    public void setExportToServer(boolean exportToServer) {
        this.exportToServer = exportToServer;
        fireSettingChanged(ExportOption.ExportToServer);
    }

    /** The target connection is opened with the tab only when the job writes to a server. */
    public boolean isAutoConnect() {
        return exportToServer;
    }

    /** Units show their file names when writing to a directory, their table names otherwise. */
    public boolean usesAlternateNames() {
        return !exportToServer;
    }

    /** The directory the .sql files are written to. */
    public String getTargetDirectory() {
        return targetDirectory;
    }

    public String getOutputDirectory() {
        return targetDirectory;
    }

    public void setTargetDirectory(String targetDirectory) {
        this.targetDirectory = targetDirectory;
        this.pendingTargetDirectory = null;
    }

    public void setOutputDirectory(String outputDirectory) {
        setTargetDirectory(outputDirectory);
    }

    /** Text typed for the directory that is not (yet) a valid path; it does not replace the directory. */
    public void setPendingTargetDirectory(String pendingTargetDirectory) {
        this.pendingTargetDirectory = pendingTargetDirectory;
    }

    /** Tells the listeners that the directory was set. */
    public void applyTargetDirectory() {
        fireSettingChanged(ExportOption.TargetDirectoryPath);
    }

    /** The SQL dialect the tables are created in. */
    public SqlFormat getFormat() {
        return targetFormat;
    }

    public SqlFormat getTargetSqlFormat() {
        return targetFormat;
    }

    public SqlFormat getTarget() {
        return targetFormat;
    }

    public void setTargetFormat(SqlFormat targetFormat) {
        this.targetFormat = targetFormat;
        fireSettingChanged(ExportOption.TargetSqlFormat);
    }

    public boolean isIncremental() {
        return incremental;
    }

    public void setIncremental(boolean incremental) {
        this.incremental = incremental;
        fireSettingChanged(ExportOption.IncrementalOptions);
    }

    /** Put before the names of the tables that the units create. */
    public String getTablePrefix() {
        return tablePrefix;
    }

    /** All units, in order, whether they take part in a run or not. */
    public List<ExportUnit> getUnits() {
        return units;
    }

    /** The units that take part in a run of the whole job. */
    public List<ExportUnit> getAllUnits() {
        return units.stream().filter(ExportUnit::isChecked).collect(Collectors.toList());
    }

    public void addUnit(ExportUnit unit) {
        units.add(unit);
        fireSettingChanged(ExportOption.ExportUnits);
    }

    public void insertUnits(List<ExportUnit> newUnits, int index) {
        units.addAll(index, newUnits);
        fireSettingChanged(ExportOption.ExportUnits);
    }

    public void removeUnit(ExportUnit unit) {
        units.remove(unit);
        fireSettingChanged(ExportOption.ExportUnits);
    }

    /** Drops the directory text that was never applied and tells the listeners of the units. */
    public void refresh() {
        pendingTargetDirectory = null;
        fireSettingChanged(ExportOption.ExportUnits);
    }

    public void addSettingListener(Consumer<ExportOption> listener) {
        settingListeners.add(listener);
    }

    public void removeSettingListener(Consumer<ExportOption> listener) {
        settingListeners.remove(listener);
    }

    private void fireSettingChanged(ExportOption option) {
        settingListeners.forEach(listener -> listener.accept(option));
    }

    /**
     * The reasons why the given units can't run, in the order they are checked; empty when they can.
     */
    public List<ValidationMessage> validate(Object sourceConnection, List<ExportUnit> selected) {
        List<ValidationMessage> messages = new ArrayList<>();
        if (selected.isEmpty()) {
            messages.add(new ValidationMessage("Nothing to export", "There are no export units to run."));
        }
        if (sourceConnection == null) {
            messages.add(new ValidationMessage("No source connection", "Choose the MongoDB connection to export from."));
        }
        if (exportToServer && targetId == null) {
            messages.add(new ValidationMessage("No target connection", "Connect to the SQL database to export to."));
        }
        if (!exportToServer && (StringUtils.isBlank(targetDirectory) || pendingTargetDirectory != null)) {
            messages.add(new ValidationMessage("No target directory",
                    StringUtils.isBlank(pendingTargetDirectory) ? "Choose the directory to write the SQL files to."
                            : "'" + pendingTargetDirectory + "' is not a valid directory."));
        }
        return messages;
    }

    /**
     * Asks before a run that drops existing tables; true when nothing is dropped or the user agrees.
     */
    public boolean confirm(Shell shell) {
        List<String> dropped = getAllUnits().stream()
                .filter(unit -> unit.getMapping() != null && unit.getTableMapping().getDropMode() != DropOption.NO_DROP)
                .map(ExportUnit::getPrimaryName)
                .collect(Collectors.toList());
        if (dropped.isEmpty() || !exportToServer) {
            return true;
        }
        return DialogUtils.confirmYesNo(shell, "Drop Tables",
                "These tables are dropped before the export if they exist:\n" + String.join("\n", dropped) + "\n\nContinue?");
    }

    /** Whether the running edition may write to the given dialect. */
    public static boolean isFormatAvailable(SqlFormat format) {
        Feature feature = format.isOracle() ? Feature.ORACLE_DB
                : format.isSybase() ? Feature.SYBASE_DB
                : format.isDB2() ? Feature.DB2 : null;
        return feature == null || AppInfo.hasFeature(feature);
    }

    /** The default file of a unit in the target directory. */
    public static String generateFileName(String database, String collection) {
        return database + "_" + collection + ".sql";
    }

    public MigrationJob copy() {
        return fromMap(toMap());
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("version", VERSION);
        map.put("id", id.toString());
        map.put("sourceId", sourceId == null ? null : sourceId.toString());
        map.put("targetId", targetId == null ? null : targetId.toString());
        map.put("exportToServer", exportToServer);
        map.put("targetDirectory", targetDirectory);
        map.put("targetFormat", targetFormat.name());
        map.put("incremental", incremental);
        map.put("tablePrefix", tablePrefix);
        map.put("units", units.stream().map(ExportUnit::toMap).collect(Collectors.toList()));
        return map;
    }

    public static MigrationJob fromMap(Map map) {
        MigrationJob job = new MigrationJob(UUID.fromString((String) map.get("id")));
        String sourceId = (String) map.get("sourceId");
        job.sourceId = sourceId == null ? null : UUID.fromString(sourceId);
        String targetId = (String) map.get("targetId");
        job.targetId = targetId == null ? null : UUID.fromString(targetId);
        job.exportToServer = Boolean.TRUE.equals(map.get("exportToServer"));
        job.targetDirectory = (String) map.get("targetDirectory");
        job.targetFormat = SqlFormat.valueOf((String) map.get("targetFormat"));
        job.incremental = Boolean.TRUE.equals(map.get("incremental"));
        job.tablePrefix = StringUtils.defaultString((String) map.get("tablePrefix"));
        for (Object unit : (List) map.get("units")) {
            job.units.add(ExportUnit.restore(job, (Map) unit));
        }
        return job;
    }
}
