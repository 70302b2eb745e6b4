package t3.eldanex.gui.reschema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.utils.document.FieldType;
import app.utils.document.RootNode;
import t3.eldanex.gui.reschema.changes.ChangeDescription;
import t3.eldanex.gui.reschema.model.FieldGroup;
import t3.utils.export.InsertionMode;

/**
 * One Reschema unit: the source it reads, how the source is scanned, the target collections with
 * their field trees, the recorded changes and how documents are inserted. The scanned schema and
 * its type distribution are kept only while the program runs; the rest is saved through
 * {@link #toMap()}.
 */
public class UnitConfig {
    private SourceItem source;
    private ScanSettings scanSettings;
    private InsertionMode insertionMode = InsertionMode.OVERWRITE_EXISTING;
    private Map<CollectionRef, FieldGroup> targetMap = new LinkedHashMap<>();
    private final List<CollectionRef> collections = new ArrayList<>();
    private final List<ChangeDescription> changeDescriptions = new ArrayList<>();
    private RootNode schema;
    private Map<String, Map<FieldType, Double>> fieldTypes = new HashMap<>();

    public UnitConfig(SourceItem source, ScanSettings scanSettings) {
        this.source = source;
        this.scanSettings = scanSettings;
    }

    public SourceItem getSource() {
        return source;
    }

    /** Same as {@link #getSource()}. */
    public SourceItem getSourceItem() {
        return source;
    }

    public void setSource(SourceItem source) {
        this.source = source;
    }

    public ScanSettings getScanSettings() {
        return scanSettings;
    }

    public void setScanSettings(ScanSettings scanSettings) {
        this.scanSettings = scanSettings;
    }

    public InsertionMode getInsertionMode() {
        return insertionMode;
    }

    public void setInsertionMode(InsertionMode insertionMode) {
        this.insertionMode = insertionMode;
    }

    /** The unit's configuration as shown in the overview: its insertion mode. */
    public InsertionMode getConfig() {
        return insertionMode;
    }

    /** The target collections in the order they were added; the list is live. */
    public List<CollectionRef> getCollections() {
        return collections;
    }

    /** The target collections; same as {@link #getCollections()}. */
    public List<CollectionRef> getTargets() {
        return collections;
    }

    /** The distinct target collections. */
    public Set<CollectionRef> getCollectionRefs() {
        return new LinkedHashSet<>(collections);
    }

    /** The field tree of each target collection. */
    public Map<CollectionRef, FieldGroup> getTargetMap() {
        return targetMap;
    }

    /** Replaces the targets; the target collections become the map's keys, in its order. */
    public void setTargetMap(Map<CollectionRef, FieldGroup> targetMap) {
        this.targetMap = targetMap;
        collections.clear();
        collections.addAll(targetMap.keySet());
    }

    /** The changes made to the source's fields; the list is live. */
    public List<ChangeDescription> getChangeDescriptions() {
        return changeDescriptions;
    }

    /** The source's schema from the last scan, or null before the first scan. */
    public RootNode getSchema() {
        return schema;
    }

    public void setSchema(RootNode schema) {
        this.schema = schema;
    }

    /** For each field path of the source, the share of each type among the scanned values. */
    public Map<String, Map<FieldType, Double>> getFieldTypes() {
        return fieldTypes;
    }

    public void setFieldTypes(Map<String, Map<FieldType, Double>> fieldTypes) {
        this.fieldTypes = fieldTypes;
    }

    /** Same as {@link #getFieldTypes()}. */
    public Map<String, Map<FieldType, Double>> getTypeDistribution() {
        return fieldTypes;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("sourceConnectionId", source.getConnectionId());
        map.put("source", source.toMap());
        map.put("scanSettings", scanSettings.toMap());
        map.put("insertionMode", insertionMode.name());
        List targets = new ArrayList();
        for (Map.Entry<CollectionRef, FieldGroup> entry : targetMap.entrySet()) {
            Map target = new HashMap();
            target.put("collection", entry.getKey().toMap());
            target.put("fields", entry.getValue().toMap());
            targets.add(target);
        }
        map.put("targets", targets);
        List changes = new ArrayList();
        for (ChangeDescription change : changeDescriptions) {
            changes.add(change.toMap());
        }
        map.put("changeDescriptions", changes);
        return map;
    }

    /** Reads a map written by {@link #toMap()}; the schema and type distribution start empty. */
    public static UnitConfig fromMap(Map map) {
        Map sourceMap = (Map) map.get("source");
        SourceItem source = SourceType.MERGED_COLLECTION.name().equals(sourceMap.get("type"))
                ? MergeQuery.fromMap(sourceMap)
                : CollectionSource.fromMap(sourceMap, (UUID) map.get("sourceConnectionId"),
                (String) sourceMap.get("database"));
        UnitConfig config = new UnitConfig(source, ScanSettings.fromMap((Map) map.get("scanSettings")));
        config.insertionMode = InsertionMode.valueOf((String) map.get("insertionMode"));
        Map<CollectionRef, FieldGroup> targets = new LinkedHashMap<>();
        for (Map target : (List<Map>) map.get("targets")) {
            targets.put(CollectionRef.fromMap((Map) target.get("collection")),
                    FieldGroup.fromMap((Map) target.get("fields")));
        }
        config.setTargetMap(targets);
        for (Map change : (List<Map>) map.get("changeDescriptions")) {
            config.changeDescriptions.add(ChangeDescription.fromMap(change));
        }
        return config;
    }
}
