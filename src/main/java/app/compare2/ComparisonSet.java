package app.compare2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.comparison.ComparisonConfig;
import t3.compare.compare2.model.ComparisonDescriptor;

/**
 * What a data compare and sync job compares: its source and target connections and the
 * comparisons (pairs of collections) between them. Stored as the map of {@link #toMap()}.
 */
public class ComparisonSet {

    private List<UUID> sourceIds = new ArrayList<>();
    private List<UUID> targetIds = new ArrayList<>();
    private List<ComparisonDescriptor> comparisons = new ArrayList<>();

    public List<UUID> getSourceIds() {
        return sourceIds;
    }

    public void setSourceIds(List<UUID> sourceIds) {
        this.sourceIds = new ArrayList<>(sourceIds);
    }

    public List<UUID> getTargetIds() {
        return targetIds;
    }

    public void setTargetIds(List<UUID> targetIds) {
        this.targetIds = new ArrayList<>(targetIds);
    }

    public void setComparisons(List<ComparisonDescriptor> comparisons) {
        this.comparisons = new ArrayList<>(comparisons);
    }

    /**
     * The comparisons, one per pair of collections.
     */
    public List<ComparisonDescriptor> getPairs() {
        return comparisons;
    }

    /**
     * The comparisons, as the compare view lists them (the same list as {@link #getPairs()}).
     */
    public List<ComparisonDescriptor> getDescriptors() {
        return getPairs();
    }

    /**
     * The settings of every comparison, in order.
     */
    public List<ComparisonConfig> getConfigs() {
        List<ComparisonConfig> configs = new ArrayList<>();
        for (ComparisonDescriptor comparison : comparisons) {
            configs.add(comparison.getConfig());
        }
        return configs;
    }

    /**
     * One line per comparison: "db.collection → db.collection".
     */
    public String describe() {
        StringBuilder text = new StringBuilder("Data Compare & Sync\n");
        for (ComparisonDescriptor comparison : comparisons) {
            text.append("\n").append(comparison.getSource().getDatabaseName()).append(".")
                    .append(comparison.getSource().getCollectionName()).append(" \u2192 ")
                    .append(comparison.getTarget().getDatabaseName()).append(".")
                    .append(comparison.getTarget().getCollectionName());
        }
        return text.toString();
    }

    public Map toMap() {
        Map map = new LinkedHashMap();
        map.put("sourceIds", toStrings(sourceIds));
        map.put("targetIds", toStrings(targetIds));
        List configs = new ArrayList();
        for (ComparisonConfig config : getConfigs()) {
            configs.add(config.toMap());
        }
        map.put("comparisons", configs);
        return map;
    }

    /**
     * Reads what {@link #toMap()} wrote; a comparison that cannot be read throws
     * IllegalStateException.
     */
    public static ComparisonSet fromMap(Map map) {
        ComparisonSet set = new ComparisonSet();
        set.sourceIds = toUuids((List) map.get("sourceIds"));
        set.targetIds = toUuids((List) map.get("targetIds"));
        for (Object config : (List) map.get("comparisons")) {
            set.comparisons.add(new ComparisonDescriptor(ComparisonConfig.fromMapV2((Map) config)));
        }
        return set;
    }

    private static List<String> toStrings(List<UUID> ids) {
        List<String> strings = new ArrayList<>();
        for (UUID id : ids) {
            strings.add(id.toString());
        }
        return strings;
    }

    private static List<UUID> toUuids(List ids) {
        List<UUID> uuids = new ArrayList<>();
        for (Object id : ids) {
            uuids.add(UUID.fromString(id.toString()));
        }
        return uuids;
    }
}
