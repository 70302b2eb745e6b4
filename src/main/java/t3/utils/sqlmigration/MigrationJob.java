package t3.utils.sqlmigration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.google.common.base.Strings;

import t3.utils.ak.errors.Diagnostic;
import t3.utils.ak.errors.ErrorReport;
import t3.utils.datamodel.DataModel;

/**
 * A migration from SQL: the SQL connection read from, the MongoDB connection written to, and the
 * units, one per target collection. Units can be left out of a run without being removed.
 */
public class MigrationJob {

    /**
     * A reason why units can't run, for a message box (title) and a list (description).
     */
    public static class Warning {
        public final String title;
        public final String description;

        Warning(String title, String description) {
            this.title = title;
            this.description = description;
        }
    }

    private static final int VERSION = 1;

    private final UUID id;
    private UUID connectionId;
    private UUID sourceConnectionId;
    private final List<MigrationUnit> units = new ArrayList<>();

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

    /** The MongoDB connection the documents are written to. */
    public UUID getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(UUID connectionId) {
        this.connectionId = connectionId;
    }

    /** The SQL connection the tables and queries are read from. */
    public UUID getSourceConnectionId() {
        return sourceConnectionId;
    }

    public void setSourceConnectionId(UUID sourceConnectionId) {
        this.sourceConnectionId = sourceConnectionId;
    }

    /** All units, in order, whether they take part in a run or not. */
    public List<MigrationUnit> getUnits() {
        return units;
    }

    /** The units that take part in a run of the whole job. */
    public List<MigrationUnit> getAllUnits() {
        return units.stream().filter(MigrationUnit::isIncludedInJob).collect(Collectors.toList());
    }

    public void addUnit(MigrationUnit unit) {
        units.add(unit);
    }

    public void removeUnit(MigrationUnit unit) {
        units.remove(unit);
    }

    /**
     * Checks that the units can run: a target connection is chosen, each unit has a target
     * database and collection, and its data model passes the validator.
     */
    public List<Warning> validate(Object target, Function<DataModel, ErrorReport> validator, List<MigrationUnit> selected) {
        List<Warning> warnings = new ArrayList<>();
        if (selected.isEmpty()) {
            warnings.add(new Warning("Nothing to run", "There are no import units to run."));
        }
        if (target == null) {
            warnings.add(new Warning("No target connection", "Choose the MongoDB connection to import into."));
        }
        for (MigrationUnit unit : selected) {
            String name = unit.getDataModel() == null ? "(no source)" : unit.getDataModel().getMainSource().getName();
            if (Strings.isNullOrEmpty(unit.getTargetDatabase()) || Strings.isNullOrEmpty(unit.getTargetCollection())) {
                warnings.add(new Warning("Missing target", "The unit of '" + name + "' needs a target database and collection."));
            }
            ErrorReport report = validator.apply(unit.getDataModel());
            for (Object error : report.copyAll()) {
                warnings.add(new Warning("Invalid mapping", "'" + name + "': " + ((Diagnostic) error).getMessage()));
            }
        }
        return warnings;
    }

    /** A separate copy with copies of the units. */
    public MigrationJob copy() {
        return fromMap(toMap(true));
    }

    /** A copy to save as another task: the same settings and units under a new id. */
    public MigrationJob copyForNewTask() {
        Map<String, Object> map = toMap(true);
        map.remove("id");
        return fromMap(map);
    }

    /**
     * The job as plain values; without the inactive units unless asked for.
     */
    public Map<String, Object> toMap(boolean includeInactive) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("version", VERSION);
        map.put("id", id);
        map.put("connectionId", connectionId);
        map.put("sourceConnectionId", sourceConnectionId);
        map.put("units", (includeInactive ? units : getAllUnits()).stream().map(MigrationUnit::toMap).collect(Collectors.toList()));
        return map;
    }

    public static MigrationJob fromMap(Map<String, Object> map) {
        MigrationJob job = map.get("id") == null ? new MigrationJob() : new MigrationJob((UUID) map.get("id"));
        job.setConnectionId((UUID) map.get("connectionId"));
        job.setSourceConnectionId((UUID) map.get("sourceConnectionId"));
        for (Map<String, Object> unit : (List<Map<String, Object>>) map.get("units")) {
            job.addUnit(MigrationUnit.fromMap(unit));
        }
        return job;
    }
}
