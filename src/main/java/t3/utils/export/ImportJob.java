/*
 * Groups the import units of one job under a UUID and converts the job to and from a map. Copies
 * are made by a round trip through toMap and the map constructor, which rebuilds each unit with
 * ImportUnit.fromMap; copyWithNewId then draws a fresh id. Several methods are aliases under the
 * names the import tabs use.
 */
package t3.utils.export;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import t3.utils.export.importunit.ImportUnit;

public class ImportJob {

    /**
     * Written into every map under "version"; the map constructor does not read it back.
     */
    private static final int VERSION = 1;

    private UUID jobId;
    private List importUnits;

    public ImportJob(final List importUnits) {
        jobId = UUID.randomUUID();
        // List.copyOf gives an unmodifiable list and rejects null elements. setImportUnits later
        // replaces this list with the one it is given, without copying.
        this.importUnits = List.copyOf(importUnits);
    }

    public UUID getJobId() {
        return jobId;
    }
    public void setJobId(final UUID uuid) {
        this.jobId = uuid;
    }
    public List getImportUnits() {
        return importUnits;
    }

    /** The import tabs' name for {@link #getJobId()}. */
    public UUID getId() {
        return getJobId();
    }

    /** The import tabs' name for {@link #setJobId(UUID)}. */
    public void setId(final UUID uuid) {
        setJobId(uuid);
    }

    /** The import tabs' name for {@link #getImportUnits()}. */
    public List<ImportUnit> getUnits() {
        return getImportUnits();
    }

    public Map toMap() {
        final Map ret = new HashMap();
        // Stores the UUID object itself, not its string form, which is why the map constructor
        // casts it back.
        ret.put("jobId", jobId);

        final List list = new ArrayList();
        for (final ImportUnit unit : (List<ImportUnit>) importUnits) {
            list.add(unit.toMap());
        }
        ret.put("importUnits", list);
        ret.put("version", VERSION);
        return ret;
    }

    public ImportJob(final Map map) {

        List importUnits = (List) map.get("importUnits");

        this.importUnits = new ArrayList();
        for(Map m : (List<Map>)importUnits) {
            // Each unit map is rebuilt with a null first argument to ImportUnit.fromMap.
            final ImportUnit importUnit = ImportUnit.fromMap(null, m);
            this.importUnits.add(importUnit);
        }
        // A random id is drawn first and is kept only when the map has no "jobId" entry.
        jobId = UUID.randomUUID();
        if (map.containsKey("jobId")) {
            this.jobId = (UUID) map.get("jobId");
        }

    }

    /**
     * The copy holds new unit objects rebuilt from their maps and keeps the same job id as this
     * job.
     */
    public ImportJob copy() {
        return new ImportJob(toMap());
    }

    /**
     * The job as the tabs manager hands it to an import tab: a copy that the tab edits.
     */
    public ImportJob getConnectionInfo() {
        return copy();
    }

    /**
     * Like copy but with a new random id, so the result can be told apart from the source job.
     */
    public ImportJob copyWithNewId() {
        final ImportJob importJob = copy();
        importJob.regenerateJobId();
        return importJob;
    }
    public void setImportUnits(final List importList) {
        this.importUnits = importList;
    }

    /** The import tabs' name for {@link #setImportUnits(List)}. */
    public void setUnits(final List importList) {
        setImportUnits(importList);
    }
    public void regenerateJobId() {
        this.jobId = UUID.randomUUID();
    }
}
