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
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.AppDataLocations;
import app.utils.SettingsMapStore;
import t3.utils.preferences.AppPreferences;

/**
 * An abstract class that represents a data store holding a list of recent items.
 */
public abstract class RecentItemStore {
    /**
     * Default capacity of the store.
     */
    private static final int DEFAULT_CAPACITY = 100;

    /**
     * The capacity of the store, which can be set dynamically.
     */
    private int capacity;

    /**
     * The list of items in the store.
     */
    private final List items = Objects.requireNonNullElseGet(defaultItems(), ArrayList::new);

    /**
     * Returns the store key.
     * @return the store key
     */
    protected abstract String getStoreKey();

    /**
     * Returns the file name.
     * @return the file name
     */
    protected abstract String getStoreFileName();

    /**
     * Returns a list containing the default items for the store.
     * @return the default items
     */
    protected abstract List defaultItems();

    /**
     * Initializes the store.
     */
    protected RecentItemStore() {
        // By this point items already holds defaultItems(), which ran from the field initializer
        // before any subclass field was assigned; a null result became an empty ArrayList. A
        // stored capacity of zero or less falls back to 100.
        int storedCapacity = AppPreferences.getInstance().getQueryHistorySize();
        this.capacity = (storedCapacity <= 0) ? DEFAULT_CAPACITY : storedCapacity;

        // Trimming runs before sorting, so the entries dropped are the ones at the tail of the
        // supplied list, not necessarily the newest.
        trimFromEnd();
        sortItems();
    }

    /**
     * Returns the list of items in the store.
     * @return an unmodifiable view of the list of items
     */
    public List getItems() {
        // Read-only view over the live list; later adds and removals show through it.
        return Collections.unmodifiableList(items);
    }

    /**
     * Adds the given item to the store.
     * @param item the item to add
     * @return true if the item was successfully added, false otherwise
     */
    public boolean add(AbstractHistoryItem item) {
        if (item == null) {
            return false;
        }
        // Entries with the same text are removed first, so re-adding moves an item instead of
        // duplicating it and never counts twice toward capacity.
        items.removeIf((Predicate<AbstractHistoryItem>) r -> r.hasSameText(item));
        // Only one entry is evicted. Index 0 is the oldest because save() keeps the list sorted
        // oldest-first.
        if (items.size() == capacity) {
            items.remove(0);
        }
        // save() sorts by lastUsed, so the appended item ends up where its timestamp places it,
        // not necessarily last.
        return items.add(item) && save();
    }

    /**
     * Removes the given items from the store.
     * @return true if at least one item was removed and the store was saved, false otherwise
     */
    public boolean removeAll(List itemsToRemove) {
        if (itemsToRemove == null || itemsToRemove.isEmpty()) {
            return false;
        }
        int count = 0;
        for (AbstractHistoryItem item : (List<AbstractHistoryItem>) itemsToRemove) {
            // One requested item can remove several stored entries with the same text, but it
            // counts only once.
            if (items.removeIf((Predicate<AbstractHistoryItem>) r -> r.hasSameText(item))) {
                count++;
            }
        }
        // A mismatch is only logged; the removals that did happen are kept.
        if (count != itemsToRemove.size()) {
            Logger.warn("Triggered to remove " + itemsToRemove.size() + " item(s), actually removed " + count + " item(s)");
        }
        // Nothing is saved when no entry was removed.
        return (count > 0) && save();
    }


    public static int getDefaultCapacity() {
        return DEFAULT_CAPACITY;
    }

    /**
     * Sorts the items in the store from oldest to newest.
     */
    private void sortItems() {
        // The keys must be non-null; a null lastUsed makes this sort throw NullPointerException.
        items.sort(Comparator.comparing(AbstractHistoryItem::getLastUsed));
    }

