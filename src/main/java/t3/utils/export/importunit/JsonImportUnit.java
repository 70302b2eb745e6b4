/*
 * Imports one JSON source into the target that a ConnectionRef describes, with a flag for
 * validating the JSON first. toMap flattens the unit into one map: the base fields, a version and
 * a type tag, the source, the flag as a string and the target's keys at the top level. fromMap
 * reads that same layout back and rejects any other version. describe renders the source and the
 * target as text.
 */
package t3.utils.export.importunit;

import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.utils.dataio.ImportException;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnection;
import t3.utils.export.SourceDescriptor;
import t3.utils.export.InsertionMode;

/**
 * Imports one JSON source (a file or the clipboard) into one target collection, optionally
 * validating the JSON first. Serialized with type "JSONImportUnit", the same way as the CSV unit.
 */
public class JsonImportUnit extends ImportUnit {

    private static final String FILE_VERSION = "1.0.0";

    private final boolean validationEnabled;
    private final SourceDescriptor source;

    public JsonImportUnit(boolean validationEnabled, ConnectionRef target, SourceDescriptor source) {
        this.validationEnabled = validationEnabled;
        this.target = target;
        this.source = source;
    }

    public SourceDescriptor getSource() {
        return source;
    }

    public boolean isValidationEnabled() {
        return validationEnabled;
    }

    @Override
    public Map toMap() {
        Map res = super.toMap();
        res.put("version", FILE_VERSION);
        res.put("type", "JSONImportUnit");
        if (source != null)
            res.put("source", source.toMap());
        res.put("validateJson", Boolean.toString(validationEnabled));
        // Added last, so the target's keys replace any keys of the same name that super.toMap
        // wrote; target must not be null here.
        res.putAll(target.toMap());
        return res;
    }

    public static JsonImportUnit fromMap(Map map) {
        String fileVersion = (String) map.get("version");
        // A missing version is null and fails this exact match as well.
        if (!FILE_VERSION.equals(fileVersion))
            throw new ImportException("JSONImportUnit: invalid file version: " + fileVersion);

        UUID mongoConnectionId = null;
        if (map.containsKey("connectionUUID"))
            mongoConnectionId = UUID.fromString((String) map.get("connectionUUID"));
        String insertionModeName = (String) map.get("insertionMode");
        // A map without insertionMode falls back to OVERWRITE_EXISTING; an unknown name makes
        // valueOf throw.
        InsertionMode insertionMode = insertionModeName == null ? InsertionMode.OVERWRITE_EXISTING
                : InsertionMode.valueOf(insertionModeName);
        ConnectionRef cr = new ConnectionRef(mongoConnectionId, (String) map.get("targetDatabase"),
                (String) map.get("targetCollection"), insertionMode);
        // A masking section that can't be read is only logged, and the target keeps the masking
        // unit its constructor created.
        try {
            cr.setMaskingConfigs(MaskingUnit.fromMap(new MaskingJob(), (Map) map.get("dmUnit")));
        } catch (Exception e) {
            Logger.error(e);
        }
        SourceDescriptor srcDesc = SourceDescriptor.fromMap((Map) map.get("source"));
        // parseBoolean returns true only for "true" in any letter case, so a missing flag gives
        // false.
        return new JsonImportUnit(Boolean.parseBoolean((String) map.get("validateJson")), cr, srcDesc);
    }

    @Override
    public String describe() {
        // When the lookup yields null, the target line ends in the placeholder, as in "Target:
        // db.coll@<Connection not found>".
        MongoConnection mcc = ConnectionManager.getInstance().getConnection(target.getConnectionId());

        return "Source: " + source + "\n" +
                "Target: " + target.getTargetDatabase() + "." + target.getTargetCollection() + "@" +
                (mcc == null ? "<Connection not found>" : mcc.getDisplayName());
    }
}
