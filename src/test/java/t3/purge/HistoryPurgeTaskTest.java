/*
 * Points the application data folder at a temporary directory and writes SQLite history databases
 * into the history folder, each holding actions of known ages. Each test sets purge preferences,
 * runs HistoryPurgeTask once with a HistoryCleaner, and reopens the database files to see which
 * entries remain. AppPreferences is a shared singleton, so after the run each test resets the
 * settings it changed that the other test does not set itself. Both tests are skipped by
 * assumption when the history folder was already fixed elsewhere.
 */
package t3.purge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.storage.pool.HistoryDataSource;
import app.update.model.ActionId;
import app.welnerel.HistoryTable;
import app.welnerel.PathIndex;
import t3.app.storage.record.ActionEntry;
import t3.app.storage.record.ChangeType;
import t3.app.storage.record.StringTriple;
import t3.utils.preferences.AppPreferences;

/**
 * The background purge deletes the recorded actions older than the retention period, with the
 * default limits of the preferences.
 */
class HistoryPurgeTaskTest {

    private static Path dataDir;

    @BeforeAll
    static void useTemporaryDataDir() throws Exception {
        dataDir = Files.createTempDirectory("history-purge");
        // Set once for the class in @BeforeAll, before either test body touches HistoryDataSource.
        System.setProperty("app.dataDir", dataDir.toString());
    }

    @Test
    void actionsOlderThanTheRetentionPeriodArePurged() throws Exception {
        // The history folder is fixed when first used; run only when it is this test's folder.
        assumeTrue(HistoryDataSource.HISTORY_DIR.startsWith(dataDir));
        Files.createDirectories(HistoryDataSource.HISTORY_DIR);
        Path db = HistoryDataSource.HISTORY_DIR.resolve("h1.db");
        String summary;
        // One JDBC connection backs both PathIndex and HistoryTable through the suppliers, and the
        // schema is created before any entry is added.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db)) {
            PathIndex index = new PathIndex(() -> connection);
            HistoryTable history = new HistoryTable(() -> connection);
            index.createSchema();
            index.addEntry("collection");
            StringTriple mapping = index.findEntry("collection").orElseThrow();
            // The third value of the mapping is the history table of "collection", which all
            // entries and lookups below use.
            summary = mapping.getThird();
            // This action is 60 days old, past the 30-day default, so the purge should remove it.
            history.insertEntry(summary, new ActionEntry(ActionId.fromId(1), LocalDateTime.now().minusDays(60), 1, 10,
                    ChangeType.Delete, ActionEntry.SUCCESS));
            // This action is 1 day old, inside the 30-day default, so it should remain.
            history.insertEntry(summary, new ActionEntry(ActionId.fromId(2), LocalDateTime.now().minusDays(1), 1, 10,
                    ChangeType.Update, ActionEntry.SUCCESS));
        }
        // Both purges with their default limits: 1 GB (more than the history holds) and 30 days.
        AppPreferences.getInstance().setPurgeByAge(true);
        AppPreferences.getInstance().setPurgeBySize(true);
        AppPreferences.getInstance().setPurgeAgeLimit(null);
        AppPreferences.getInstance().setPurgeSizeLimit(null);

        // run() is called directly on the test thread, so the purge has finished when the
        // databases are reopened below.
        new HistoryPurgeTask(new HistoryCleaner()).run();
        // Turned off again because the preferences are shared and the other test sets only the age
        // purge.
        AppPreferences.getInstance().setPurgeBySize(false);

        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db)) {
            List<ActionEntry> left = new HistoryTable(() -> connection).findEntries(summary);
            assertEquals(1, left.size());
            // Only action 2, the one-day-old entry, is left.
            assertEquals(2, left.get(0).getAction().getId());
        }
    }

    /**
     * A connection's history file whose name ends in "c" is purged like any other; only the key
     * file c.db is left alone.
     */
    @Test
    void historyFileEndingInCIsPurgedButCdbIsKept() throws Exception {
        assumeTrue(HistoryDataSource.HISTORY_DIR.startsWith(dataDir));
        Files.createDirectories(HistoryDataSource.HISTORY_DIR);
        // Both "5f3a84ec.db" and "c.db" end in "c.db", so a check on the name's ending alone could
        // not tell them apart.
        Path history = HistoryDataSource.HISTORY_DIR.resolve("5f3a84ec.db");
        Path keys = HistoryDataSource.HISTORY_DIR.resolve("c.db");
        String historySummary = addOldEntry(history);
        String keysSummary = addOldEntry(keys);
        AppPreferences.getInstance().setPurgeByAge(true);
        // A one-day limit puts the three-day-old entries of both files over the limit, so only the
        // file name decides what survives.
        AppPreferences.getInstance().setPurgeAgeLimit("1:Day(s)");

        new HistoryPurgeTask(new HistoryCleaner()).run();
        // Reset so later runs use the default age limit again.
        AppPreferences.getInstance().setPurgeAgeLimit(null);

        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + history)) {
            assertTrue(new HistoryTable(() -> connection).findEntries(historySummary).isEmpty());
        }
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + keys)) {
            assertEquals(1, new HistoryTable(() -> connection).findEntries(keysSummary).size());
        }
    }

    /** Records one action 3 days old in the database and returns its history table. */
    private static String addOldEntry(Path db) throws Exception {
        // Opening the connection creates the SQLite file if it does not exist, and the schema is
        // created in it before the entry is added.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db)) {
            PathIndex index = new PathIndex(() -> connection);
            index.createSchema();
            index.addEntry("collection");
            String summary = index.findEntry("collection").orElseThrow().getThird();
            new HistoryTable(() -> connection).insertEntry(summary, new ActionEntry(ActionId.fromId(1),
                    LocalDateTime.now().minusDays(3), 1, 10, ChangeType.Delete, ActionEntry.SUCCESS));
            return summary;
        }
    }
}
