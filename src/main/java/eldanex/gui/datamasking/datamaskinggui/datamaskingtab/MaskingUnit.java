package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.model.ReplaceOneModel;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.WriteModel;

import app.utils.connman.OpenConnection;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.LogChannels;

/**
 * A data masking unit: the connections and the source and target collections that its masking
 * rules apply to, and those rules (its masking configuration). Import units keep one per target and save it under "dmUnit" with
 * {@link #toMap()}; {@link #fromMap} reads it back.
 */
public class MaskingUnit
{
    /** How many masked documents are written at a time. */
    private static final int BATCH_SIZE = 1000;

    private final UUID id;
    private final MaskingJob connectionInfo;
    private MaskingCollection sourceCollection;
    private MaskingCollection targetCollection;
    private MaskingCollection maskedTarget;
    /**
     * Whether the unit takes part when the masking job runs.
     */
    private boolean enabled = true;
    /**
     * Whether a newly scanned configuration starts with every field masked.
     */
    private boolean maskOnLoad;
    /**
     * The fields of the source and their masks; null until the source has been scanned.
     */
    private MaskingConfig config;
    /**
     * The history of the unit's edits (primary) and of its runs (secondary).
     */
    private final LogChannels logChannels = new LogChannels();
    private final List<ControlledPanel> listeners = new ArrayList<>();

    private MaskingUnit(UUID id, MaskingJob connectionInfo)
    {
        this.id = id;
        this.connectionInfo = connectionInfo;
    }

    /**
     * A new unit that masks the given collection; until another target is set it writes back to
     * the same collection.
     */
    public static MaskingUnit create(MaskingJob connectionInfo, String database, String collection)
    {
        MaskingUnit configs = new MaskingUnit(UUID.randomUUID(), connectionInfo);
        configs.sourceCollection = new MaskingCollection(database, collection, connectionInfo.getSourceConnectionId());
        configs.targetCollection = new MaskingCollection(database, collection, connectionInfo.getTargetConnectionId());
        return configs;
    }

