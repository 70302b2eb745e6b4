package app.utils.sqlexport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;

import app.utils.document.DocNode;
import app.utils.document.RootNode;
import app.utils.sqlexport.mongomappings.CollectionMapping;
import app.utils.sqlexport.mongomappings.RelationMapping;
import t3.utils.connman.cache.ConnectionProvider;
import t3.utils.data.io.PathSanitizer;
import t3.utils.data.io.incremental.ActiveOperation;
import t3.utils.data.io.incremental.ActiveOperationRegistry;
import t3.utils.data.io.incremental.IncrementalUnit;
import t3.utils.data.io.incremental.UnitChangeListener;
import t3.utils.query.FindQuery;
import t3.utils.transfer.docs.sink.DocumentBase;
import t3.utils.transfer.docs.sink.ProgressListener;
import t3.utils.transfer.docs.source.DocumentImportSession;

/**
 * One unit of a migration to SQL: a collection, the mapping of its fields to tables, and where it
 * goes (a table of the target database, or a .sql file in the job's directory). A unit can be left
 * out of a run (unchecked) and can run incrementally, resuming after the last value of a field.
 */
public class ExportUnit implements IncrementalUnit {

    private final MigrationJob job;
    private UUID id;
    private String database;
    private String collection;
    private String tableName;
    private String fileName;
    private String targetDatabase;
    private boolean checked = true;
    private boolean incremental;
    private String resumeField;
    private CollectionMapping mapping;
    private final List<Consumer<SessionProperty>> listeners = new CopyOnWriteArrayList<>();
    private final List<UnitChangeListener> changeListeners = new CopyOnWriteArrayList<>();

    private ExportUnit(MigrationJob job, UUID id) {
        this.job = job;
        this.id = id;
    }

    /** A new unit of the job for the collection; its table is named after the collection. */
    public static ExportUnit create(MigrationJob job, String database, String collection) {
        ExportUnit unit = new ExportUnit(job, UUID.randomUUID());
        unit.database = database;
        unit.collection = collection;
        unit.tableName = collection;
        unit.fileName = MigrationJob.generateFileName(database, collection);
        return unit;
    }

    /** The unit of the job that {@link #toMap()} wrote. */
    public static ExportUnit restore(MigrationJob job, Map map) {
        ExportUnit unit = new ExportUnit(job, UUID.fromString((String) map.get("id")));
        unit.database = (String) map.get("database");
        unit.collection = (String) map.get("collection");
        unit.tableName = (String) map.get("tableName");
        unit.fileName = (String) map.get("fileName");
        unit.targetDatabase = (String) map.get("targetDatabase");
        unit.checked = !Boolean.FALSE.equals(map.get("checked"));
        unit.incremental = Boolean.TRUE.equals(map.get("incremental"));
        unit.resumeField = (String) map.get("resumeField");
        Map mapping = (Map) map.get("mapping");
        if (mapping != null) {
            unit.mapping = CollectionMapping.fromMap(mapping);
        }
        return unit;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("id", id.toString());
        map.put("database", database);
        map.put("collection", collection);
        map.put("tableName", tableName);
        map.put("fileName", fileName);
        map.put("targetDatabase", targetDatabase);
        map.put("checked", checked);
        map.put("incremental", incremental);
        map.put("resumeField", resumeField);
        map.put("mapping", mapping == null ? null : mapping.toMap());
        return map;
    }

    public MigrationJob getJob() {
        return job;
    }

    public MigrationJob getOwner() {
        return job;
    }

    /** The settings of the job, which every unit shares. */
    public MigrationJob getOptions() {
        return job;
    }

    public UUID getId() {
        return id;
    }

    public UUID getUnitId() {
        return id;
    }

    /**
     * A fresh unit (one copied into another job) gets an id of its own, so that it runs and
     * resumes apart from the unit it was copied from.
     */
    public void setFresh(boolean fresh) {
        if (fresh) {
            UUID oldId = id;
            id = UUID.randomUUID();
            changeListeners.forEach(listener -> listener.unitChanged(oldId, id));
        }
    }

    public String getDatabase() {
        return database;
    }

    public String getDatabaseName() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getCollection() {
        return collection;
    }

    public String getCollectionName() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public String getSourceName() {
        return collection;
    }

    /** The table the collection's documents go to. */
    public String getPrimaryName() {
        return tableName;
    }

    public void setPrimaryName(String tableName) {
        this.tableName = tableName;
    }

    public void setName(String tableName) {
        this.tableName = tableName;
    }

    public String getTargetTableName() {
        return tableName;
    }

    public String getTargetName() {
        return StringUtils.isBlank(targetDatabase) ? tableName : targetDatabase + "." + tableName;
    }

