/*
 * Runs a JSON import end to end against an in-memory MongoDB server and checks the inserted
 * documents, and separately runs the JSON check an import performs on a file holding a regular
 * expression literal.
 */
package t3.utils.data.io.source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.data.io.targets.CollectionRef;
import t3.utils.dataio.JsonValidationTask;
import t3.utils.export.InsertionMode;
import t3.utils.export.StringExportSource;
import t3.utils.transfer.DocumentTransfer;

/**
 * Importing JSON reads the documents of the source and inserts them into the target collection.
 */
class JsonImportTest {

    private MongoServer server;
    private MongoClient client;

    @BeforeEach
    void start() {
        // Each test gets a new in-memory server on the port bind reports, and a driver client
        // pointed at that port.
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        client = MongoClients.create("mongodb://127.0.0.1:" + address.getPort());
    }

    @AfterEach
    void stop() {
        client.close();
        server.shutdown();
    }

    @Test
    void importsTheDocumentsOfAJsonText() {
        // Overriding getDatabase routes the import's writes to the in-memory server through the
        // test's client.
        OpenConnection connection = new OpenConnection("test") {
            @Override
            public MongoDatabase getDatabase(String databaseName) {
                return client.getDatabase(databaseName);
            }
        };
        String json = "{\"_id\": 1, \"name\": \"pen\"}\n{\"_id\": 2, \"name\": \"ink\", \"tags\": [\"blue\"]}";
        // Nothing else waits for the transfer, so the reads below rely on run() returning only
        // after the insertions; ABORT is the insertion mode for the shop.items target.
        new DocumentTransfer(new ImportSourceReader(new StringExportSource(json)),
                new CollectionRef(connection, "shop", "items", InsertionMode.ABORT)).run();

        Document ink = client.getDatabase("shop").getCollection("items").find(new Document("_id", 2)).first();
        assertEquals(2, client.getDatabase("shop").getCollection("items").countDocuments());
        assertEquals("ink", ink.getString("name"));
    }

    /** A regular expression with a brace of its own passes the check an import runs first (it was refused). */
    @Test
    void aRegexWithABraceIsValidJson() throws Exception {
        Path file = Files.createTempFile("regex", ".json");
        // The file's first document holds the regex literal /^\{/, whose brace has no closing
        // partner, and the second document follows on the next line.
        Files.writeString(file, "{\"_id\": 1, \"code\": /^\\{/}\n{\"_id\": 2}");
        JsonValidationTask validation = new JsonValidationTask(file.toString());
        validation.run();
        assertFalse(validation.hasFailed());
    }
}
