/*
 * Describes an import of CSV data: a SourceDescriptor for the input, the CsvOptions the unit
 * carries, and the ConnectionRef target from ImportUnit. toMap and fromMap convert the unit to and
 * from a flat map at version 1.0.0, carrying any data-masking settings under dmUnit. describe
 * builds readable text that ends with the options summary.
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
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.InsertionMode;

public class CsvImportUnit extends ImportUnit {

    private static final String FILE_VERSION = "1.0.0";

    private SourceDescriptor source;
    /**
     * Final and, when loaded by fromMap, never null; describe and toMap call it without a null
     * check.
     */
    private final CsvOptions csvOptions;

    public CsvImportUnit(ConnectionRef target, SourceDescriptor source, CsvOptions csvOptions) {
        this.source = source;
        this.target = target;
        this.csvOptions = csvOptions;
    }

    @Override
    public Map toMap() {
        Map res = super.toMap();
        res.put("version", FILE_VERSION);
        res.put("type", "CSVImportUnit");
        // A null source is omitted rather than written as null.
        if (getSource() != null)
            res.put("source", this.getSource().toMap());
        res.put("csvOptions", this.csvOptions.toMap());
        res.putAll(this.target.toMap());
        return res;
    }

    public CsvOptions getCsvOptions() {
        return csvOptions;
    }

    public static CsvImportUnit fromMap(Map map) {
        String fileVersion = (String) map.get("version");
        if (fileVersion.equals(FILE_VERSION)) {
            UUID mongoConnectionId = null;
            // An absent connectionUUID leaves the id null; insertionMode must be present and name
            // an InsertionMode constant.
            if (map.containsKey("connectionUUID")) {
                mongoConnectionId = UUID.fromString((String)map.get("connectionUUID"));
            }
            String targetDatabase = (String) map.get("targetDatabase");
            String targetCollection = (String) map.get("targetCollection");
            InsertionMode insertionMode = InsertionMode.valueOf((String) map.get("insertionMode"));

            SourceDescriptor srcDesc = SourceDescriptor.fromMap((Map) map.get("source"));
            CsvOptions cns = CsvOptions.fromMap((Map) map.get("csvOptions"));
            // Missing options stop the load with an ImportException, unlike a missing masking
            // section.
            if (cns == null) {
                throw new ImportException("CSVImportUnit: null CSV Options");
            }
            ConnectionRef cr = new ConnectionRef(mongoConnectionId, targetDatabase, targetCollection, insertionMode);
            // Masking failures are logged and do not stop the load.
            try {
                cr.setMaskingConfigs(MaskingUnit.fromMap(new MaskingJob(), (Map) map.get("dmUnit")));
            } catch (Exception e) {
                Logger.error(e);
            }

            return new CsvImportUnit(cr, srcDesc, cns);
        } else {
            throw new ImportException("CSVImportUnit: invalid file version: " + fileVersion);
        }
    }

    @Override
    public String describe() {
        // Resolved on each call; an unknown connection id shows the placeholder text.
        MongoConnection mcc = ConnectionManager.getInstance().getConnection(target.getConnectionId());

        // String.valueOf prints a null source as the text null instead of throwing.
        return "Source: " + String.valueOf(this.getSource()) + "\n" +
                "Target: " + target.getTargetDatabase() + "." + target.getTargetCollection() + "@" +
                (mcc == null ? "<Connection not found>" : mcc.getDisplayName()) + "\n\n" +
                "Options:" + this.csvOptions.getSummary();
    }

    public SourceDescriptor getSource() {
        return source;
    }

    public void setSource(SourceDescriptor source) {
        this.source = source;
    }
}
