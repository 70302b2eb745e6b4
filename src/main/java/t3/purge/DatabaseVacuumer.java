/*
 * Runs a one-time schema upgrade over the history databases in the background and records that it
 * has been done. scheduleVacuum compares the stored migration level with threshold, runs
 * vacuumDatabases on the background executor, and passes the outcome to onVacuumFinished.
 * onVacuumFinished raises the level only when no exception escaped the pass. Any failure therefore
 * leaves the level unchanged, so the next scheduleVacuum call repeats the whole pass over every
 * database.
 */
package t3.purge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import app.storage.pool.DatabaseManager;
import app.storage.pool.HistoryDataSource;
import app.welnerel.ActionTableV2;
import t3.utils.preferences.AppPreferences;
import t3.utils.tasks.BackgroundExecutors;

public class DatabaseVacuumer {

    /**
     * Migration level that is written after a successful pass; any stored level below it triggers
     * the pass.
     */
    private final int threshold = 1;

    public CompletableFuture scheduleVacuum() {
        if (AppPreferences.getInstance().getDbMigrationLevel() < threshold) {
            // Because handle turns an error into a null result, the returned future completes
            // normally even when the pass fails, so callers cannot see the failure through it.
            return CompletableFuture.runAsync(
                            this::vacuumDatabases,
                            BackgroundExecutors.immediateExecutor
                    )
                    .handle(this::onVacuumFinished);
        }
        // When the level is already at or above threshold, nothing runs and an already completed
        // future is returned.
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Exceptions inside are logged here and rethrown so they reach onVacuumFinished. A database whose
     * reserve fails is skipped.
     */
    private void vacuumDatabases() {
        try {
            if (!Files.exists(HistoryDataSource.HISTORY_DIR)) {
                return;
            }
            // Files.walk lists the directory itself and every entry below it recursively; the
            // regular-file check below keeps only files.
            try (Stream<Path> stream = Files.walk(HistoryDataSource.HISTORY_DIR)) {
                List<Path> paths = stream.toList();
                for (Path dbFile : paths) {
                    // A file named c.db is skipped at any depth of the tree.
                    if (!Files.isRegularFile(dbFile) || dbFile.getFileName().toString().equals("c.db")) {
                        continue;
                    }
                    Optional<HistoryDataSource> dataSourceOpt = DatabaseManager
                            .reserve(dbFile.toString());
                    if (dataSourceOpt.isPresent()) {
                        try (Connection connection = dataSourceOpt.get().getConnection()) {
                            // disables autocommit
                            connection.setAutoCommit(false);
                            try {
                                ActionTableV2 actionTable = new ActionTableV2(() -> connection);
                                actionTable.addTypedDocumentIdColumns();
                                // Each database commits on its own, so a failure in a later
                                // database does not undo columns already added to earlier ones,
                                // but it stops the loop for the rest.
                                connection.commit();
                            } catch (SQLException e) {
                                connection.rollback();
                                throw e;
                            }
                        } finally {
                            // This release is inside the isPresent branch, so it runs only for a
                            // database that this loop actually reserved.
                            DatabaseManager.release(dbFile.toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
            throw new RuntimeException(e);
        }
    }

    private Void onVacuumFinished(Void result, Throwable error) {
        if (error == null) {
            AppPreferences.getInstance().setDbMigrationLevel(threshold);
            AppPreferences.getInstance().save();
        } else {
            Logger.error(error);
        }
        return null;
    }
}
