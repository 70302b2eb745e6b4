/*
 * Seeds one order pointing at customer 7 and two customers. It then builds a `MergeQuery` with one
 * lookup, round-trips it through `toMap` and `fromMap`, and reads the first merged document
 * through an import session. Only the matching customer should land in the array field, and the
 * display path should mark the source as merged.
 */
package t3.eldanex.gui.reschema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.transfer.docs.sink.CollectionSink;
import t3.utils.transfer.docs.source.DocumentImportSession;

/**
 * Merging collections: the merged source reads its collection with the matching documents of the
 * foreign collection put into the target field, and keeps its merges when saved and read back.
 */
class MergeQueryTest {

    private MongoServer server;
    private OpenConnection connection;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 0);
        InetSocketAddress address = server.getLocalAddress();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
        // `customerId` 7 matches only Ann's `_id`; Bob is there to show that non-matching
        // documents stay out.
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1).append("customerId", 7));
        connection.getDatabase("shop").getCollection("customers").insertMany(List.of(
                new Document("_id", 7).append("name", "Ann"), new Document("_id", 8).append("name", "Bob")));
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    @Test
    void readsTheCollectionWithTheForeignDocumentsMergedIn() {
        // The keys follow a `$lookup` stage: source collection, local field, foreign field and
        // output field.
        Map<String, Object> lookup = Map.of("from", "customers", "localField", "customerId",
                "foreignField", "_id", "as", "customer");
        // The test queries the instance rebuilt from `toMap`, so a setting lost when saving makes
        // it fail.
        MergeQuery source = (MergeQuery) MergeQuery.fromMap(
                new MergeQuery(connection.getId(), "shop", "orders", List.of(lookup)).toMap());

        // The session is started before its cursor is read, and closed once the single document
        // has been taken.
        DocumentImportSession session = source.execute(connection, ChangeMode.FIRST, 10);
        session.start();
        // The cursor entry is passed through `CollectionSink.toValue`, and the result is cast to
        // `Document` for the checks.
        Document merged = (Document) CollectionSink.toValue(session.getCursor().next());
        session.close();

        // The `as` field holds a list of every matched document, here just one.
        List<?> customers = (List<?>) merged.get("customer");
        assertEquals(1, customers.size());
        assertEquals("Ann", ((Document) customers.get(0)).get("name"));
        assertTrue(source.getDisplayPath().endsWith("(merged)"));
    }
}
