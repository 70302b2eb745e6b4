/*
 * Tests MongoDocumentController.insertDocuments against an in-memory MongoServer, one test for
 * each conflict strategy. Before each test the server is bound to a local port, a driver client
 * connects to it, and crm.people is seeded with _id 1 named Ann. Each test then writes a
 * two-document batch: its first document reuses _id 1 and its second is new. The OpenConnection
 * passed to the controller only overrides getDatabase, so the controller reaches the same server
 * through the same client. After each test the client is closed and the server shut down.
 */
package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoBulkWriteException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import app.history.ui.ConflictStrategy;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * A restore batch is written with the conflict strategy the user picked for documents whose _id
 * is already in the collection.
 */
class InsertDocumentsTest {

    /**
     * These fields are set up again for every test by start, so no test sees another's data.
     */
    private MongoServer server;
    private MongoClient client;
    private OpenConnection connection;
    private MongoCollection<Document> people;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        // bind() with no arguments listens on a free local port, and the client URI is built from
        // that port.
        InetSocketAddress address = server.bind();
        client = MongoClients.create("mongodb://127.0.0.1:" + address.getPort());
        // Only getDatabase is overridden; the controller's writes and the test's reads therefore
        // go through the same client to the same in-memory server.
        connection = new OpenConnection("test") {
            @Override
            public MongoDatabase getDatabase(String databaseName) {
                return client.getDatabase(databaseName);
            }
        };
        people = client.getDatabase("crm").getCollection("people");
        people.insertOne(new Document("_id", 1).append("name", "Ann"));
    }

    @AfterEach
    void stop() {
        client.close();
        server.shutdown();
    }

    /**
     * Builds new documents on every call, so each test gets its own batch.
     */
    private static List<Document> batch() {
        List<Document> docs = new ArrayList<>();
        docs.add(new Document("_id", 1).append("name", "Ann restored"));
        docs.add(new Document("_id", 2).append("name", "Bob"));
        return docs;
    }

    @Test
    void overwriteReplacesTheExistingDocumentAndInsertsTheOthers() {
        // With overwrite, the existing _id 1 is replaced and _id 2 is added, giving 2 documents
        // with Ann's name changed.
        assertTrue(new MongoDocumentController().insertDocuments(connection, "crm", "people", batch(),
                ConflictStrategy.OVERWRITE_EXISTING_DOCUMENTS).wasAcknowledged());
        assertEquals(2, people.countDocuments());
        assertEquals("Ann restored", people.find(new Document("_id", 1)).first().getString("name"));
    }

    @Test
    void skipKeepsTheExistingDocumentAndInsertsTheOthers() {
        // With skip, _id 1 keeps its old name while _id 2 is still inserted, so the count is again
        // 2.
        new MongoDocumentController().insertDocuments(connection, "crm", "people", batch(),
                ConflictStrategy.SKIP_CONFLICTED_DOCUMENTS);
        assertEquals(2, people.countDocuments());
        assertEquals("Ann", people.find(new Document("_id", 1)).first().getString("name"));
        assertEquals("Bob", people.find(new Document("_id", 2)).first().getString("name"));
    }

    @Test
    void insertAsNewGivesEveryDocumentANewId() {
        // Inserting as new stores both batch documents under new ids next to the seed: 1 + 2 = 3
        // documents, with _id 1 held only by the original Ann.
        new MongoDocumentController().insertDocuments(connection, "crm", "people", batch(),
                ConflictStrategy.ALWAYS_INSERT_AS_NEW_DOCUMENTS);
        assertEquals(3, people.countDocuments());
        assertEquals(1, people.countDocuments(new Document("name", "Ann restored")));
        assertEquals(1, people.countDocuments(new Document("_id", 1)));
    }

    @Test
    void abortFailsAtTheExistingId() {
        // With abort, the duplicate _id surfaces as a MongoBulkWriteException and the stored Ann
        // is left unchanged.
        assertThrows(MongoBulkWriteException.class, () -> new MongoDocumentController().insertDocuments(connection,
                "crm", "people", batch(), ConflictStrategy.ABORT));
        assertEquals("Ann", people.find(new Document("_id", 1)).first().getString("name"));
    }
}
