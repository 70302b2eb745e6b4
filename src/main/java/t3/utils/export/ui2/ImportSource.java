package t3.utils.export.ui2;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.utils.export.InsertionMode;
import t3.utils.export.SourceDescriptor;

/**
 * One row of the JSON import's source table: a JSON source (file or clipboard), the collection it
 * goes to, how documents are inserted and the data masking applied. toMap and fromMap round-trip
 * it for the tab's saved state.
 */
class ImportSource {

    private final SourceDescriptor source;
    private String database;
    private String collection;
    private UUID connectionId;
    private InsertionMode insertionMode;
    private MaskingUnit maskingConfigs;

    /**
     * A new row gets empty data masking for its collection.
     */
    ImportSource(SourceDescriptor source, String database, String collection, UUID connectionId,
                 InsertionMode insertionMode) {
        this.source = source;
        this.database = database;
        this.collection = collection;
        this.connectionId = connectionId;
        this.insertionMode = insertionMode;
        this.maskingConfigs = MaskingUnit.create(new MaskingJob(), database, collection);
    }

    /**
     * Replaces the row's data masking and returns the row, for building it in one expression.
     */
    ImportSource withMasking(MaskingUnit maskingConfigs) {
        if (maskingConfigs != null) {
            this.maskingConfigs = maskingConfigs;
        }
        return this;
    }

    SourceDescriptor getSource() {
        return source;
    }

    String getDatabase() {
        return database;
    }

    String getCollection() {
        return collection;
    }

    /** The name the table's collection column edits; the same as {@link #getCollection()}. */
    String getCollectionName() {
        return collection;
    }

    void setCollectionName(String collection) {
        this.collection = collection;
    }

    UUID getConnectionId() {
        return connectionId;
    }

    InsertionMode getInsertionMode() {
        return insertionMode;
    }

    void setInsertionMode(InsertionMode insertionMode) {
        this.insertionMode = insertionMode;
    }

    MaskingUnit getMaskingConfigs() {
        return maskingConfigs;
    }

    Map toMap() {
        Map map = new HashMap();
        map.put("source", source.toMap());
        map.put("targetDatabase", database);
        map.put("targetCollection", collection);
        if (connectionId != null) {
            map.put("connectionUUID", connectionId.toString());
        }
        if (insertionMode != null) {
            map.put("insertionMode", insertionMode.name());
        }
        map.put("dmUnit", maskingConfigs.toMap());
        return map;
    }

    static ImportSource fromMap(Map map) {
        Object id = map.get("connectionUUID");
        Object mode = map.get("insertionMode");
        ImportSource row = new ImportSource(SourceDescriptor.fromMap((Map) map.get("source")),
                (String) map.get("targetDatabase"), (String) map.get("targetCollection"),
                id == null ? null : UUID.fromString(id.toString()),
                mode == null ? InsertionMode.OVERWRITE_EXISTING : InsertionMode.valueOf(mode.toString()));
        Map masking = (Map) map.get("dmUnit");
        if (masking != null) {
            row.withMasking(MaskingUnit.fromMap(new MaskingJob(), masking));
        }
        return row;
    }
}
