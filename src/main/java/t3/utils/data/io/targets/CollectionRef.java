/*
 * Inserts transfer documents into one MongoDB collection over a connection that is either passed
 * in or borrowed from a ConnectionProvider. open fetches the connection when needed, looks up the
 * collection and then calls execute, the hook where subclasses drop, create or index it. write
 * then handles each document according to the insertion mode, and close hands a borrowed
 * connection back. dropCollection and createIndex act on the collection resolved in open.
 */
package t3.utils.data.io.targets;

import java.util.ArrayList;
import java.util.List;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.client.model.IndexModel;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.ReplaceOptions;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.OpenConnection;
import app.utils.document.RootNode;
import t3.utils.connman.cache.ConnectionProvider;
import t3.utils.export.InsertionMode;
import t3.utils.stream.CommandBuilder;
import t3.utils.transfer.docs.sink.DocumentBase;
import t3.utils.transfer.docs.sink.ProgressListener;

/**
 * Writes the documents of a transfer into a collection. The insertion mode says what happens to a
 * document whose _id the collection already holds. Subclasses prepare the collection in
 * {@link #execute()}, which runs when the target opens.
 */
public class CollectionRef implements DocumentBase {

    /**
     * Null when a connection was passed in; close releases only connections that were obtained
     * from a provider.
     */
    private final ConnectionProvider provider;
    /**
     * Null in the provider constructor until open fetches it; close resets it, so a later open
     * fetches again.
     */
    private OpenConnection connection;
    protected final String database;
    protected final String collectionName;
    protected final InsertionMode insertionMode;
    private MongoCollection<Document> collection;

    public CollectionRef(OpenConnection connection, String database, String collectionName, InsertionMode insertionMode) {
        this.provider = null;
        this.connection = connection;
        this.database = database;
        this.collectionName = collectionName;
        this.insertionMode = insertionMode;
    }

    public CollectionRef(ConnectionProvider provider, String database, String collectionName, InsertionMode insertionMode) {
        this.provider = provider;
        this.database = database;
        this.collectionName = collectionName;
        this.insertionMode = insertionMode;
    }

    @Override
    public void open() throws Exception {
        if (connection == null) {
            connection = provider.getConnection();
        }
        collection = connection.getDatabase(database).getCollection(collectionName);
        // execute runs only after collection is set, since the drop and any subclass preparation
        // act on it.
        execute();
    }

    /**
     * Prepares the collection before the first document: with {@link InsertionMode#DROP_EXISTING_COLLECTION}
     * the collection is dropped.
     */
    protected void execute() {
        if (insertionMode == InsertionMode.DROP_EXISTING_COLLECTION) {
            dropCollection();
        }
    }

    protected void dropCollection() {
        collection.drop();
    }

    /**
     * Creates the collection with the options; an existing one (an append) is written into as it
     * is.
     */
    protected void createCollection(CreateCollectionOptions options) {
        // Creates the collection only when its name is missing from the database's list, so the
        // options apply only to a new collection.
        if (!connection.getDatabase(database).listCollectionNames().into(new ArrayList<>()).contains(collectionName)) {
            connection.getDatabase(database).createCollection(collectionName, options);
        }
    }

