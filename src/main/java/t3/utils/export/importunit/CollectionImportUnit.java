/*
 * Describes an import whose source is an existing collection, named by a CollectionRef, and whose
 * destination is the ConnectionRef target from ImportUnit. toMap nests the source under its own
 * key and merges the target's fields at the top level. fromMap reads both back for version 1.0.0
 * and attaches any data-masking settings stored under dmUnit.
 */
package t3.utils.export.importunit;

import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnection;
import t3.utils.export.InsertionMode;

public class CollectionImportUnit extends ImportUnit {
    private static final String FILE_VERSION = "1.0.0";

    private CollectionRef collectionRef;

    public CollectionImportUnit(ConnectionRef target, CollectionRef collectionRef) {
        this.collectionRef = collectionRef;
        this.target = target;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("version", FILE_VERSION);
        map.put("type", "CollectionImportUnit");
        map.put("source", this.getCollectionRef().toMap());
        map.putAll(this.target.toMap());
        return map;
    }

    public static CollectionImportUnit fromMap(Map map) {
        String version = (String)map.get("version");
        // Other versions throw UnsupportedOperationException, with no message naming the version.
        if (version.equals(FILE_VERSION)) {
            UUID mongoConnectionId = null;
            // The key is checked with containsKey, so an absent connectionUUID gives a null
            // connection id; insertionMode, by contrast, must be present and name an InsertionMode
            // constant.
            if (map.containsKey("connectionUUID")) {
                mongoConnectionId = UUID.fromString((String)map.get("connectionUUID"));
            }
            String targetDatabase = (String) map.get("targetDatabase");
            String targetCollection = (String) map.get("targetCollection");
            InsertionMode insertionMode = InsertionMode.valueOf((String) map.get("insertionMode"));

            CollectionRef collectionRef = CollectionRef.fromMap((Map) map.get("source"));

            ConnectionRef cr = new ConnectionRef(mongoConnectionId, targetDatabase, targetCollection, insertionMode);
            // Masking settings are optional for loading: any exception while reading dmUnit is
            // logged and the unit is still returned.
            try {
                cr.setMaskingConfigs(MaskingUnit.fromMap(new MaskingJob(), (Map) map.get("dmUnit")));
            } catch (Exception e) {
                Logger.error(e);
            }

            return new CollectionImportUnit(cr, collectionRef);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public String describe() {
        // The target's display name is resolved live; the source part comes from
        // CollectionRef.toString, which does its own lookup.
        MongoConnection mcc = ConnectionManager.getInstance().getConnection(target.getConnectionId());

        return "Source: " + this.getCollectionRef().toString() + "\n" +
                "Target: " + target.getTargetDatabase() + "." + target.getTargetCollection() + "@" +
                (mcc == null ? "<Connection not found>" : mcc.getDisplayName());
    }

    public CollectionRef getCollectionRef() {
        return collectionRef;
    }

    public void setCollectionRef(CollectionRef collectionRef) {
        this.collectionRef = collectionRef;
    }
}
