/*
 * Shared state of the add-target wizard. The source collection, source database and existing
 * collection references are fixed at construction, and the pages fill in the rest. The first page
 * writes the connection, schema, name and existence flag, the field page replaces the mapping map,
 * and the related page sets the related reference.
 */
package t3.eldanex.gui.migration.reschema;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.reschema.SourceItem;
import app.utils.connman.OpenConnection;
import app.utils.document.RootNode;

public class AddCollectionModel {

    private final RootNode sourceDatabase;
    private final List<CollectionRef> collections;
    private final SourceItem sourceCollection;
    private OpenConnection connection;
    private String schema;
    private String collectionName;
    /**
     * Raw map whose values the field page compares with CheckState.UNCHECKED. It starts empty,
     * which leaves that page incomplete until the editor reports a value other than UNCHECKED.
     */
    private Map fieldMappings = new HashMap<>();
    /**
     * Defaults to NONE until setRelationType is called.
     */
    private RelationType relationType = RelationType.NONE;
    /**
     * Null means no related collection. The related page stores null when its placeholder row is
     * chosen.
     */
    private CollectionRef relatedReference;
    private boolean targetExists = false;

    public AddCollectionModel(
            SourceItem sourceCollection, RootNode sourceDatabase, List<CollectionRef> collections) {
        this.sourceCollection = sourceCollection;
        this.sourceDatabase = sourceDatabase;
        this.collections = collections;
    }

    public RootNode getSourceDatabase() {
        return sourceDatabase;
    }

    public List<CollectionRef> getCollections() {
        return collections;
    }

    public OpenConnection getConnection() {
        return connection;
    }

    public void setConnection(OpenConnection connection) {
        this.connection = connection;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public Map getFieldMappings() {
        return fieldMappings;
    }

    public void setFieldMappings(Map fieldMappings) {
        this.fieldMappings = fieldMappings;
    }

    public RelationType getRelationType() {
        return relationType;
    }

    public void setRelationType(RelationType relationType) {
        this.relationType = relationType;
    }

    public CollectionRef getRelatedReference() {
        return relatedReference;
    }

    public void setRelatedReference(CollectionRef relatedReference) {
        this.relatedReference = relatedReference;
    }

    public boolean isTargetExists() {
        return targetExists;
    }

    public void setTargetExists(boolean targetExists) {
        this.targetExists = targetExists;
    }

    public SourceItem getSourceCollection() {
        return sourceCollection;
    }
}
