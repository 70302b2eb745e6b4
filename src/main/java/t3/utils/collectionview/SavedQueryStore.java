package t3.utils.collectionview;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import t3.eldanex.gui.history.BookmarkStore;
import t3.eldanex.gui.history.ItemListResult;
import t3.eldanex.gui.history.SourceRegistry;
import app.utils.AppDataLocations;

/**
 * Store of the saved find queries of the collection tabs ({@link QueryBookmarkType}), backed by
 * {@code query-bookmark.settings} in {@link AppDataLocations#resolve}.
 */
public class SavedQueryStore extends BookmarkStore {

    private static volatile SavedQueryStore instance;

    private SavedQueryStore() {
    }

    public static SavedQueryStore getInstance() {
        if (instance == null) {
            synchronized (SavedQueryStore.class) {
                if (instance == null) {
                    instance = new SavedQueryStore();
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
        if (stored == null) {
            return new ItemListResult(new ArrayList<>(), false);
        }
        List<QueryBookmarkType> bookmarks = new ArrayList<>();
        AtomicBoolean repaired = new AtomicBoolean(false);
        for (Object obj : stored) {
            QueryBookmarkType bookmark = QueryBookmarkType.fromMap((Map) obj, repaired);
            UUID parentId = bookmark.getParentId();
            boolean parentExists = parentId == null || SourceRegistry.rootSource.hasResource(parentId);
            if (!parentExists) {
                repaired.set(true);
            }
            if (parentId == null || !parentExists) {
                bookmark.setParentId(SourceRegistry.getRootId());
            }
            bookmarks.add(bookmark);
        }
        boolean missingDates = bookmarks.stream().anyMatch(b -> b.getLastUsed() == null);
        return new ItemListResult(assignMissingDates(bookmarks), missingDates || repaired.get());
    }

    @Override
    protected Path getSettingsPath() {
        return AppDataLocations.resolve("query-bookmark.settings");
    }
}