    /** The .sql file the unit writes to, relative to the job's directory. */
    public String getAlternateName() {
        return fileName;
    }

    public void setAlternateName(String fileName) {
        setTargetFilePath(fileName);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        setTargetFilePath(fileName);
    }

    public String getUnitName() {
        return fileName;
    }

    public String getTargetFilePath() {
        return fileName;
    }

    public void setTargetFilePath(String fileName) {
        this.fileName = fileName;
        listeners.forEach(listener -> listener.accept(SessionProperty.TargetFilePath));
    }

    /** The database (schema) of the target connection the table is created in. */
    public String getTargetDatabase() {
        return targetDatabase;
    }

    public void setTargetDatabase(String targetDatabase) {
        this.targetDatabase = targetDatabase;
        listeners.forEach(listener -> listener.accept(SessionProperty.TargetDatabase));
    }

    /** The name shown on the unit's tab. */
    public String getLabel() {
        return database + "." + collection;
    }

    /** The collection's name in the list of units. */
    public StyledString getStyledLabel() {
        return new StyledString(collection);
    }

    /** Whether the unit takes part in a run of the whole job. */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Whether the unit runs incrementally. */
    public boolean isEnabled() {
        return incremental;
    }

    public boolean isIncremental() {
        return incremental;
    }

    public void setEnabledState(boolean incremental) {
        this.incremental = incremental;
    }

    /** The field an incremental run resumes on: only documents with a greater value are exported. */
    public String getResumeField() {
        return resumeField;
    }

    public void setResumeField(String resumeField) {
        this.resumeField = resumeField;
    }

    public String getFilter() {
        return resumeField;
    }

    public String getMinModValue() {
        return resumeField;
    }

    /** Whether the unit has an incremental configuration, which the options dialog shows. */
    public boolean isFeatureRestricted() {
        return StringUtils.isNotEmpty(resumeField);
    }

    public CollectionMapping getMapping() {
        return mapping;
    }

    public CollectionMapping getRootMapping() {
        return mapping;
    }

    public CollectionMapping getCollectionMapping() {
        return mapping;
    }

    public void setMapping(CollectionMapping mapping) {
        this.mapping = mapping;
    }

    public void setRootMapping(CollectionMapping mapping) {
        this.mapping = mapping;
    }

    /** The relationship of the collection's own table, which holds how the table is dropped. */
    public RelationMapping getTableMapping() {
        return (RelationMapping) mapping.getRelationship();
    }

    public void addListener(Consumer<SessionProperty> listener) {
        listeners.add(listener);
    }

    public void removeListener(Consumer<SessionProperty> listener) {
        listeners.remove(listener);
    }

    public void addChangeListener(UnitChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(UnitChangeListener listener) {
        changeListeners.remove(listener);
    }

    /** The path with the characters that files can't have replaced. */
    public String sanitize(String path) {
        return PathSanitizer.sanitize(path);
    }

    /**
     * Reads the collection; after an earlier run, only the documents after its last value of the
     * resume field, in the order of that field.
     */
    public DocumentImportSession createSource(ConnectionProvider provider, ActiveOperation previous) {
        FindQuery query = FindQuery.forCollection(database, collection);
        if (incremental && StringUtils.isNotEmpty(resumeField)) {
            query.setSort(new Document(resumeField, 1));
            if (previous != null && previous.getLastValue() != null) {
                query.setFilter(new Document(resumeField, new Document("$gt", previous.getLastValue())));
            }
        }
        return new DocumentImportSession(provider, query, true, true);
    }

    /** Writes to the target and records the resume field's value of each document written. */
    public DocumentBase toDocumentBase(DocumentBase target) {
        return new ResumePointRecorder(target);
    }

    /**
     * Passes the documents to the target and keeps the last value of the resume field in the
     * {@link ActiveOperationRegistry}, where the next run resumes.
     */
    private class ResumePointRecorder implements DocumentBase {
        private final DocumentBase target;

        ResumePointRecorder(DocumentBase target) {
            this.target = target;
        }

        @Override
        public void open() throws Exception {
            target.open();
        }

        @Override
        public void write(RootNode document, ProgressListener listener) throws Exception {
            target.write(document, listener);
            DocNode value = resumeField == null ? null : document.findChild(resumeField);
            if (value != null) {
                ActiveOperationRegistry.getInstance().updateLastValue(id, resumeField, value);
            }
        }

        @Override
        public void finish(ProgressListener listener) throws Exception {
            target.finish(listener);
            ActiveOperationRegistry.getInstance().markFinished(id);
        }

        @Override
        public void close() throws Exception {
            target.close();
        }

        @Override
        public String getSummary() {
            return target.getSummary();
        }
    }
}