    /**
     * Creates on the target the indexes of the source collection, except the _id index (and a
     * clustered index, which comes with the collection).
     */
    protected void createIndex(MongoCollection source) {
        List<IndexModel> models = new ArrayList<>();
        for (Object o : source.listIndexes()) {
            Document index = (Document) o;
            // The _id index comes with the collection and a clustered index is given at creation,
            // so neither is recreated here.
            if ("_id_".equals(index.getString("name")) || index.getBoolean("clustered", false)) {
                continue;
            }
            // Only the name, unique, sparse, TTL and partial filter settings carry over; missing
            // unique or sparse flags count as false.
            IndexOptions options = new IndexOptions()
                    .name(index.getString("name"))
                    .unique(index.getBoolean("unique", false))
                    .sparse(index.getBoolean("sparse", false));
            if (index.containsKey("expireAfterSeconds")) {
                // The TTL may be stored as any numeric type, so it is read as a Number; for
                // example, 3600 becomes a one-hour expiry.
                options.expireAfter(((Number) index.get("expireAfterSeconds")).longValue(), java.util.concurrent.TimeUnit.SECONDS);
            }
            if (index.containsKey("partialFilterExpression")) {
                options.partialFilterExpression(index.get("partialFilterExpression", Document.class));
            }
            models.add(new IndexModel(index.get("key", Document.class), options));
        }
        // When the source has only _id or clustered indexes the list is empty and createIndexes is
        // not called.
        if (!models.isEmpty()) {
            collection.createIndexes(models);
        }
    }

    /**
     * The clustered index of the source collection as options for creating the target, or null
     * when the source is not clustered.
     */
    protected ClusteredIndexOptions buildClusteredIndexOptions(MongoCollection source) {
        for (Object o : source.listIndexes()) {
            Document index = (Document) o;
            if (index.getBoolean("clustered", false)) {
                // A clustered index without a unique flag is taken as unique.
                return new ClusteredIndexOptions(index.get("key", Document.class), index.getBoolean("unique", true))
                        .name(index.getString("name"));
            }
        }
        return null;
    }

    @Override
    public void write(RootNode node, ProgressListener listener) {
        Document document = CommandBuilder.toDocument(node);
        switch (insertionMode) {
            case OVERWRITE_EXISTING:
                if (document.containsKey("_id")) {
                    // An upsert on the _id filter replaces a document with the same _id, or
                    // inserts it when none exists; either way one insert is reported.
                    collection.replaceOne(new Document("_id", document.get("_id")), document, new ReplaceOptions().upsert(true));
                } else {
                    collection.insertOne(document);
                }
                listener.onInserts(1);
                break;
            case ALWAYS_INSERT_WITH_NEW_ID:
                // With _id removed the driver assigns a fresh one on insert, so the document
                // cannot clash on _id.
                document.remove("_id");
                collection.insertOne(document);
                listener.onInserts(1);
                break;
            case INSERT_WITH_NEW_ID_ON_CLASH:
                try {
                    collection.insertOne(document);
                } catch (MongoWriteException e) {
                    // Any duplicate-key error takes this path, including one raised by another
                    // unique index; other write errors propagate, and the retry goes in with a new
                    // _id.
                    if (!isDuplicateKey(e)) {
                        throw e;
                    }
                    document.remove("_id");
                    collection.insertOne(document);
                }
                listener.onInserts(1);
                break;
            case SKIP:
                try {
                    collection.insertOne(document);
                    // The count is raised only after a successful insert, so a skipped duplicate
                    // is logged but not counted.
                    listener.onInserts(1);
                } catch (MongoWriteException e) {
                    if (!isDuplicateKey(e)) {
                        throw e;
                    }
                    Logger.debug("Skipped document with existing _id {}", document.get("_id"));
                }
                break;
            case ABORT:
            case DROP_EXISTING_COLLECTION:
            default:
                // A duplicate key here is not caught, so the MongoWriteException reaches the
                // caller; in DROP_EXISTING_COLLECTION mode, execute has already dropped the
                // collection.
                collection.insertOne(document);
                listener.onInserts(1);
        }
    }

    private static boolean isDuplicateKey(MongoWriteException e) {
        // Maps the server error code to its category; a duplicate-key code such as 11000 gives
        // DUPLICATE_KEY.
        return ErrorCategory.fromErrorCode(e.getError().getCode()) == ErrorCategory.DUPLICATE_KEY;
    }

    @Override
    public void finish(ProgressListener listener) {
        // Every document is written as it comes; nothing is buffered.
    }

    @Override
    public void close() {
        if (provider != null && connection != null) {
            provider.release();
            connection = null;
        }
    }
}
