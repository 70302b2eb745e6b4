package t3.utils.export.importunit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.utils.data.io.incremental.ResumePoint;
import t3.utils.export.InsertionMode;

/**
 * The target of an import unit: a MongoDB connection, database and collection, how documents are
 * inserted, and the data masking applied on the way. Any part may be null until the user picks
 * it.
 */
public class ConnectionRef {

    private UUID connectionId;
    private String targetDatabase;
    private String targetCollection;
    private InsertionMode insertionMode;
    private MaskingUnit maskingConfigs;

    public ConnectionRef(UUID connectionId, String targetDatabase, String targetCollection, InsertionMode insertionMode) {
        this.connectionId = connectionId;
        this.targetDatabase = targetDatabase;
        this.targetCollection = targetCollection;
        this.insertionMode = insertionMode;
        // A new target masks nothing yet, on the target collection (as when its saved masking
        // can't be read); the import tabs read its configuration as soon as they are built.
        this.maskingConfigs = MaskingUnit.create(new MaskingJob(), targetDatabase, targetCollection);
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(UUID connectionId) {
        this.connectionId = connectionId;
    }

    public String getTargetDatabase() {
        return targetDatabase;
    }

    public void setTargetDatabase(String targetDatabase) {
        this.targetDatabase = targetDatabase;
    }

    public String getTargetCollection() {
        return targetCollection;
    }

    public void setTargetCollection(String targetCollection) {
        this.targetCollection = targetCollection;
    }

    public InsertionMode getInsertionMode() {
        return insertionMode;
    }

    public void setInsertionMode(InsertionMode insertionMode) {
        this.insertionMode = insertionMode;
    }

    public MaskingUnit getMaskingConfigs() {
        return maskingConfigs;
    }

    public void setMaskingConfigs(MaskingUnit maskingConfigs) {
        this.maskingConfigs = maskingConfigs;
    }

    /**
     * Where a run into this target resumes: imports are not incremental and always start over, so
     * an import target has no resume point (null, as for an export unit with nothing to resume).
     */
    public ResumePoint getResumeState() {
        return null;
    }

    /**
     * The masking configuration applied to the imported documents; null when the target has no
     * masking.
     */
    public MaskingConfig getMaskingConfig() {
        return maskingConfigs == null ? null : maskingConfigs.getConfig();
    }

    /**
     * Sets the masking configs and returns this reference, for building a unit in one expression.
     */
    public ConnectionRef withMasking(MaskingUnit maskingConfigs) {
        setMaskingConfigs(maskingConfigs);
        return this;
    }

    /**
     * The keys the units' fromMap methods read back from the top level of their map. Null parts
     * are left out.
     */
    public Map toMap() {
        Map map = new HashMap();
        if (connectionId != null)
            map.put("connectionUUID", connectionId.toString());
        if (targetDatabase != null)
            map.put("targetDatabase", targetDatabase);
        if (targetCollection != null)
            map.put("targetCollection", targetCollection);
        if (insertionMode != null)
            map.put("insertionMode", insertionMode.name());
        if (maskingConfigs != null)
            map.put("dmUnit", maskingConfigs.toMap());
        return map;
    }
}
