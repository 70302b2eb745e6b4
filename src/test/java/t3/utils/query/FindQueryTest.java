/*
 * Tests FindQuery, which builds the shell chain db.getCollection(...).find(...) followed by
 * options such as sort, skip and limit, and later reads documents from a live cursor. The first
 * four tests work without a connection: they check the generated text, the rule that an empty
 * query puts find first, the rule that setting a method again replaces it where it stands, and
 * that a copy gets its own methods. The last two bind an in-memory server holding three documents
 * and check how a consumed count and a copy decide where reading goes on.
 */
package t3.utils.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

class FindQueryTest {

    @Test
    void buildsTheShellChainFromTheQueryTexts() throws Exception {
        // The filter, projection and sort are given as JSON text, and toString writes them back
        // with quoted keys.
        FindQuery query = FindQuery.forCollection("shop", "orders")
                .setFilterAndProjectionJson("{status: 'A'}", "{name: 1}")
                .setSortJson("{qty: -1}").setSkip(10).setLimit(5);

        assertEquals("db.getCollection(\"orders\").find({\"status\": \"A\"}, {\"name\": 1})"
                + ".sort({\"qty\": -1}).skip(10).limit(5)", query.toString());
        assertEquals(new Document("status", "A"), query.getFilter());
        assertEquals(10, query.getSkip());
    }

    @Test
    void anOptionOnAnEmptyQueryPutsAnEmptyFindFirst() {
        // The query starts with no methods, so setting a limit first adds an empty find({}), which
        // becomes the first, primary method.
        FindQuery query = FindQuery.forCollection("d", "c").setLimit(3);

        assertTrue(query.firstMethod().isPrimary());
        assertEquals("db.getCollection(\"c\").find({}).limit(3)", query.toString());
    }

    @Test
    void settingAMethodAgainReplacesItInPlace() {
        // The second setLimit replaces the first limit where it stands, so the chain ends
        // limit(9).skip(2) and not skip(2).limit(9).
        FindQuery query = FindQuery.forCollection("d", "c").setLimit(3).setSkip(2).setLimit(9);

        assertEquals("db.getCollection(\"c\").find({}).limit(9).skip(2)", query.toString());
        // Setting the collation to null leaves the query with no collation.
        query.setCollation(null);
        assertNull(query.getCollation());
    }

    @Test
    void aCopyHasItsOwnMethods() {
        FindQuery query = FindQuery.forCollection("d", "c").setLimit(3);
        // The copy is changed after copying, and the original must still show limit 3, so the two
        // do not share method objects.
        FindQuery copy = (FindQuery) query.copy();
        copy.setLimit(7);

        assertEquals(3, query.getLimit());
        assertEquals(7, copy.getLimit());
    }

    private static FindQuery ordersOf(MongoServer server) {
        // bind() with no arguments binds the server itself, and its returned address gives the
        // port to connect to.
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.bind().getPort()));
        OpenConnection connection = new OpenConnection(config);
        // Three documents with _id 1, 2 and 3, in that order, so the tests can tell positions
        // apart by _id.
        connection.getDatabase("shop").getCollection("orders").insertMany(List.of(
                new Document("_id", 1), new Document("_id", 2), new Document("_id", 3)));
        return FindQuery.forConnection(connection, "shop", "orders");
    }

    /** The page after the last one within the limit holds no documents (it read on past the limit). */
    @Test
    void aPageStartingAtTheLimitReadsNothing() {
        MongoServer server = new MongoServer(new MemoryBackend());
        try {
            // With limit 2 and two documents already counted as consumed, no documents are left
            // within the limit, so hasNext must be false even though the collection holds a third.
            FindQuery query = ordersOf(server).setLimit(2);
            query.setConsumedCount(2);

            assertFalse(query.hasNext());
        } finally {
            server.shutdown();
        }
    }

    /** A copy of a query that was read reads from its own position (it went on with the original's cursor). */
    @Test
    void aCopyOfAReadQueryReadsFromItsOwnPosition() {
        MongoServer server = new MongoServer(new MemoryBackend());
        try {
            FindQuery query = ordersOf(server);
            // Reading one document moves the original to position 1 before the copy is made.
            assertEquals(1, query.nextDocument().get("_id"));
            CursorQuery copy = query.copy();
            // The copy's consumed count is set to 1, so it must return _id 2 from its own read.
            copy.setConsumedCount(1);

            assertEquals(2, copy.nextDocument().get("_id"));
        } finally {
            server.shutdown();
        }
    }
}
