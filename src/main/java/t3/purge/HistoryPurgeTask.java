/*
 * Trims the history databases in the background, first by total size and then by age, as the
 * preferences direct. run takes the shared busy flag, walks the history directory and calls
 * purgeBySize or purgeByDate for each file. Both methods gather every entry of one database into a
 * queue ordered oldest first. They delete through deleteRecord, which removes the matching rows
 * from the action tables and the history table and then commits. Databases that are open, or that
 * DatabaseManager does not reserve, are skipped. Any exception ends the whole run and is only
 * logged.
 */
package t3.purge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import app.update.model.ActionId;
import t3.app.storage.record.ActionEntry;
import app.storage.pool.DatabaseManager;
import app.storage.pool.HistoryDataSource;
import app.welnerel.ActionTableV1;
import app.welnerel.ActionTableV2;
import app.welnerel.HistoryTable;
import app.welnerel.KeyedTriple;
import app.welnerel.PathIndex;
import t3.utils.gui.diagnostics.PeriodUnit;
import t3.utils.gui.diagnostics.RetentionPeriod;
import t3.utils.gui.diagnostics.StorageSize;
import t3.utils.preferences.AppPreferences;

class HistoryPurgeTask implements Runnable {

    /**
     * Supplies the log prefix, the size measure and the entry ordering; the busy flag is a static
     * field on HistoryCleaner itself.
     */
    final HistoryCleaner cleaner;

    HistoryPurgeTask(HistoryCleaner cleaner) {
        this.cleaner = cleaner;
    }

