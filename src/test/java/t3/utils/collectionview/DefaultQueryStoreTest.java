/*
 * Checks that DefaultQueryStore keeps one saved query per connection, database and collection:
 * loading gives back its query text and limit, a collection with nothing saved loads a query whose
 * text is empty, and saving null clears it.
 */
package t3.utils.collectionview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.OpenConnection;

/**
 * The default query of a collection: what "Set default query" stores and "Restore default query"
 * loads back, kept per collection.
 */
class DefaultQueryStoreTest {

    @TempDir
    static Path dataDir;

    @BeforeAll
    static void useTemporarySettings() {
        // Set once before the test, so that code reading app.dataDir writes into a JUnit temporary
        // folder.
        System.setProperty("app.dataDir", dataDir.toString());
    }

    @Test
    void defaultQueryIsKeptPerCollectionUntilCleared() {
        OpenConnection connection = new OpenConnection("local");
        DefaultQueryStore store = new DefaultQueryStore();
        QueryBookmarkType query = new QueryBookmarkType(new Document(QueryField.QUERY.getFieldValue(), "{a: 1}")
            .append(QueryField.LIMIT.getFieldValue(), 5).toJson());

        store.saveDefault(connection, "db", "orders", query);
        assertEquals("{a: 1}", store.loadDefault(connection, "db", "orders").getQuery());
        assertEquals(5, store.loadDefault(connection, "db", "orders").getLimit());
        assertEquals("", store.loadDefault(connection, "db", "customers").getQuery());

        // Null saves no query, so the next load falls back to the empty default.
        store.saveDefault(connection, "db", "orders", null);
        assertEquals("", store.loadDefault(connection, "db", "orders").getQuery());
    }
}
