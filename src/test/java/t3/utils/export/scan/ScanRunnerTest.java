/*
 * Runs ScanRunner synchronously over a DocumentImportSession against an in-memory MongoServer and
 * checks what reaches its two callbacks: the merged RootNode schema with the document count on
 * success, or the throwable on failure. Each test gets a new server holding two orders documents
 * that share item but differ in qty and note. A merged tree must therefore hold fields found in
 * only one document. The last test reads the weighted type shares that SqlColumnMapping derives
 * from merged nodes.
 */
package t3.utils.export.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.document.FieldType;
import app.utils.document.RootNode;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.export.SqlColumnMapping;
import t3.utils.query.FindQuery;
import t3.utils.transfer.docs.source.DocumentImportSession;

/**
 * The schema scan of a Reschema source: the fields of all documents merged into one tree, or the
 * failure handed on.
 */
class ScanRunnerTest {

    private MongoServer server;
    private OpenConnection connection;

    @BeforeEach
    void start() {
        // The memory backend keeps data only inside this server, so shutting it down in stop
        // discards every collection a test created.
        server = new MongoServer(new MemoryBackend());
        // The port is read from the bound address, so the config points at whatever port the
        // server got.
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
        connection.getDatabase("shop").getCollection("orders").insertMany(List.of(
                new Document("item", "a").append("qty", 5), new Document("item", "b").append("note", "x")));
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    @Test
    void mergesTheFieldsOfAllDocumentsOrReportsTheFailure() throws Exception {
        // The callbacks write into arrays because lambdas can only capture effectively final
        // locals; index 1, the fields, is never filled.
        Object[] result = new Object[3];
        Throwable[] failure = new Throwable[1];
        // The assertions right after this call rely on setAsync(false): the scan and its callback
        // have finished by the time run returns.
        new ScanRunner().setAsync(false).run(
                new DocumentImportSession(connection, FindQuery.forCollection("shop", "orders"), true, false),
                (schema, fields, count) -> {
                    result[0] = schema;
                    result[2] = count;
                }, e -> failure[0] = e);
        RootNode schema = (RootNode) result[0];
        assertNotNull(schema.findChild("qty"));
        assertNotNull(schema.findChild("note"));
        // Two documents were inserted, so the count passed to the callback is the Long 2.
        assertEquals(2L, result[2]);
        assertNull(failure[0]);

        // An unknown query operator makes the scan fail. failure[0] is still null from the first
        // run, so a non-null value afterwards can only come from this run.
        FindQuery bad = FindQuery.forCollection("shop", "orders").setFilterJson("{ $nope: 1 }");
        new ScanRunner().setAsync(false).run(new DocumentImportSession(connection, bad, true, false),
                (scanned, fields, count) -> result[0] = null, e -> failure[0] = e);
        assertNotNull(failure[0]);
    }

    /** A field null in the first document and a sub-document or array in the next two keeps its null share. */
    @Test
    void aNullBeforeASubDocumentOrArrayKeepsItsShare() {
        connection.getDatabase("shop").getCollection("people").insertMany(List.of(new Document("a", null).append("b", null),
                new Document("a", new Document("x", 1)).append("b", List.of(1)),
                new Document("a", new Document("x", 2)).append("b", List.of(2))));
        RootNode[] schema = new RootNode[1];
        new ScanRunner().setAsync(false).run(
                new DocumentImportSession(connection, FindQuery.forCollection("shop", "people"), true, false),
                (scanned, fields, count) -> schema[0] = (RootNode) scanned, e -> { });
        // Of three documents, two hold a sub-document for a and one holds null. The weights are
        // therefore 2/3 DOCUMENT and 1/3 NULL, in that order; b gives the same shares with ARRAY.
        assertEquals(List.of(Map.entry(FieldType.DOCUMENT, 2 / 3.0), Map.entry(FieldType.NULL, 1 / 3.0)),
                SqlColumnMapping.getWeightedTypes(schema[0].findChild("a")));
        assertEquals(List.of(Map.entry(FieldType.ARRAY, 2 / 3.0), Map.entry(FieldType.NULL, 1 / 3.0)),
                SqlColumnMapping.getWeightedTypes(schema[0].findChild("b")));
    }
}
