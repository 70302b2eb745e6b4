package t3.utils.collectionview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import t3.eldanex.gui.history.RecentItemStore;

/**
 * Recent-item store for previously run find queries ({@link QueryBookmarkType}), backed by
 * {@code query-history.settings}.
 */
public class QueryBookmarkStore extends RecentItemStore {

    private static QueryBookmarkStore instance;

    private QueryBookmarkStore() {
    }

    /**
     * Created lazily on the first call.
     */
    public static QueryBookmarkStore getInstance() {
        if (instance == null) {
            instance = new QueryBookmarkStore();
        }
        return instance;
    }

    @Override
    protected String getStoreKey() {
        return "queries";
    }

    @Override
    protected String getStoreFileName() {
        return "query-history.settings";
    }

    /**
     * Returns null when nothing is stored; each stored map is read back as a find query.
     */
    @Override
    protected List defaultItems() {
        List stored = loadStoredItems();
        if (stored == null) {
            return null;
        }
        List<QueryBookmarkType> items = new ArrayList<>();
        AtomicBoolean missingId = new AtomicBoolean();
        for (Object entry : stored) {
            items.add(QueryBookmarkType.fromMap((Map) entry, missingId));
        }
        return assignMissingTimestamps(items);
    }
}
