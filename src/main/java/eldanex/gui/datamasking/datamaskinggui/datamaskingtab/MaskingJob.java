package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import app.utils.connman.OpenConnection;

/**
 * A data masking job: the connections its units read from and write to (either may be null until
 * the user picks one), its units, and the options of its runs. A data masking task saves it with
 * {@link #toMap()}.
 */
public class MaskingJob
{
    private UUID sourceConnectionId;
    private UUID targetConnectionId;
    private final List<MaskingUnit> units = new ArrayList<>();
    private final Map<String, Object> options = new HashMap<>();
    /**
     * The open source connection, once the job's tab has opened it; not saved.
     */
    private OpenConnection connection;

    public MaskingJob()
    {
    }

    public MaskingJob(UUID sourceConnectionId, UUID targetConnectionId)
    {
        this.sourceConnectionId = sourceConnectionId;
        this.targetConnectionId = targetConnectionId;
    }

    public UUID getSourceConnectionId()
    {
        return sourceConnectionId;
    }

    public void setSourceConnectionId(UUID sourceConnectionId)
    {
        this.sourceConnectionId = sourceConnectionId;
    }

    public UUID getTargetConnectionId()
    {
        return targetConnectionId;
    }

    public void setTargetConnectionId(UUID targetConnectionId)
    {
        this.targetConnectionId = targetConnectionId;
    }

    /**
     * The connection the job reads from, which the job's tab and task are bound to.
     */
    public UUID getConnectionId()
    {
        return sourceConnectionId;
    }

    /**
     * The open connection the job reads from, once its tab has opened it; null before, and for a
     * job that reads files.
     */
    public OpenConnection getConnection()
    {
        return connection;
    }

    public void setConnection(OpenConnection connection)
    {
        this.connection = connection;
    }

    /**
     * The job itself, as its task hands it to the tab that edits it.
     */
    public MaskingJob getJob()
    {
        return this;
    }

    public List<MaskingUnit> getUnits()
    {
        return units;
    }

    /**
     * The options of the job's runs, by name.
     */
    public Map<String, Object> getOptions()
    {
        return options;
    }

    /**
     * One line per unit: "source -> target", as the task list shows the job.
     */
    public String getDetails()
    {
        return units.stream()
                .map(unit -> unit.getDisplayName() + " -> " + (unit.getTargetCollection() == null ? "" : unit.getTargetCollection().getDisplayName()))
                .collect(Collectors.joining(System.lineSeparator()));
    }

    /**
     * A copy of the job with copies of its units, each with a new id.
     */
    public MaskingJob duplicate()
    {
        MaskingJob copy = new MaskingJob(sourceConnectionId, targetConnectionId);
        copy.options.putAll(options);
        for (MaskingUnit unit : units) {
            Map unitMap = unit.toMap();
            unitMap.remove("id");
            copy.units.add(MaskingUnit.fromMap(copy, unitMap));
        }
        return copy;
    }

    public Map toMap()
    {
        Map map = new HashMap();
        if (sourceConnectionId != null)
            map.put("sourceConnectionId", sourceConnectionId.toString());
        if (targetConnectionId != null)
            map.put("targetConnectionId", targetConnectionId.toString());
        map.put("units", units.stream().map(MaskingUnit::toMap).collect(Collectors.toList()));
        map.put("options", new HashMap<>(options));
        return map;
    }

    /**
     * Reads a job saved with {@link #toMap()}.
     */
    public static MaskingJob fromMap(Map map)
    {
        MaskingJob job = new MaskingJob();
        if (map.get("sourceConnectionId") != null)
            job.sourceConnectionId = UUID.fromString((String) map.get("sourceConnectionId"));
        if (map.get("targetConnectionId") != null)
            job.targetConnectionId = UUID.fromString((String) map.get("targetConnectionId"));
        if (map.get("units") != null) {
            for (Object unit : (List) map.get("units")) {
                job.units.add(MaskingUnit.fromMap(job, (Map) unit));
            }
        }
        if (map.get("options") != null)
            job.options.putAll((Map) map.get("options"));
        return job;
    }
}
