/*
 * Keeps the saved aggregation bookmarks in one lazily created store whose entries are read from a
 * settings file in the application data location. Loading turns each stored map into a bookmark
 * and moves bookmarks without a known parent folder under the root folder. It also fills in
 * missing last-used dates and reports whether anything was repaired, which asks for a save.
 */
package t3.eldanex.gui.aggregation.bookmark;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import app.eldanex.gui.AggregationBookmarkType;
import app.utils.AppDataLocations;
import t3.eldanex.gui.history.BookmarkStore;
import t3.eldanex.gui.history.ItemListResult;
import t3.eldanex.gui.history.SourceRegistry;

/**
 * Store of the saved aggregation queries ({@link AggregationBookmarkType}), backed by
 * {@code aggregation-bookmark.settings} in {@link AppDataLocations#resolve}.
 */
public class AggregationBookmarkStore extends BookmarkStore {

    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed store.
     */
    private static volatile AggregationBookmarkStore instance;

    private AggregationBookmarkStore() {
    }

    public static AggregationBookmarkStore getInstance() {
        if (instance == null) {
            synchronized (AggregationBookmarkStore.class) {
                if (instance == null) {
                    instance = new AggregationBookmarkStore();
                }
            }
        }
        return instance;
    }

    /**
     * Bookmarks without a parent, or whose parent folder is unknown, go under the root folder; an
     * unknown parent, a generated id or a filled-in date asks for a save.
     */
    @Override
    protected ItemListResult loadEntries() {
        List stored = readEntries();
        // When readEntries gives null, the result is an empty list that asks for no save.
        if (stored == null) {
            return new ItemListResult(new ArrayList<>(), false);
        }
        List<AggregationBookmarkType> bookmarks = new ArrayList<>();
        AtomicBoolean repaired = new AtomicBoolean(false);
        for (Object obj : stored) {
            AggregationBookmarkType bookmark = AggregationBookmarkType.fromMap((Map) obj, repaired);
            UUID parentId = bookmark.getParentId();
            // A null parent counts as existing here so it does not mark a repair, yet it is still
            // moved under the root below.
            boolean parentExists = parentId == null || SourceRegistry.rootSource.hasResource(parentId);
            if (!parentExists) {
                repaired.set(true);
            }
            if (parentId == null || !parentExists) {
                bookmark.setParentId(SourceRegistry.getRootId());
            }
            bookmarks.add(bookmark);
        }
        // Computed before assignMissingDates fills the dates in, so bookmarks that lacked a date
        // still ask for a save.
        boolean missingDates = bookmarks.stream().anyMatch(b -> b.getLastUsed() == null);
        return new ItemListResult(assignMissingDates(bookmarks), missingDates || repaired.get());
    }

    @Override
    protected Path getSettingsPath() {
        return AppDataLocations.resolve("aggregation-bookmark.settings");
    }
}
