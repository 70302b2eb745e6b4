/*
 * Exercises collection history storage in a temporary SQLite file through one DatabaseSession per
 * test, with every call made inside session.execute. A PathIndex maps a collection key to a triple
 * whose third value names the summary table. A HistoryTable stores one row per action in that
 * summary. The tests insert, rewrite, list and purge action rows, and rename a mapping while
 * checking that its table stays the same. Each test deletes its file in finally.
 */
package t3.app.storage.record;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.update.model.ActionId;
import app.welnerel.HistoryTable;
import app.welnerel.KeyedTriple;
import app.welnerel.PathIndex;
import t3.core.storage.session.DatabaseSession;

/**
 * Collection history keeps its records in a local SQLite file: a mapping of each recorded
 * collection to its tables, and one summary row per recorded action.
 */
class HistoryRecordsTest {

    @Test
    void recordedActionsAreListedUpdatedAndPurgedOneByOne() throws Exception {
        // An empty temp file is opened by SQLite as a new, empty database.
        Path db = Files.createTempFile("history", ".db");
        try {
            DatabaseSession session = new DatabaseSession(() -> DriverManager.getConnection("jdbc:sqlite:" + db));
            PathIndex index = new PathIndex(session);
            HistoryTable history = new HistoryTable(session);
            // The mapping schema has to exist before any entry can be added; the second test shows
            // canModify is false until it does.
            session.execute(() -> index.createSchema());
            session.execute(() -> index.addEntry("hash-of-db.coll"));
            StringTriple mapping = session.execute(() -> index.findEntry("hash-of-db.coll")).orElseThrow();
            // The summary table name is the third value of the mapping, and every HistoryTable
            // call below is keyed by it.
            String summary = mapping.getThird();

            LocalDateTime time = LocalDateTime.of(2024, 5, 1, 10, 30);
            ActionEntry deleted = new ActionEntry(ActionId.fromId(1), time, 3, 120, ChangeType.Delete, ActionEntry.BEGIN);
            ActionEntry updated = new ActionEntry(ActionId.fromId(2), time.plusDays(1), 1, 40, ChangeType.Update, ActionEntry.SUCCESS);
            session.execute(() -> history.insertEntry(summary, deleted));
            session.execute(() -> history.insertEntry(summary, updated));
            session.execute(() -> history.updateEntry(summary,
                    new ActionEntry(ActionId.fromId(1), time, 3, 120, ChangeType.Delete, ActionEntry.SUCCESS)));

            List<ActionEntry> entries = session.execute(() -> history.findEntries(summary));
            assertEquals(2, entries.size());
            // The assertions read entry 0 as action 1, so they rely on findEntries listing it
            // first; its time and length are unchanged by the update.
            assertEquals(ChangeType.Delete, entries.get(0).getMeta());
            assertEquals(ActionEntry.SUCCESS, entries.get(0).getNote(), "the update rewrote the row of action 1");
            assertEquals(time, entries.get(0).getTime());
            assertEquals(120, entries.get(0).getTotalLength());

            // The purge finds the tables through the mapping and deletes one action at a time.
            KeyedTriple triple = session.execute(() -> index.allEntries()).iterator().next();
            assertEquals(mapping.getSecond(), triple.getKind());
            assertEquals(summary, triple.getPayload());
            // Only action 1 is deleted, so the Update row of action 2 is the one left.
            session.execute(() -> history.deleteEntries(triple.getPayload(), ActionId.fromId(1)));
            List<ActionEntry> left = session.execute(() -> history.findEntries(summary));
            assertEquals(1, left.size());
            assertEquals(ChangeType.Update, left.get(0).getMeta());
        } finally {
            Files.deleteIfExists(db);
        }
    }

    @Test
    void aRenamedCollectionKeepsItsTablesAndAnUnknownNameHasNone() throws Exception {
        Path db = Files.createTempFile("history", ".db");
        try {
            DatabaseSession session = new DatabaseSession(() -> DriverManager.getConnection("jdbc:sqlite:" + db));
            PathIndex index = new PathIndex(session);
            assertFalse(session.execute(() -> index.canModify()), "no mapping table yet");
            session.execute(() -> index.createSchema());
            session.execute(() -> index.addEntry("old"));
            StringTriple before = session.execute(() -> index.findEntry("old")).orElseThrow();

            assertEquals(1, (int) session.execute(() -> index.renameEntry("old", "new")));
            assertTrue(session.execute(() -> index.findEntry("old")).isEmpty());
            // The renamed mapping keeps the same third value, so its history rows stay where they
            // were.
            assertEquals(before.getThird(), session.execute(() -> index.findEntry("new")).orElseThrow().getThird());
            assertEquals(0, (int) session.execute(() -> index.renameEntry("missing", "other")));
        } finally {
            Files.deleteIfExists(db);
        }
    }
}
