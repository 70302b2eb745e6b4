/*
 * Runs whole collection copies against in-memory MongoDB servers and checks the target's contents
 * afterwards. start gives each test a source, orders, holding _id 1 and 2, and a target, copy,
 * that already holds _id 1 with item old, so every mode meets exactly one clash on the first run.
 * copy() wires an import session over orders to a CollectionRef on copy. One test instead goes
 * through TransferFactory between two separate servers.
 */
package t3.utils.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import stubs.MongoLauncher;
import t3.utils.data.io.targets.CollectionRef;
import t3.utils.export.InsertionMode;
import t3.utils.query.FindQuery;
import t3.utils.transfer.docs.source.DocumentImportSession;

/**
 * Copying a collection reads it through an import session and writes it into the target
 * collection; the insertion mode decides about documents whose _id is already there.
 */
class CollectionCopyTest {

    private MongoServer server;
    private MongoClient client;
    private OpenConnection connection;
    private MongoDatabase db;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        client = MongoClients.create("mongodb://127.0.0.1:" + address.getPort());
        // Only getDatabase is overridden, which routes whatever the session and target ask for to
        // this test's client.
        connection = new OpenConnection("test") {
            @Override
            public MongoDatabase getDatabase(String databaseName) {
                return client.getDatabase(databaseName);
            }
        };
        db = client.getDatabase("shop");
        db.getCollection("orders").insertMany(List.of(
                new Document("_id", 1).append("item", "pen"),
                new Document("_id", 2).append("item", "ink")));
        db.getCollection("copy").insertOne(new Document("_id", 1).append("item", "old"));
    }

    @AfterEach
    void stop() {
        client.close();
        server.shutdown();
    }

    private void copy(InsertionMode mode) {
        DocumentImportSession source = new DocumentImportSession(connection,
                FindQuery.forCollection("shop", "orders"), true, true);
        new DocumentTransfer(source, new CollectionRef(connection, "shop", "copy", mode)).run();
    }

    @Test
    void copiesTheCollectionSkippingExistingIds() {
        // With SKIP, _id 2 is added and _id 1 keeps its old item, giving two documents.
        copy(InsertionMode.SKIP);
        MongoCollection<Document> target = db.getCollection("copy");
        assertEquals(2, target.countDocuments());
        assertEquals("old", target.find(new Document("_id", 1)).first().getString("item"));
    }

    /** Pasting onto a collection of another server appends into it (the copy dialog's default). */
    @Test
    void appendingIntoAnExistingCollectionOfAnotherServerKeepsItsDocuments() {
        MongoServer source = MongoLauncher.start(0);
        MongoServer target = MongoLauncher.start(0);
        try (MongoClient sourceClient = MongoClients.create("mongodb://" + source.getLocalAddress().getHostString() + ":" + source.getLocalAddress().getPort());
                MongoClient targetClient = MongoClients.create("mongodb://" + target.getLocalAddress().getHostString() + ":" + target.getLocalAddress().getPort())) {
            sourceClient.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
            targetClient.getDatabase("store").getCollection("items").insertOne(new Document("_id", 7));

            // The target already holds _id 7 and the source brings _id 1, so appending without a
            // clash gives two documents; dropping the target first would have left one.
            TransferFactory.createTransfer(connectionTo(sourceClient), "shop", "orders", connectionTo(targetClient), "store", "items",
                    false, InsertionMode.SKIP, true, false).run();

            assertEquals(2, targetClient.getDatabase("store").getCollection("items").countDocuments());
        } finally {
            source.shutdown();
            target.shutdown();
        }
    }

    /**
     * Overrides only getClient, so code that reaches the database through the client talks to the
     * given server.
     */
    private static OpenConnection connectionTo(MongoClient client) {
        return new OpenConnection("test") {
            @Override
            public synchronized MongoClient getClient() {
                return client;
            }
        };
    }

    @Test
    void insertionModesDecideAboutExistingIds() {
        // The three copies run one after another on the same target, so each starts from what the
        // previous one left. OVERWRITE_EXISTING replaces _id 1 with pen and adds _id 2, leaving
        // two documents.
        copy(InsertionMode.OVERWRITE_EXISTING);
        assertEquals("pen", db.getCollection("copy").find(new Document("_id", 1)).first().getString("item"));

        // Both incoming ids now clash and both get new ids, so 2 + 2 = 4 documents.
        copy(InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH);
        assertEquals(4, db.getCollection("copy").countDocuments());

        // The collection is dropped first, so only the two copied documents remain.
        copy(InsertionMode.DROP_EXISTING_COLLECTION);
        assertEquals(2, db.getCollection("copy").countDocuments());
    }
}
