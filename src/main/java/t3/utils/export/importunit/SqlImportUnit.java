/*
 * Describes a migration of one SQL table into a MongoDB collection: the source connection id,
 * catalog, schema and table, the per-column FieldSpec list, the row-to-document conversion
 * options, and the ConnectionRef target from ImportUnit. Setters fill the unit while it is edited,
 * validate collects every problem as a ValidationIssue list, and describe renders a two-part
 * summary. toMap always writes version 2. fromMap reads versions 1 and 2, which keep the target
 * under different keys, then attaches data-masking settings, creating fresh ones if the stored
 * ones cannot be read.
 */
package t3.utils.export.importunit;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.utils.dataio.ImportException;
import app.eldanex.gui.AppWindow;
import convert.veltavio.SqlNames;
import t3.veltavio.connection.SqlConnectionInfo;
import t3.veltavio.mapping.MutableConversionOptions;
import t3.veltavio.mapping.NamedFieldDescriptor;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.MongoConnection;
import app.utils.connman.OpenConnection;
import t3.utils.export.InsertionMode;
import app.utils.Messages;

public class SqlImportUnit extends ImportUnit {
    /**
     * Written by toMap; version 1 maps stored the target under targetMongoConnectionId and
     * documentInsertionMode.
     */
    private static final int VERSION = 2;

    private UUID sourceConnectionId;
    private String sourceCatalog;
    private String sourceSchema;
    private String sourceTableName;
    /**
     * Holds only FieldSpec instances, since setFieldSpecs wraps every element; null means the
     * mapping was never set, which validate reports as an incomplete configuration.
     */
    private List fieldSpecs;
    /**
     * Starts non-null; toMap calls toMap on it without a check, so it must not be set to null.
     */
    private MutableConversionOptions rowToDocumentOptions = new MutableConversionOptions();

    public SqlImportUnit() {}

    public UUID getSourceConnectionId() {
        return sourceConnectionId;
    }

    public void setSourceConnectionId(UUID sourceConnectionId) {
        this.sourceConnectionId = sourceConnectionId;
    }

    public String getSourceCatalog() {
        return sourceCatalog;
    }

    public void setSourceCatalog(String sourceCatalog) {
        this.sourceCatalog = sourceCatalog;
    }

    public String getSourceSchema() {
        return sourceSchema;
    }

    public void setSourceSchema(String sourceSchema) {
        this.sourceSchema = sourceSchema;
    }

    public String getSourceTableName() {
        return sourceTableName;
    }

    public void setSourceTableName(String sourceTableName) {
        this.sourceTableName = sourceTableName;
    }

    /**
     * Each descriptor is copied into a new FieldSpec, even one that already is a FieldSpec, so
     * later changes to the caller's list do not reach this unit; null clears the list.
     */
    public void setFieldSpecs(List fieldSpecs) {
        if (fieldSpecs == null) {
            this.fieldSpecs = null;
        } else {
            this.fieldSpecs = (List) ((List<NamedFieldDescriptor>) fieldSpecs).stream().map(FieldSpec::new).collect(Collectors.toList());
        }
    }

    public MutableConversionOptions getRowToDocumentOptions() {
        return rowToDocumentOptions;
    }

    public void setRowToDocumentOptions(MutableConversionOptions rowToDocumentOptions) {
        this.rowToDocumentOptions = rowToDocumentOptions;
    }

    /**
     * These four getters read through the target, so they need setTarget to have been called
     * first; fromMap always sets it.
     */
    public UUID getTargetConnectionId() {
        return getTarget().getConnectionId();
    }
    public String getTargetDatabase() {
        return getTarget().getTargetDatabase();
    }
    public String getTargetCollection() {
        return getTarget().getTargetCollection();
    }
    public InsertionMode getInsertionMode() {
        return getTarget().getInsertionMode();
    }

    /**
     * Returns a new list, so callers may change it freely; the FieldSpec elements themselves are
     * shared, and a null list comes back as null.
     */
    public List getFieldSpecsCopy() {
        if (fieldSpecs == null) {
            return null;
        }
        return new ArrayList(fieldSpecs);
    }

