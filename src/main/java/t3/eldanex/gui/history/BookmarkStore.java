package t3.eldanex.gui.history;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.sharing.ResourcePositionCache;
import app.utils.SettingsMapStore;
import app.utils.NodeListMigrator;

/**
 * Abstract store for bookmarks.
 * Implementations that load entries should call {@link #assignMissingDates(List)} so that
 * every entry has a timestamp.
 */
public abstract class BookmarkStore {
    /**
     * Files below this version, including files with no VERSION key, are migrated and rewritten in
     * readEntries.
     */
    private static final int FILE_VERSION = 2;
    // VERSION, if present, is stored as an integer in the settings map.
    private static final String VERSION_KEY = "VERSION";

    public static final String BLANK_ENTRY_PREFIX = "3T Blank Bookmark Entry ";
    public static final String NEW_FOLDER_PREFIX = "3T New Folder ";

    protected final List entries;

    protected abstract ItemListResult loadEntries();

    /**
     * The path where the Settings Map for this type of store are stored.
     */
    protected abstract Path getSettingsPath();

    /**
     * loadEntries runs before subclass fields are initialized. It must not return null, but a null
     * item list becomes an empty ArrayList. A partial load is saved at once.
     */
    protected BookmarkStore() {
        final ItemListResult result = loadEntries();
        entries = Objects.requireNonNullElseGet(result.getItems(), ArrayList::new);
        if (result.isPartial()) {
            saveEntries();
        }
    }

    /**
     * Return a list of all entries sorted with the newest first.
     *
     * @return all elements of the entries list, sorted with newest first
     */
    public List getEntriesNewestFirst() {
        final List list = new ArrayList(entries);
        // o2 is compared with o1 to put the newest first. Every entry needs lastUsed set, or this
        // throws.
        list.sort((o1, o2) -> ((AbstractHistoryItem) o2).getLastUsed()
                                   .compareTo(((AbstractHistoryItem) o1).getLastUsed()));
        return list;
    }

