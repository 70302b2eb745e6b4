/*
 * Wraps a ComparisonSet as a task that can be saved and loaded. toMap writes the set under
 * comparisonSet, with version 1.0.1 under the VERSION key. fromMap picks a reader by version: the
 * current reader restores the set directly, while the legacy reader builds one from a single
 * source id, a single target id and a list of comparison configurations. getDetails and the id
 * getters delegate to the set.
 */
package t3.utils.export.importunit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.compare2.ComparisonSet;
import app.task.BaseTask;
import app.comparison.ComparisonConfig;
import t3.compare.compare2.model.ComparisonDescriptor;

/**
 * Container for one or more comparisons/comparison configurations and their associated connection IDs
 */

public class DcsUnit extends BaseTask {

    /*
    1.0.0 files hold a single source and a single target connection id next to a list of comparison configurations.
    1.0.1 files hold a serialized comparison set.
    */
    private static final String FILE_VERSION = "1.0.1";

    private ComparisonSet comparisonSet;

    public DcsUnit(ComparisonSet comparisonSet) {
        this.comparisonSet = comparisonSet;
    }

    public ComparisonSet getComparisonSet() {
        return this.comparisonSet;
    }

    public List getSourceIds() {
        return comparisonSet.getSourceIds();
    }

    public List getTargetIds() {
        return comparisonSet.getTargetIds();
    }

    @Override
    public Map toMap() {
        Map res = new LinkedHashMap();
        res.put("VERSION", FILE_VERSION);
        res.put("type", "DCSUnit");
        res.put("comparisonSet", this.comparisonSet.toMap());
        return res;
    }

    public static DcsUnit fromMap(Map map) {
        // The version key is uppercase here, unlike the import units; a missing or non-string
        // value is treated as 1.0.1.
        Object wrk = map.get("VERSION");
        String fileVersion = "1.0.1";   // assuming, unless overridden
        if (wrk instanceof String) {
            fileVersion = (String) wrk;
        }

        // Any other string, for example 2.0.0, throws IllegalArgumentException.
        if (fileVersion.equals("1.0.1"))
            return parseVersion101(map);
        else if (fileVersion.equals("1.0.0"))
            return parseLegacy(map);
        else
            throw new IllegalArgumentException("Could not deserialize DCS. Unknown version number");
    }

    private static DcsUnit parseVersion101(Map map) {
        // Any failure while restoring is logged and yields a unit holding an empty ComparisonSet,
        // so this step never throws.
        try {
            return new DcsUnit(ComparisonSet.fromMap((Map) map.get("comparisonSet")));
        } catch (Exception e) {
            Logger.error(e);
            return new DcsUnit(new ComparisonSet());    // return an empty comparison set
        }
    }

    /**
     * Each connection id that is present becomes a one-element id list on the set and is also
     * passed to every ComparisonConfig.fromMap call; an absent id stays null.
     */
    public static DcsUnit parseLegacy(Map map) {
        ComparisonSet comparisonSet = new ComparisonSet();

        UUID sourceConnection = null;
        if (map.containsKey("sourceConnectionId")) {
            sourceConnection = UUID.fromString((String) map.get("sourceConnectionId"));
            comparisonSet.setSourceIds(List.of(UUID.fromString((String) map.get("sourceConnectionId"))));
        }
        UUID targetConnection = null;
        if (map.containsKey("targetConnectionId")) {
            targetConnection = UUID.fromString((String) map.get("targetConnectionId"));
            comparisonSet.setTargetIds(List.of(UUID.fromString((String) map.get("targetConnectionId"))));
        }

        List comparisons = new ArrayList();
        // Expects comparisonConfigs to hold a list of maps, each read with both connection ids.
        Iterator enumeration = ((List) map.get("comparisonConfigs")).iterator();
        while (enumeration.hasNext()) {
            Map cMap = (Map) enumeration.next();
            ComparisonConfig comparisonConfig = ComparisonConfig.fromMap(cMap, sourceConnection, targetConnection);
            if (comparisonConfig == null)     // entries that could not be read are skipped
                continue;
            comparisons.add(new ComparisonDescriptor(comparisonConfig));
        }
        // Comparisons keep the order of the stored list, minus skipped entries.
        comparisonSet.setComparisons(comparisons);
        return new DcsUnit(comparisonSet);
    }

    @Override
    public String getDetails() {
        return comparisonSet.describe();
    }
}