    @Override
    public void run() {
        // only the instance that took the busy flag may release it
        boolean acquired = false;
        try {
            Logger.info(LocalDateTime.now() + cleaner.prefix + " -> run");
            // Checked before the flag is taken, so a missing directory returns without touching
            // the flag.
            if (!Files.exists(HistoryDataSource.HISTORY_DIR)) {
                Logger.warn(LocalDateTime.now() + cleaner.prefix + " -> file [" + HistoryDataSource.HISTORY_DIR
                        + "] doesn't exist -> return");
                return;
            }
            // Only one task across all HistoryCleaner instances purges at a time; a second task
            // returns at once rather than waiting.
            if (!HistoryCleaner.busy.compareAndSet(false, true)) {
                Logger.info(LocalDateTime.now() + cleaner.prefix + " -> one instance is busy with cleaning so return");
                return;
            }
            acquired = true;

            boolean enablePurgeHistoryBySizeLimit = AppPreferences.getInstance().isPurgeHistoryBySizeLimitEnabled();
            boolean enablePurgeHistoryByDateLimit = AppPreferences.getInstance().isPurgeHistoryByDateLimitEnabled();

            // When both are enabled, the size purge runs before the date purge, so the age pass
            // sees what the size pass left.
            if (enablePurgeHistoryBySizeLimit) {
                Logger.info(LocalDateTime.now() + cleaner.prefix + " -> enablePurgeHistoryBySizeLimit is enabled");
                StorageSize limitSize = StorageSize
                        .parse(AppPreferences.getInstance().getHistorySizeLimit());
                long sizeOfDirBt = cleaner.getHistorySize();
                long historyLimitBt = limitSize.toBytes();
                // The comparison is strict, so a history exactly at the limit is left alone.
                // Example: a limit parsed as 100 MB with 120 MB measured starts the walk.
                if (sizeOfDirBt > historyLimitBt) {
                    try (Stream<Path> stream = Files.walk(HistoryDataSource.HISTORY_DIR)) {
                        List<Path> paths = stream.toList();
                        for (Path dbFile : paths) {
                            // Every file in the walk is visited even after the limit is met;
                            // purgeBySize then finds the size within the limit on its first check
                            // and deletes nothing.
                            purgeBySize(historyLimitBt, dbFile);
                            sizeOfDirBt = cleaner.getHistorySize();
                        }
                    }
                } else {
                    Logger.info(LocalDateTime.now() + cleaner.prefix + "-> sizeOfDirBt [" + sizeOfDirBt
                            + "] is <= than historyLimitBt [" + historyLimitBt + "] -> skip cleaning");
                }
            }
            if (enablePurgeHistoryByDateLimit) {
                Logger.info(LocalDateTime.now() + cleaner.prefix + " -> enablePurgeHistoryByDateLimit is enabled");
                // Parsed from the stored preference string; only its unit and amount are read
                // below.
                RetentionPeriod retention = RetentionPeriod
                        .parse(AppPreferences.getInstance().getHistoryDateLimit());
                try (Stream<Path> stream = Files.walk(HistoryDataSource.HISTORY_DIR)) {
                    List<Path> paths = stream.toList();
                    for (Path dbFile : paths) {
                        purgeByDate(retention, dbFile);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
            // The error is logged and the worker thread is marked interrupted; nothing is rethrown
            // to the executor.
            Thread.currentThread().interrupt();
        } finally {
            if (acquired) {
                HistoryCleaner.busy.set(false);
            }
        }
    }

    /**
     * Deletes every entry at least the retention amount old, oldest first. The file c.db is
     * skipped, matching its exclusion from getHistorySize.
     */
    private void purgeByDate(RetentionPeriod retention, Path dbFile)
            throws SQLException {
        if (Files.isRegularFile(dbFile)) {
            if (dbFile.getFileName().toString().equals("c.db")) {
                return;
            }
            // An open database is left untouched for this whole pass.
            if (DatabaseManager.isOpen(dbFile.toString())) {
                Logger.info(LocalDateTime.now() + cleaner.prefix
                        + " -> database is opened, so skip it: " + dbFile);
                return;
            }
            // Holds entries from this one file only, so the oldest-first order applies within a
            // database, not across the history directory.
            final PriorityQueue<PendingEntry> queue = new PriorityQueue<>(
                    (a, b) -> cleaner.compareEntries(a, b)
            );

            Optional<HistoryDataSource> dataSourceOpt = DatabaseManager
                    .reserve(dbFile.toString());
            if (dataSourceOpt.isPresent()) {
                try (Connection connection = dataSourceOpt.get().getConnection()) {
                    HistoryTable historyTable = new HistoryTable(() -> connection);
                    // Each index triple names one group of entries: its payload is the key passed
                    // to findEntries, and its kind and payload become the PendingEntry path and
                    // table.
                    HashSet<KeyedTriple> pathTable = listEntries(connection);
                    for (KeyedTriple triple : pathTable) {
                        List<ActionEntry> entries = historyTable
                                .findEntries(triple.getPayload());
                        entries.forEach(entry ->
                                queue.add(
                                        new PendingEntry(
                                                triple.getKind(),
                                                triple.getPayload(),
                                                entry
                                        )
                                )
                        );
                    }
                    // The queue is drained completely; entries that are too recent are polled and
                    // dropped, and the loop does not stop at the first recent entry.
                    while (!queue.isEmpty()) {
                        PendingEntry pendingEntry = queue.poll();
                        ActionEntry entry = pendingEntry.entry;
                        String path = pendingEntry.path;
                        String tableName = pendingEntry.table;
                        LocalDateTime entryTime = entry.getTime();
                        ActionId actionId = entry.getAction();

                        // Counts whole months. Example with a 3-month retention: an entry from the
                        // 15th, three months back at the same hour, gives 3 and is deleted; one
                        // from the 16th gives 2 and stays.
                        if (retention.getUnit() == PeriodUnit.MONTH) {
                            long between = ChronoUnit.MONTHS
                                    .between(entryTime, LocalDateTime.now());
                            if (between >= retention.getAmount()) {
                                deleteRecord(connection, actionId, path, tableName);
                            }
                        } else if (retention.getUnit() == PeriodUnit.DAY) {
                            // Counts whole days from the full date-time, so an entry 47 hours old
                            // gives 1.
                            long between = ChronoUnit.DAYS
                                    .between(entryTime, LocalDateTime.now());
                            if (between >= retention.getAmount()) {
                                deleteRecord(connection, actionId, path, tableName);
                            }
                        }
                    }
                } finally {
                    // Paired with the reserve above, and runs even when a delete throws.
                    DatabaseManager.release(dbFile.toString());
                }
            } else {
                // A database that could not be reserved is skipped with the same message as an
                // open one.
                Logger.info(LocalDateTime.now() + cleaner.prefix
                        + " -> database is opened, so skip it: " + dbFile);
            }
        }
    }

    /**
     * Deletes this file's entries oldest first until the whole history, measured over every file
     * except c.db, is no larger than limiBt. If the limit is already met, nothing is deleted. If
     * the queue empties first, the history stays over the limit and the walk moves on to the next
     * file.
     */
    private void purgeBySize(long limiBt, Path dbFile)
            throws SQLException {
        if (Files.isRegularFile(dbFile)) {
            if (dbFile.getFileName().toString().equals("c.db")) {
                return;
            }
            if (DatabaseManager.isOpen(dbFile.toString())) {
                Logger.info(LocalDateTime.now() + cleaner.prefix
                        + " -> database is opened, so skip it: " + dbFile);
                return;
            }
            PriorityQueue<PendingEntry> queue = new PriorityQueue<>(
                    (a, b) -> cleaner.compareEntries(a, b)
            );
            Optional<HistoryDataSource> dataSourceOpt = DatabaseManager
                    .reserve(dbFile.toString());
            if (dataSourceOpt.isPresent()) {
                try (Connection connection = dataSourceOpt.get().getConnection()) {
                    HistoryTable historyTable = new HistoryTable(() -> connection);
                    HashSet<KeyedTriple> pathTable = listEntries(connection);
                    for (KeyedTriple triple : pathTable) {
                        List<ActionEntry> entries = historyTable
                                .findEntries(triple.getPayload());
                        entries.forEach(entry ->
                                queue.add(
                                        new PendingEntry(
                                                triple.getKind(),
                                                triple.getPayload(),
                                                entry
                                        )
                                )
                        );
                    }
                    while (!queue.isEmpty()) {
                        // Measured again before every deletion by walking the whole directory, so
                        // the loop continues only while deletions have not yet brought the files
                        // on disk under the limit.
                        long sizeOfHistoryBt = cleaner.getHistorySize();
                        if (sizeOfHistoryBt > limiBt) {
                            PendingEntry pendingEntry = queue.poll();
                            ActionEntry entry = pendingEntry.entry;
                            String path = pendingEntry.path;
                            String table = pendingEntry.table;
                            ActionId actionId = entry.getAction();
                            deleteRecord(connection, actionId, path, table);
                        } else {
                            break;
                        }
                    }
                } finally {
                    DatabaseManager.release(dbFile.toString());
                }
            } else {
                Logger.info(LocalDateTime.now() + cleaner.prefix
                        + " -> database is opened, so skip it: " + dbFile);
            }
        }
    }

    /**
     * Removes one action's rows from the older and newer action tables and from the history table,
     * each only when that table exists, then commits. Any SQL failure rolls back the uncommitted
     * deletes and propagates, which ends the whole run.
     */
    private void deleteRecord(Connection connection, ActionId actionId, String path,
                              String table) throws SQLException {
        try {
            // path is the PendingEntry path, which holds the index triple's kind.
            ActionTableV1 storage = new ActionTableV1(() -> connection);
            if (storage.tableExists(path)) {
                storage.deleteActions(path, actionId);
            }
            ActionTableV2 actionTableV2 = new ActionTableV2(() -> connection);
            if (actionTableV2.tableExists(path)) {
                actionTableV2.deleteActions(path, actionId);
            }
            HistoryTable historyTable = new HistoryTable(() -> connection);
            // table holds the index triple's payload.
            if (historyTable.tableExists(table)) {
                historyTable.deleteEntries(table, actionId);
            }
            // One commit per record means that records deleted before a later failure stay
            // deleted.
            connection.commit();
        } catch (SQLException e) {
            connection.rollback();
            throw e;
        }
    }

    /**
     * Returns the raw HashSet from PathIndex; callers iterate it as KeyedTriple values.
     */
    private HashSet listEntries(Connection connection) throws SQLException {
        return new PathIndex(() -> connection).allEntries();
    }
}
