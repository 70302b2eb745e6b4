/*
 * Holds the state that the extract-field wizard and its target page share. The database and the
 * collection references are fixed at construction. The page fills in the connection, schema,
 * collection name and existence flag as the user picks a tree node, and the wizard reads them back
 * afterwards. These four values start as null or false until a selection sets them.
 */
package t3.eldanex.gui.migration.extract;

import java.util.List;

import t3.eldanex.gui.reschema.CollectionRef;
import app.utils.connman.OpenConnection;
import app.utils.document.RootNode;

public class ExtractFieldModel {

    private final RootNode database;
    private final List<CollectionRef> collections;
    private OpenConnection connection;
    private String schema;
    private String collectionName;
    /**
     * Unlike the other selection fields, this one can arrive non-null from the constructor and is
     * otherwise only changed through its setter.
     */
    private CollectionRef relatedReference;
    /**
     * True when the tree model already lists the chosen collection's qualified name,
     * database.collection. It stays false until a selection says otherwise.
     */
    private boolean targetExists = false;

    public ExtractFieldModel(RootNode database, List<CollectionRef> collections, CollectionRef relatedReference) {
        this.database = database;
        this.collections = collections;
        this.relatedReference = relatedReference;
    }

    public RootNode getDatabase() {
        return database;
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
}
