/*
 * Opens a DatabaseSession on a temporary SQLite file and runs a key store's calls as tasks through
 * session.execute. A task that throws after inserting a key must let the SQLException through and
 * leave no key behind. A later successful insert must read back byte for byte, and the store's
 * table must appear in the table list.
 */
package t3.core.storage.session;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import t3.app.storage.record.BytePair;
import t3.core.storage.welnerel.KeyRecordStore;

class DatabaseSessionTest {

    @Test
    void keyIsStoredInOneTransactionAndAFailedTaskLeavesNothing() throws Exception {
        // SQLite keeps the whole database in this file, so deleting it in the finally block
        // removes every trace of the test.
        Path db = Files.createTempFile("vault", ".db");
        try {
            // The session gets its connections from this supplier rather than holding one given
            // connection.
            DatabaseSession session = new DatabaseSession(() -> DriverManager.getConnection("jdbc:sqlite:" + db));
            KeyRecordStore keys = new KeyRecordStore(session);
            // The table must exist before any insert or lookup; it is created in a task of its
            // own, so the failing task below holds only the insert.
            session.execute(() -> keys.ensureTable());

            assertThrows(SQLException.class, () -> session.execute(() -> {
                keys.insertKey(new BytePair(new byte[] { 1 }, new byte[] { 2 }));
                throw new SQLException("fails after the insert");
            }));
            // findKey yields an Optional; it is empty only if the insert in the failed task did
            // not survive.
            assertTrue(session.execute(keys::findKey).isEmpty(), "the insert was rolled back");

            session.execute(() -> keys.insertKey(new BytePair(new byte[] { 3 }, new byte[] { 4 })));
            // orElseThrow fails the test here if the committed insert cannot be found.
            BytePair stored = session.execute(keys::findKey).orElseThrow();
            assertArrayEquals(new byte[] { 3 }, stored.getFirst());
            assertArrayEquals(new byte[] { 4 }, stored.getSecond());
            assertTrue(session.execute(keys::listTables).contains("ektn"));
        } finally {
            Files.deleteIfExists(db);
        }
    }
}