    /**
     * @return a shallow copy of the list of all entries in this store.
     */
    public List<AbstractHistoryItem> copyEntries() {
        return new ArrayList(entries);
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    private void migrateLegacyKeys(List entryMaps) {
        NodeListMigrator.migrate(entryMaps, new BookmarkPathAccessor(this));
    }

    /**
     * Load an entry map from storage.
     * If it's an old version, upgrades it then saves it.
     *
     * @return the stored entry maps, or null if nothing is stored
     */
    protected List readEntries() {
        final Map itemsMap = SettingsMapStore.getInstance().readMap(getSettingsPath());

        // Old store didn't exist or is fresh
        if (itemsMap == null) {
            return null;
        }

        // A missing VERSION counts as 0. A value that is not an Integer skips migration.
        final Object version = itemsMap.getOrDefault(VERSION_KEY, 0);
        if (version instanceof Integer && ((Integer) version) < FILE_VERSION) {
            // VERSION is removed before the values are cast to Map. writeMap adds it back.
            itemsMap.remove(VERSION_KEY);
            List entries = itemsMap.values().stream().map((e) -> (Map) e).toList();
            migrateLegacyKeys(entries);
            writeMap(itemsMap);
        }

        final List<Map<String, Object>> itemMaps = new ArrayList<>();
        // Reads keys "0" to size-1, and VERSION also counts toward size. For example, keys 0, 2
        // and VERSION give size 3, and both entries load.
        for (int index = 0; index < itemsMap.entrySet().size(); index++) {
            final String idx = Integer.toString(index);
            final Object nextObject = itemsMap.get(idx);

            // some entries don't contain the keys numbered sequentially, hence the check for null
            if (nextObject != null) {
                itemMaps.add((Map<String, Object>) nextObject);
            }
        }

        return itemMaps;
    }

    /**
     * add a new entry into this store, or replace it if an entry with matching ID already exists.
     *
     * @param entry to add
     * @return true on success
     */
    protected boolean addOrReplace(AbstractHistoryItem entry) {
        if (entry == null) {
            return false;
        }

        // remove a possible existing entry with same UUID
        entries.removeIf((o) -> ((AbstractHistoryItem) o).getId().equals(entry.getId()));

        entries.add(entry);

        return saveEntries();
    }

    /**
     * Replace one entry in the store with a new entry.
     *
     * @param original to remove
     * @param newEntry to add
     * @return false if the original entry is not in the store
     */
    protected boolean replaceEntry(AbstractHistoryItem original, AbstractHistoryItem newEntry) {
        // If the original is absent, this returns false without adding newEntry or saving.
        if (entries.stream().noneMatch((o) -> ((AbstractHistoryItem) o).getId().equals(original.getId()))) {
            return false;
        }
        entries.removeIf((o) -> ((AbstractHistoryItem) o).getId().equals(original.getId()));
        entries.add(newEntry);
        return saveEntries();
    }

    /**
     * Remove loaded entries and saves the result.
     *
     * @param entriesToRemove the entries that shall be removed
     */
    protected boolean removeEntries(final List entriesToRemove) {
        if (entriesToRemove == null || entriesToRemove.isEmpty()) {
            return false;
        }

        int removeCount = 0;
        for (final AbstractHistoryItem item : (List<AbstractHistoryItem>) entriesToRemove) {
            // Matches by id, not identity. The position cache is cleared only for entries actually
            // found.
            if (entries.removeIf(entryItem -> ((AbstractHistoryItem) entryItem).getId().equals(item.getId()))) {
                ResourcePositionCache.INSTANCE.removeResourcePositionFromCache(item.getHolder());
                removeCount++;
            }
        }

        // A count mismatch is only logged and does not change the result.
        if (removeCount != entriesToRemove.size()) {
            Logger.warn("Triggered to remove "
                                + entriesToRemove.size()
                                + " item(s), actually removed "
                                + removeCount
                                + " item(s)");
        }

        // When nothing was removed, no save happens and the result is false.
        return (removeCount > 0) && saveEntries();
    }

    /**
     * Write the entries to this store's settings file.
     *
     * @return true if the data was actually saved, false on error.
     */
    public boolean saveEntries() {
        final Map<String, Object> root = new LinkedHashMap<>();
        for (int i = 0; i < entries.size(); i++) {
            // Keys are list positions "0" to n-1, the numbered format that readEntries reads back.
            root.put(Integer.toString(i), ((AbstractHistoryItem) entries.get(i)).toMap());
        }
        return writeMap(root);
    }

    protected boolean writeMap(Map<String, Object> map) {
        // Changes the caller's map. The stamp makes the next read skip migration.
        map.put(VERSION_KEY, FILE_VERSION);
        return SettingsMapStore.getInstance().writeMap(getSettingsPath(), map);
    }

    /**
     * Make sure all items in the list have an ID.
     *
     * @param items items to go through
     * @return processed list
     */
    protected List assignMissingIds(final List items) {
        // IDs are filled in place, and the same list is returned.
        items.forEach((o) -> {
            if (((AbstractHistoryItem) o).getId() == null) {
                ((AbstractHistoryItem) o).setId(UUID.randomUUID());
            }
        });
        return items;
    }

    /**
     * Makes sure all items in the list have timestamps.
     * <p>
     * Items without a timestamp get one older than the oldest existing timestamp, or older than
     * the current time if no item has one, each one millisecond apart.
     *
     * @return processed list
     */
    protected List assignMissingDates(final List items) {
        // Copied into a separate list, so the later reverse leaves the order of items untouched.
        final List<AbstractHistoryItem> itemsWithoutDate = (List<AbstractHistoryItem>) items.stream()
                .filter((i) -> ((AbstractHistoryItem) i).getLastUsed() == null)
                .collect(Collectors.toList());

        // common case: everything has timestamps
        if (itemsWithoutDate.isEmpty()) {
            return items;
        }

        final Optional<AbstractHistoryItem> oldestItem = items.stream()
                .filter((i) -> ((AbstractHistoryItem) i).getLastUsed() != null)
                .min(Comparator.comparing(AbstractHistoryItem::getLastUsed));

        // everything lacking a timestamp becomes older than the oldest timestamp seen
        Instant seenDate = oldestItem.isEmpty()
                                   ? Instant.now()
                                   : oldestItem.get().getLastUsed().minusMillis(1);

        // With oldest stamp T and dateless items a, b, c, the reverse gives c T-1ms, b T-2ms and a
        // T-3ms. With no stamps at all, c gets now.
        Collections.reverse(itemsWithoutDate);

        for (final AbstractHistoryItem i : itemsWithoutDate) {
            i.setLastUsed(seenDate);
            seenDate = seenDate.minusMillis(1);
        }

        return items;
    }
}
