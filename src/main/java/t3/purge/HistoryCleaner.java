/*
 * Removes history database files and starts the background purge that trims them by size or age.
 * clearHistory deletes the files under the history directory, first trying to move the directory
 * to a timestamped name. Each instance owns a single-thread executor that runs one
 * HistoryPurgeTask. The static busy flag is shared with that task, so purges started from several
 * instances do not overlap. getHistorySize and compareEntries are the measures the task uses to
 * decide what to delete and in which order.
 */
package t3.purge;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.pmw.tinylog.Logger;

import app.storage.pool.HistoryDataSource;
import app.utils.NamedThread;

public class HistoryCleaner {

    final String prefix = "[ " + HistoryCleaner.class.getSimpleName() + " ] ";
    /**
     * Static, so one flag covers all instances; HistoryPurgeTask sets it with compareAndSet and
     * clears it when it finishes.
     */
    static final AtomicBoolean busy = new AtomicBoolean(false);
    private final ExecutorService executor = Executors
            .newSingleThreadExecutor(NamedThread.factory(HistoryCleaner.class.getSimpleName()));

    public static void clearHistory() {
        try {
            if (!Files.exists(HistoryDataSource.HISTORY_DIR)) {
                return;
            }
            Optional<Path> pathOpt = renameForDeletion();
            if (pathOpt.isPresent()) {
                Path path = pathOpt.get();
                deleteFiles(path);
                Files.deleteIfExists(path);
            } else {
                // If the rename returned false or threw, regular files are deleted in place and
                // the directory tree itself stays.
                deleteFiles(HistoryDataSource.HISTORY_DIR);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private static void deleteFiles(Path dir) throws IOException {
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path path : walk.toList()) {
                if (Files.isRegularFile(path)) {
                    Files.deleteIfExists(path);
                }
            }
        }
    }

    private static Optional<Path> renameForDeletion() {
        String newPath = null;
        try {
            // The new name is the history directory path followed by an underscore, the current
            // epoch milliseconds and _delete_me, so it sits beside the original.
            newPath = HistoryDataSource.HISTORY_DIR.toString() + "_" + System.currentTimeMillis() + "_delete_me";
            boolean renamed = HistoryDataSource.HISTORY_DIR.toFile()
                    .renameTo(new File(newPath));
            // File.renameTo reports failure by returning false rather than throwing; that case
            // also yields an empty result.
            return renamed ? Optional.of(Path.of(newPath)) : Optional.empty();
        } catch (Exception e) {
            Logger.error(e);
            try {
                if (newPath != null) {
                    Files.deleteIfExists(Path.of(newPath));
                }
            } catch (Exception ex) {
                Logger.error(e);
            }
            return Optional.empty();
        }
    }

    public void start() {
        executor.execute(new HistoryPurgeTask(this));
        // Shutting down right after submitting lets the queued task finish but makes the executor
        // reject further work, so start can be called only once per instance.
        executor.shutdown();
    }

    final long getHistorySize() {
        long sizeOfCdb = 0;
        Path pathCdb = Path.of(HistoryDataSource.HISTORY_DIR.toString(), File.separator, "c.db");
        if (Files.exists(pathCdb)) {
            sizeOfCdb += FileUtils.sizeOf(pathCdb.toFile());
        }
        // Worked example: a 10 MB directory that holds a 4 MB c.db reports 6 MB, so c.db never
        // counts toward the size limit.
        return FileUtils
                .sizeOfDirectory(HistoryDataSource.HISTORY_DIR.toFile()) - sizeOfCdb;
    }

    final int compareEntries(PendingEntry a, PendingEntry b) {
        // Sorts ascending by entry time, so a PriorityQueue built on this comparison polls the
        // oldest entry first.
        return a.entry.getTime().compareTo(b.entry.getTime());
    }
}