    /**
     * Reads a unit saved with {@link #toMap()}. The connection ids found in the map are set on the
     * given connection info.
     */
    public static MaskingUnit fromMap(MaskingJob connectionInfo, Map map)
    {
        Object id = map.get("id");
        MaskingUnit configs = new MaskingUnit(id == null ? UUID.randomUUID() : UUID.fromString((String) id), connectionInfo);
        if (map.get("sourceConnectionId") != null)
            connectionInfo.setSourceConnectionId(UUID.fromString((String) map.get("sourceConnectionId")));
        if (map.get("targetConnectionId") != null)
            connectionInfo.setTargetConnectionId(UUID.fromString((String) map.get("targetConnectionId")));
        configs.sourceCollection = new MaskingCollection((String) map.get("sourceDatabase"), (String) map.get("sourceCollection"),
                connectionInfo.getSourceConnectionId());
        configs.targetCollection = new MaskingCollection((String) map.get("targetDatabase"), (String) map.get("targetCollection"),
                connectionInfo.getTargetConnectionId());
        if (map.get("enabled") != null)
            configs.enabled = (Boolean) map.get("enabled");
        if (map.get("maskOnLoad") != null)
            configs.maskOnLoad = (Boolean) map.get("maskOnLoad");
        if (map.get("config") != null)
            configs.config = MaskingConfig.fromMap((Map) map.get("config"));
        if (map.get("maskedCollection") != null)
            configs.maskedTarget = new MaskingCollection((String) map.get("targetDatabase"), (String) map.get("maskedCollection"),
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
        map.put("maskOnLoad", maskOnLoad);
        if (config != null)
            map.put("config", config.toMap());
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

    public MaskingJob getConnectionInfo()
    {
        return connectionInfo;
    }

    public MaskingCollection getSourceCollection()
    {
        return sourceCollection;
    }

    public MaskingCollection getTargetCollection()
    {
        return targetCollection;
    }

    /**
     * Sets the collection whose documents are masked; its connection becomes the unit's source
     * connection.
     */
    public void setSource(MaskingCollection source)
    {
        this.sourceCollection = source;
        connectionInfo.setSourceConnectionId(source.getConnectionId());
    }

    /**
     * Sets the collection the masked documents are written to; its connection becomes the unit's
     * target connection.
     */
    public void setTarget(MaskingCollection target)
    {
        this.targetCollection = target;
        connectionInfo.setTargetConnectionId(target.getConnectionId());
    }

    /**
     * Sets the extra collection that receives a masked copy when the target is the source itself.
     */
    public void setMaskedTarget(MaskingCollection maskedTarget)
    {
        this.maskedTarget = maskedTarget;
    }

    /**
     * "database.collection" of the source, or of the target when no source is set.
     */
    public String getDisplayName()
    {
        MaskingCollection shown = sourceCollection != null ? sourceCollection : targetCollection;
        return shown == null ? "" : shown.getDisplayName();
    }

    /**
     * Whether the unit may mask its source in place, which needs the source and the target on
     * the same connection.
     */
    public boolean isInPlaceAllowed()
    {
        return connectionInfo.getSourceConnectionId() != null
                && connectionInfo.getSourceConnectionId().equals(connectionInfo.getTargetConnectionId());
    }

    public boolean isMaskOnLoad()
    {
        return maskOnLoad;
    }

    public MaskingConfig getConfig()
    {
        return config;
    }

    /**
     * Replaces the masking configuration and refreshes the views of the unit.
     */
    public void setConfig(MaskingConfig config)
    {
        this.config = config;
        refreshViews();
    }

    /**
     * Takes the masks off every field of the configuration.
     */
    public void reset()
    {
        if (config != null) {
            config.skipMasking();
        }
        refreshViews();
    }

    public LogChannels getLogChannels()
    {
        return logChannels;
    }

    public void addListener(ControlledPanel listener)
    {
        listeners.add(listener);
    }

    public void removeListener(ControlledPanel listener)
    {
        listeners.remove(listener);
    }

    /**
     * Tells every view of the unit to refresh itself.
     */
    public void refreshViews()
    {
        for (ControlledPanel listener : new ArrayList<>(listeners)) {
            listener.onEvent(this);
        }
    }

    /**
     * Masks the documents of the source collection into the target collection (which may be the
     * source itself), logging the outcome to the secondary log.
     *
     * @param source the open source connection, or null when it could not be opened
     * @param target the open target connection, or null when it could not be opened
     * @return how many masked documents were written
     */
    public int run(OpenConnection source, OpenConnection target)
    {
        if (source == null || target == null || targetCollection == null) {
            logChannels.getSecondaryLog().addError("Source or target connection not available");
            return 0;
        }
        MongoCollection<Document> into = target.getDatabase(targetCollection.getSchema()).getCollection(targetCollection.getName());
        // Only a unit that masks its source in place writes the masked collection too.
        MongoCollection<Document> copy = maskedTarget == null
                || !targetCollection.getDisplayName().equals(sourceCollection.getDisplayName()) ? null
                : target.getDatabase(maskedTarget.getSchema()).getCollection(maskedTarget.getName());
        List<WriteModel<Document>> batch = new ArrayList<>();
        int count = 0;
        try {
            MongoCollection<Document> from = source.getDatabase(sourceCollection.getSchema()).getCollection(sourceCollection.getName());
            // The values of the shuffled fields are read first, to be permuted between the documents.
            BiFunction<MaskingRule, Object, Object> shuffled = config == null ? null : config.shuffle(from.find());
            for (Document document : from.find()) {
                Object id = document.get("_id");
                Document masked = config == null ? document : MaskingConfig.apply(config.getRules(), document, shuffled);
                // A document that keeps its id replaces the one of that id, so masking in place (or
                // again into the same target) overwrites rather than duplicates.
                batch.add(id != null && id.equals(masked.get("_id"))
                        ? new ReplaceOneModel<>(Filters.eq("_id", id), masked, new ReplaceOptions().upsert(true))
                        : new InsertOneModel<>(masked));
                if (batch.size() == BATCH_SIZE) {
                    into.bulkWrite(batch);
                    if (copy != null)
                        copy.bulkWrite(batch);
                    count += batch.size();
                    batch.clear();
                }
            }
            if (!batch.isEmpty()) {
                into.bulkWrite(batch);
                if (copy != null)
                    copy.bulkWrite(batch);
                count += batch.size();
            }
            logChannels.getSecondaryLog().addInfo(count + " document(s) masked into " + targetCollection.getDisplayName());
        } catch (RuntimeException e) {
            Logger.error(e, "Data masking of {} failed", getDisplayName());
            logChannels.getSecondaryLog().addError(e.getMessage());
        }
        return count;
    }
}
