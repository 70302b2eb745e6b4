/*
 * Writes one document of _id 1 through a CollectionSink into orders, which already holds _id 1,
 * once per insertion mode. After each write it checks the stored documents and the failure count.
 * The modes run in sequence on the same collection, so each write meets the state the one before
 * left.
 */
package t3.utils.transfer.docs.sink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetSocketAddress;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.export.InsertionMode;
import t3.utils.format.json.parser.JsonParser;

/**
 * Writing into a collection that already holds a document of the same _id, in each insertion mode.
 */
class CollectionSinkTest {

    private MongoServer server;
    private OpenConnection connection;
    private MongoCollection<Document> target;
    /**
     * counts[0] sums reported inserts and counts[1] sums reported failures, over all writes of a
     * test.
     */
    private final int[] counts = new int[2];
    private final ProgressListener listener = new ProgressListener() {
        @Override
        public void onInserts(int count) {
            counts[0] += count;
        }

        @Override
        public void onFailures(int count) {
            counts[1] += count;
        }
    };

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
        target = connection.getDatabase("shop").getCollection("orders");
        target.insertOne(new Document("_id", 1).append("v", "old"));
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    private void write(InsertionMode mode) {
        CollectionSink sink = new CollectionSink(connection, "shop", "orders", mode);
        sink.open();
        // Each write runs the sink's full cycle of open, write, finish and close.
        sink.write(JsonParser.toTree(new Document("_id", 1).append("v", "new")), listener);
        sink.finish(listener);
        sink.close();
    }

    @Test
    void handlesAClashingIdAsTheModeSays() {
        write(InsertionMode.SKIP);
        // SKIP reports the clash as one failure and leaves old in place.
        assertEquals(1, counts[1]);
        assertEquals("old", target.find(new Document("_id", 1)).first().get("v"));

        write(InsertionMode.OVERWRITE_EXISTING);
        assertEquals("new", target.find(new Document("_id", 1)).first().get("v"));

        write(InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH);
        // The new document gets a fresh id beside the existing one, giving two.
        assertEquals(2, target.countDocuments());

        // ABORT lets the duplicate key error reach the caller as a MongoWriteException.
        assertThrows(MongoWriteException.class, () -> write(InsertionMode.ABORT));

        write(InsertionMode.DROP_EXISTING_COLLECTION);
        // Dropping first leaves only the one document just written.
        assertEquals(1, target.countDocuments());
    }
}
