package t3.eldanex.gui.reschema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The units of a Reschema tab under the job's id; this is what a Reschema task saves and runs.
 */
public class ReschemaJob {
    private UUID id;
    private final List<UnitConfig> units;

    public ReschemaJob() {
        this(UUID.randomUUID(), new ArrayList<>());
    }

    public ReschemaJob(UUID id, List<UnitConfig> units) {
        this.id = id;
        this.units = new ArrayList<>(units);
    }

    public UUID getId() {
        return id;
    }

    /** The units, live. */
    public List<UnitConfig> getUnits() {
        return units;
    }

    public void addUnit(UnitConfig unit) {
        units.add(unit);
    }

    public void removeUnit(UnitConfig unit) {
        units.remove(unit);
    }

    /** Gives the job a new id, so that it is saved as a job of its own. */
    public void resetJob() {
        id = UUID.randomUUID();
    }

    /** A copy with the same id and copies of the units, made through {@link #toMap()}. */
    public ReschemaJob copy() {
        return fromMap(toMap());
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("id", id);
        List list = new ArrayList();
        for (UnitConfig unit : units) {
            list.add(unit.toMap());
        }
        map.put("units", list);
        return map;
    }

    public static ReschemaJob fromMap(Map map) {
        List<UnitConfig> units = new ArrayList<>();
        for (Map unit : (List<Map>) map.get("units")) {
            units.add(UnitConfig.fromMap(unit));
        }
        return new ReschemaJob((UUID) map.get("id"), units);
    }
}