    @Override
    public String describe() {
        SqlConnectionInfo scn = (SqlConnectionInfo) SqlConnectionManager.getInstance().getConnection(this.getSourceConnectionId());
        MongoConnection mc = ConnectionManager.getInstance().getConnection(this.getTargetConnectionId());

        // The source line joins the qualified catalog and schema, the table name and the SQL
        // connection's name; a missing connection shows a placeholder.
        return "Migration from SQL\n" +
                "\n" +
                "Source:\n" +
                "\t" + SqlNames.qualify(this.getSourceCatalog(), this.getSourceSchema()) + "." + this.getSourceTableName() + "@" +
                (scn == null ? "<Connection not found>" : scn.getName()) + "\n" +
                "\n" +
                "Target:\n" +
                "\t" + this.getTargetDatabase() + "." + this.getTargetCollection() + "@" +
                (mc == null ? "<Connection not found>" : mc.getDisplayName());
    }

    /**
     * Runs every check and returns all issues found, in a fixed order: source connection, source
     * table, target connection and names, target lookup, then field mapping; an empty list means
     * no issue was found.
     */
    public List<ValidationIssue> validate(OpenConnection connection) {
        List validationMessages = new ArrayList();

        if (this.getSourceConnectionId() == null) {
            validationMessages.add(new ValidationIssue("No source connection provided", "Please select a source SQL server"));
        } else {
            SqlConnectionInfo sourceConnection = (SqlConnectionInfo) (SqlConnectionManager.getInstance().getConnection(this.getSourceConnectionId()));
            if (sourceConnection == null) {
                validationMessages.add(new ValidationIssue("Source connection not found", "The source connection set for this import operation is no longer saved in the connection manager. Please select a valid SQL target connection."));
            } else {
                // Restrictions are only asked for once the source connection is known to exist.
                for (String message : SqlConnectionManager.getInstance().getRestrictions(this.getSourceConnectionId())) {
                    validationMessages.add(new ValidationIssue("SQL Connection Restriction", message));
                }
            }
        }


        // A table name is required together with a catalog or a schema: catalog empty, schema dbo
        // and table orders passes, while both catalog and schema empty fails even with a table
        // name.
        if ((Strings.isNullOrEmpty(this.sourceCatalog) && Strings.isNullOrEmpty(this.sourceSchema)) || Strings.isNullOrEmpty(this.sourceTableName)) {
            validationMessages.add(new ValidationIssue("No source table provided", "Please specify the source table"));
        }

        if (this.getTargetConnectionId() == null) {
            validationMessages.add(new ValidationIssue("No target connection provided", "Please select a target MongoDB server"));
        }

        for (String message : Messages.validateDatabaseName(this.getTargetDatabase())) {
            validationMessages.add(new ValidationIssue("Invalid database name", message));
        }
        for (String message : Messages.validateCollectionName(this.getTargetCollection())) {
            validationMessages.add(new ValidationIssue("Invalid collection name", message));
        }

        // The full name's length, reported under the same title as the name checks; the target may
        // exist already (the insertion mode says what happens to its documents).
        Messages.checkCollectionName(connection, this.getTargetDatabase(), this.getTargetCollection()).ifPresent(message ->
                validationMessages.add(new ValidationIssue("Invalid collection name", message)));


        // This lookup goes through the app window's connection manager, not through
        // ConnectionManager.getInstance() as describe does.
        if (AppWindow.getInstance().getConnectionManager().getConnection(this.getTargetConnectionId()) == null) {
            validationMessages.add(new ValidationIssue("Target connection not found", "The target connection set for this import operation is no longer saved in the connection manager. Please select a valid MongoDB target connection."));
        }

        // Checked last and independently of the source checks, so a missing mapping is reported
        // even when the source table is set.
        if (this.fieldSpecs == null) {
            validationMessages.add(new ValidationIssue("Incomplete configuration", "This configuration is incomplete. Please make sure that you have selected a source table"));
        }

        return validationMessages;
    }

    /**
     * Each of these three looks the source connection up again and answers false when the lookup
     * finds no connection.
     */
    public boolean isSourceOracle() {
        SqlConnectionInfo scn = (SqlConnectionInfo)SqlConnectionManager.getInstance().getConnection(this.sourceConnectionId);
        return scn != null && scn.getFormat().isOracle();
    }
    public boolean isSourceSybase() {
        SqlConnectionInfo scn = (SqlConnectionInfo)SqlConnectionManager.getInstance().getConnection(this.sourceConnectionId);
        return scn != null && scn.getFormat().isSybase();
    }
    public boolean isSourceDB2() {
        SqlConnectionInfo scn = (SqlConnectionInfo)SqlConnectionManager.getInstance().getConnection(this.sourceConnectionId);
        return scn != null && scn.getFormat().isDB2();
    }

