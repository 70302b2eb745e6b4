/*
 * Singleton bookmark store that loads folder-bookmark entries from a settings file, puts any entry
 * without a known parent under a virtual local folder, and writes folder entries back as numbered
 * maps. Loading runs once, from the superclass constructor, which saves again when loadEntries
 * reports a partial result. The local folder's id is fixed by its name, so reparented entries keep
 * pointing at it across runs.
 */
package t3.eldanex.gui.history;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import app.utils.AppDataLocations;
import app.utils.Feature;

/**
 * Stores bookmarks in the legacy format (numbered maps) in the folder-bookmark settings file.
 */
public class LocalBookmarkStore extends BookmarkStore {
    public static final String LOCAL_RESOURCES_NAME = "Local resources";
    private static volatile LocalBookmarkStore instance;
    static int loadCount;

    private FolderItem localFolder;

    private LocalBookmarkStore() {
        super();
    }

    /**
     * Double-checked locking on the volatile field builds the store, and so reads the file, at
     * most once.
     */
    public static LocalBookmarkStore getInstance() {
        if (instance == null) {
            synchronized (LocalBookmarkStore.class) {
                if (instance == null) {
                    instance = new LocalBookmarkStore();
                }
            }
        }
        return instance;
    }

    /**
     * A virtual {@link FolderItem} that contains bookmarks that don't have a parent folder.
     *
     * @return a folder where no-parent bookmarks go under
     */
    public FolderItem getLocalFolder() {
        if (localFolder == null) {
            localFolder = new FolderItem(LOCAL_RESOURCES_NAME, Instant.now());
            // A name-based UUID yields the same id on every run, so parent ids saved against this
            // folder still match after a restart.
            final byte[] localId = LOCAL_RESOURCES_NAME.getBytes(StandardCharsets.UTF_8);
            localFolder.setId(UUID.nameUUIDFromBytes(localId));
        }
        return localFolder;
    }

    @Override
    protected ItemListResult loadEntries() {
        List<Map<String, Object>> itemMaps = readEntries();
        List<AbstractHistoryItem> entries = new ArrayList<>();

        // Old store didn't exist or is fresh
        if (itemMaps == null) {
            return new ItemListResult(entries, false);
        }

        loadCount = 0;
        AtomicBoolean anyOrphaned = new AtomicBoolean(false);
        for (Map<String, Object> itemMap : itemMaps) {
            FolderItem item = FolderItem.fromMap(itemMap, anyOrphaned);

            // entries without a parent or with an unknown parent go under the local folder
            UUID parentId = item.getParentId();
            // An entry is orphaned when its parent id matches no id among the loaded maps; orphans
            // and parentless entries alike are moved under the local folder.
            boolean orphaned = parentId != null && !containsUuid(itemMaps, parentId);
            if (parentId == null || orphaned) {
                item.setParentId(getLocalFolder().getId());
            }
            entries.add(item);
        }

        // Checked before assignMissingDates fills the gaps; either missing dates or orphans mark
        // the result partial, so the corrected list is saved back.
        boolean anyNoTimestamp = entries.stream().anyMatch((e) -> e.getLastUsed() == null);
        entries = assignMissingDates(entries);

        return new ItemListResult(entries, anyNoTimestamp || anyOrphaned.get());
    }

    private boolean containsUuid(List<Map<String, Object>> maps, UUID uuid) {
        for (final Map<String, Object> map : maps) {
            String id = (String) map.get(AbstractHistoryItem.idKey());
            // Maps with a null or empty id are skipped; each loaded item scans every map, so n
            // items cost about n squared checks.
            UUID entryUuid = id != null && !id.isEmpty() ? UUID.fromString(id) : null;
            if (uuid.equals(entryUuid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean saveEntries() {
        final Map<String, Object> root = new LinkedHashMap<>();
        int index = 0;

        // Only FolderItem entries are written, keyed from 0 over the saved items, so skipped
        // entries leave no gaps in the numbering.
        for (AbstractHistoryItem entry : (List<AbstractHistoryItem>) entries) {
            if (entry instanceof FolderItem) {
                final FolderItem folder = (FolderItem) entry;
                // Root folders are not saved while team sharing is enabled
                if (Feature.TEAM_SHARING.isEnabled() && folder.isRoot()) {
                    continue;
                }
                root.put(Integer.toString(index++), folder.toPersistMap());
            }
        }

        return writeMap(root);
    }

    @Override
    protected Path getSettingsPath() {
        return AppDataLocations.resolve("folder-bookmark.settings");
    }
}
