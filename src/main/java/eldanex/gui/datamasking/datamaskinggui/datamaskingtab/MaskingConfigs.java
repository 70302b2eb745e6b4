package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A data masking unit: the connections and the source and target collections that its masking
 * rules apply to. Import units keep one per target and save it under "dmUnit" with
 * {@link #toMap()}; {@link #fromMap} reads it back.
 */
public class MaskingConfigs
{
    private final UUID id;
    private final ConnectionInfo connectionInfo;
    private TargetSelection sourceCollection;
    private TargetSelection targetCollection;
    private TargetSelection maskedTarget;
    /**
     * Whether the unit takes part when the masking job runs.
     */
    private boolean enabled = true;

    private MaskingConfigs(UUID id, ConnectionInfo connectionInfo)
    {
        this.id = id;
        this.connectionInfo = connectionInfo;
    }

    /**
     * A new unit that masks the given collection; until another target is set it writes back to
     * the same collection.
     */
    public static MaskingConfigs create(ConnectionInfo connectionInfo, String database, String collection)
    {
        MaskingConfigs configs = new MaskingConfigs(UUID.randomUUID(), connectionInfo);
        configs.sourceCollection = new TargetSelection(database, collection, connectionInfo.getSourceConnectionId());
        configs.targetCollection = new TargetSelection(database, collection, connectionInfo.getTargetConnectionId());
        return configs;
    }

    /**
     * Reads a unit saved with {@link #toMap()}. The connection ids found in the map are set on the
     * given connection info.
     */
    public static MaskingConfigs fromMap(ConnectionInfo connectionInfo, Map map)
    {
        Object id = map.get("id");
        MaskingConfigs configs = new MaskingConfigs(id == null ? UUID.randomUUID() : UUID.fromString((String) id), connectionInfo);
        if (map.get("sourceConnectionId") != null)
            connectionInfo.setSourceConnectionId(UUID.fromString((String) map.get("sourceConnectionId")));
        if (map.get("targetConnectionId") != null)
            connectionInfo.setTargetConnectionId(UUID.fromString((String) map.get("targetConnectionId")));
        configs.sourceCollection = new TargetSelection((String) map.get("sourceDatabase"), (String) map.get("sourceCollection"),
                connectionInfo.getSourceConnectionId());
        configs.targetCollection = new TargetSelection((String) map.get("targetDatabase"), (String) map.get("targetCollection"),
                connectionInfo.getTargetConnectionId());
        if (map.get("enabled") != null)
            configs.enabled = (Boolean) map.get("enabled");
        if (map.get("maskedCollection") != null)
            configs.maskedTarget = new TargetSelection((String) map.get("targetDatabase"), (String) map.get("maskedCollection"),
                    connectionInfo.getTargetConnectionId());
        return configs;
    }

    /**
     * The keys {@link #fromMap} reads back. Null parts are left out.
     */
    public Map toMap()
    {
        Map map = new HashMap();
        map.put("id", id.toString());
        map.put("enabled", enabled);
        if (connectionInfo.getSourceConnectionId() != null)
            map.put("sourceConnectionId", connectionInfo.getSourceConnectionId().toString());
        if (connectionInfo.getTargetConnectionId() != null)
            map.put("targetConnectionId", connectionInfo.getTargetConnectionId().toString());
        if (sourceCollection != null) {
            map.put("sourceDatabase", sourceCollection.getSchema());
            map.put("sourceCollection", sourceCollection.getName());
        }
        if (targetCollection != null) {
            map.put("targetDatabase", targetCollection.getSchema());
            map.put("targetCollection", targetCollection.getName());
        }
        if (maskedTarget != null)
            map.put("maskedCollection", maskedTarget.getName());
        return map;
    }

    public UUID getId()
    {
        return id;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public ConnectionInfo getConnectionInfo()
    {
        return connectionInfo;
    }

    public TargetSelection getSourceCollection()
    {
        return sourceCollection;
    }

    public TargetSelection getTargetCollection()
    {
        return targetCollection;
    }

    /**
     * Sets the collection the masked documents are written to; its connection becomes the unit's
     * target connection.
     */
    public void setTarget(TargetSelection target)
    {
        this.targetCollection = target;
        connectionInfo.setTargetConnectionId(target.getConnectionId());
    }

    /**
     * Sets the extra collection that receives a masked copy when the target is the source itself.
     */
    public void setMaskedTarget(TargetSelection maskedTarget)
    {
        this.maskedTarget = maskedTarget;
    }

    /**
     * "database.collection" of the source, or of the target when no source is set.
     */
    public String getDisplayName()
    {
        TargetSelection shown = sourceCollection != null ? sourceCollection : targetCollection;
        return shown == null ? "" : shown.getDisplayName();
    }
}