    @Override
    public Map toMap() {
        Map res = super.toMap();

        // Always the current version, so a unit read from a version 1 map is saved back in the
        // version 2 layout.
        res.put("version", VERSION);
        res.put("type", "SqlImportUnit");

        res.put("sourceSqlConnectionId", uuidToString(sourceConnectionId));

        res.put("sourceCatalog", sourceCatalog);
        res.put("sourceSchema", sourceSchema);
        res.put("sourceTableName", sourceTableName);

        res.put("rowToDocumentOptions", this.rowToDocumentOptions.toMap());

        res.putAll(target.toMap());

        // The fieldSpecs key is left out when no mapping is set, which fromMap reads back as null.
        if (fieldSpecs != null) {
            res.put("fieldSpecs", ((List<FieldSpec>) fieldSpecs).stream().map(FieldSpec::toMap).collect(Collectors.toList()));
        }

        return res;
    }

    public static SqlImportUnit fromMap(Map map) {
        // The version must be stored as an Integer; a missing entry fails here before anything
        // else is read.
        int version = (Integer) map.get("version");

        SqlImportUnit si = new SqlImportUnit();

        si.setSourceConnectionId(stringToUuid((String) map.get("sourceSqlConnectionId")));
        si.setSourceCatalog((String) map.get("sourceCatalog"));
        si.setSourceSchema((String) map.get("sourceSchema"));
        si.setSourceTableName((String) map.get("sourceTableName"));
        si.setRowToDocumentOptions(MutableConversionOptions.fromMap((Map) map.get("rowToDocumentOptions")));

        if (map.get("fieldSpecs") instanceof List) {
            // Each stored spec is read by FieldSpec.fromMap and then copied again by
            // setFieldSpecs.
            si.setFieldSpecs((List) ((List<Map>) map.get("fieldSpecs")).stream().map(FieldSpec::fromMap).collect(Collectors.toList()));
        }
        ConnectionRef connectionRef;
        // Version 1 keeps the target under legacy keys and takes a connection id string or null;
        // version 2 reads connectionUUID and insertionMode and treats an absent connectionUUID as
        // null.
        if (version == 1) {
            connectionRef = new ConnectionRef(stringToUuid((String) map.get("targetMongoConnectionId")),
                    (String) map.get("targetDatabase"),
                    (String) map.get("targetCollection"),
                    InsertionMode.valueOf((String) map.get("documentInsertionMode")));
        } else if (version == VERSION) {
            UUID connectionId = null;
            if (map.containsKey("connectionUUID")) {
                connectionId = UUID.fromString((String) map.get("connectionUUID"));
            }
            connectionRef = new ConnectionRef(connectionId,
                    (String) map.get("targetDatabase"),
                    (String) map.get("targetCollection"),
                    InsertionMode.valueOf((String) map.get("insertionMode")));
        } else {
            throw new ImportException("SqlImportUnit: invalid file version: " + version);
        }

        MaskingUnit mc;
        // Unlike the CSV and collection units, an unreadable dmUnit is replaced by a fresh masking
        // unit for the target database and collection, so loading still attaches masking settings.
        try {
            mc = MaskingUnit.fromMap(new MaskingJob(), (Map) map.get("dmUnit"));
        } catch (Exception e) {
            Logger.error(e);
            mc = MaskingUnit.create(new MaskingJob(), connectionRef.getTargetDatabase(), connectionRef.getTargetCollection());
        }

        connectionRef.setMaskingConfigs(mc);
        si.setTarget(connectionRef);

        return si;
    }

    /**
     * Both helpers pass null through, so an unset id survives a round trip as null.
     */
    private static String uuidToString(UUID input) {
        if (input == null) {
            return null;
        }
        return input.toString();
    }

    private static UUID stringToUuid(String input) {
        if (input == null) {
            return null;
        }
        return UUID.fromString(input);
    }
}
