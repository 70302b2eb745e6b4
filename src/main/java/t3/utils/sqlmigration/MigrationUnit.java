/*
 * Holds one unit's settings and turns them into plain maps and back, for saving and copying a job.
 * toMap stores the enums by their names and the data model and import options as maps of their
 * own; fromMap reads the same keys and rebuilds each value. A new unit starts with a SQL source,
 * overwriting insertion, inclusion in the job and fresh import options.
 */
package t3.utils.sqlmigration;

import java.util.LinkedHashMap;
import java.util.Map;

import t3.utils.datamodel.DataModel;
import t3.utils.datamodel.Dataset;
import t3.utils.datamodel.TableDataset;
import t3.utils.export.InsertionMode;
import t3.veltavio.mapping.MutableConversionOptions;

/**
 * One collection of a migration from SQL: the data model its documents are built from, and the
 * database and collection they go to.
 */
public class MigrationUnit {

    /**
     * Fixed at construction; fromMap passes the stored name back to the constructor.
     */
    private final SourceType sourceType;
    private String targetDatabase;
    private String targetCollection;
    /**
     * Can become null through fromMap when the map holds no mode; toMap then stores null again.
     */
    private InsertionMode insertionMode = InsertionMode.OVERWRITE_EXISTING;
    /**
     * False keeps the unit in the job's list, but MigrationJob.getAllUnits skips it, so it leaves
     * runs and maps saved without the inactive units.
     */
    private boolean includedInJob = true;
    private DataModel dataModel;
    private MutableConversionOptions importOptions = new MutableConversionOptions();

    public MigrationUnit() {
        this(SourceType.SQL);
    }

    public MigrationUnit(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    /** The source as shown in titles: a table's qualified name, or the query's name. */
    public String getSourceName() {
        // A unit without a data model gets an empty title instead of failing on getMainSource.
        if (dataModel == null) {
            return "";
        }
        Dataset source = dataModel.getMainSource();
        // Only table sources show a qualified name; any other source, such as a query, shows its
        // plain name.
        return source instanceof TableDataset ? ((TableDataset) source).getQualifiedName() : source.getName();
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

    public boolean isIncludedInJob() {
        return includedInJob;
    }

    public void setIncludedInJob(boolean includedInJob) {
        this.includedInJob = includedInJob;
    }

    public DataModel getDataModel() {
        return dataModel;
    }

    public void setDataModel(DataModel dataModel) {
        this.dataModel = dataModel;
    }

    /** How the rows of the unit's SQL source become documents. */
    public MutableConversionOptions getImportOptions() {
        return importOptions;
    }

    /**
     * The unit as plain values (the model as maps too), so equal units give equal maps.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("sourceType", sourceType.name());
        map.put("targetDatabase", targetDatabase);
        map.put("targetCollection", targetCollection);
        map.put("insertionMode", insertionMode == null ? null : insertionMode.name());
        map.put("includedInJob", includedInJob);
        map.put("dataModel", dataModel == null ? null : dataModel.toMap());
        map.put("importOptions", importOptions.toMap());
        return map;
    }

    public static MigrationUnit fromMap(Map<String, Object> map) {
        // A missing or unknown sourceType name makes valueOf throw.
        MigrationUnit unit = new MigrationUnit(SourceType.valueOf((String) map.get("sourceType")));
        unit.setTargetDatabase((String) map.get("targetDatabase"));
        unit.setTargetCollection((String) map.get("targetCollection"));
        String mode = (String) map.get("insertionMode");
        unit.setInsertionMode(mode == null ? null : InsertionMode.valueOf(mode));
        // The map must hold includedInJob, since a null Boolean can't be unboxed for the setter.
        unit.setIncludedInJob((Boolean) map.get("includedInJob"));
        Map<String, Object> model = (Map<String, Object>) map.get("dataModel");
        unit.setDataModel(model == null ? null : DataModel.fromMap(model));
        // Assigned directly because there is no setter; this replaces the default options made
        // with the unit.
        unit.importOptions = MutableConversionOptions.fromMap((Map) map.get("importOptions"));
        return unit;
    }
}