    /**
     * Searches the items in the store.
     * @param query the search query to use
     * @return a list of items in the store, ordered by last used date (most recent first), that contain the given query text;
     *         all items if the query is empty
     */
    public List search(String query) {
        if (query == null) {
            return Collections.emptyList();
        }
        // The sort runs on a copy, so the stored oldest-first order that eviction at index 0
        // depends on stays intact.
        List<AbstractHistoryItem> items2 = new ArrayList<>(items);
        items2.sort((x, y) -> y.getLastUsed().compareTo(x.getLastUsed()));
        if (query.isEmpty()) {
            // Returns a new mutable list, unlike the immutable empty list returned for a null
            // query.
            return items2;
        } else {
            return items2.stream().filter(i -> i.containsText(query)).collect(Collectors.toCollection(ArrayList::new));
        }
    }

    /**
     * Removes all items from the store.
     * @return true if the store was successfully cleared, false otherwise
     */
    public boolean clear() {
        items.clear();
        return save();
    }

    /**
     * Trims the items in the store from the end of the list.
     */
    private void trimFromEnd() {
        while (items.size() > capacity) {
            // Used only by the constructor, on the unsorted list; it drops the tail entries.
            items.remove(items.size() - 1);
        }
    }

    /**
     * Trims the items in the store from the start of the list.
     */
    private void trimFromStart() {
        while (items.size() > capacity) {
            // Used after a capacity change; items are sorted oldest-first here, so with capacity 3
            // and five items the two oldest go.
            items.remove(0);
        }
    }

    /**
     * Sets the capacity of the store.
     * @param capacity the new capacity
     */
    public void setCapacity(int capacity) {
        // Zero or negative values are ignored without saving.
        if (capacity <= 0) {
            return; // invalid capacity
        }
        this.capacity = capacity;
        trimFromStart();
        sortItems();
        save();
    }

    /**
     * Returns a copy of the list of items in the store.
     *
     * @return the list of items in the store
     */
    protected List copyItems() {
        return new ArrayList(items);
    }

    /**
     * Loads the list of stored items from the file.
     *
     * @return the list of stored items, or null if no list is stored under the store key
     */
    protected List loadStoredItems() {
        Map data = SettingsMapStore.getInstance().readMap(getFilePath());
        if ((data != null) && (data.get(getStoreKey()) instanceof List)) {
            // Copied so the caller can change the list without touching the map that was read.
            return new ArrayList((List) data.get(getStoreKey()));
        }
        return null;
    }

    /**
     * Saves the list of items to file.
     *
     * @return true if the save was successful, false otherwise
     */
    protected boolean save() {
        // Sorting before serialising keeps the file in oldest-to-newest order.
        sortItems();
        Map data = new LinkedHashMap();
        List items2 = new ArrayList();
        items.forEach((Consumer<AbstractHistoryItem>) i -> items2.add(i.toMap()));
        data.put(getStoreKey(), items2);
        return SettingsMapStore.getInstance().writeMap(getFilePath(), data);
    }

    /**
     * Returns the full path to the file used to store the items.
     *
     * @return the file path
     */
    protected Path getFilePath() {
        return AppDataLocations.resolveDataFile(getStoreFileName());
    }

    /**
     * Assigns timestamps to the items of the given list that have null timestamps,
     * starting from the current system time. Subsequent items with null timestamps
     * are assigned timestamps that are one millisecond later than the previous item's timestamp.
     * @param items2 the list of items to process
     * @return the given list
     */
    protected List assignMissingTimestamps(List items2) {
        // Collected in list order, so the timestamps below follow the existing order.
        List emptyItems = (List) items2.stream().filter(r -> ((AbstractHistoryItem) r).getLastUsed() == null).collect(Collectors.toList());
        if (emptyItems.isEmpty()) {
            return items2;
        }
        Instant ts = Instant.now();
        for (AbstractHistoryItem item : (List<AbstractHistoryItem>) emptyItems) {
            item.setLastUsed(ts);
            // Example: three items without a timestamp get now, now+1ms and now+2ms, so they keep
            // their relative order when sorted by lastUsed.
            ts = ts.plusMillis(1);
        }
        return items2;
    }

}
