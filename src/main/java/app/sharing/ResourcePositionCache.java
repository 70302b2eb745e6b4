/*
 * Singleton that keeps the order of shared resources on the tree, keyed by each item's metadata
 * id, and saves it to a settings file on a background thread. Lookups lazily load the last file
 * contents, and an id seen for the first time takes its file position or 0.
 * setResourcesPositionOnTree numbers a list 0, 1, 2 and so on, and marks the file stale if any
 * number changed. It then tells the listeners and wakes the saver thread started in the
 * constructor. getComparator sorts items by these numbers. Deleted resources are dropped only
 * after setupEventHandler has been called.
 */
package app.sharing;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import t3.sharing.AppContext;
import t3.sharing.cache.ResourceChange;
import t3.sharing.cache.ResourceCache;
import app.share.ui.SharedItem;
import app.utils.AppDataLocations;
import app.utils.SettingsMapStore;
import app.utils.NamedThread;

/**
 * Keeps the position of each resource on the connections tree in memory
 * and saves it to a settings file in the background.
 */
public enum ResourcePositionCache {
    INSTANCE;

    /**
     * Written with every save under VERSION_KEY; loading does not read it back.
     */
    private static final int FILE_VERSION = 1;
    private static final String VERSION_KEY = "VERSION";
    private static final String RESOURCES_KEY = "RESOURCES";
    private static final String FILE_NAME = "resources-position.settings";

    private boolean resourcesFileLoaded = false;
    /**
     * True while the file matches memory. It is volatile because the saver thread reads it while
     * callers of setResourcesPositionOnTree clear it.
     */
    private volatile boolean resourcesPositionFileUpdated = true;

    /**
     * Current positions. Its monitor is also what the saver thread waits on.
     */
    final Map<String, Integer> resourcesPositionSettings = Collections.synchronizedMap(new HashMap<>());
    /**
     * Contents last read from or written to the file. Its monitor serialises loading and saving.
     */
    final Map<String, Integer> resourcesFilePositionSettings = Collections.synchronizedMap(new HashMap<>());
    /**
     * Plain HashSet, so adding, removing and notifying listeners are not synchronised with each
     * other.
     */
    final Set<Consumer<List<Connection2>>> positionCacheUpdateListeners = new HashSet<>();
    ResourcePositionCache() {
        // The saver thread sleeps on the monitor of resourcesPositionSettings until a position
        // changes; a notify from triggerSaveSharedResourcesSettings wakes it for a save attempt.
        new NamedThread(() -> {
            while (true) {
                try {
                    synchronized (resourcesPositionSettings) {
                        // A loop rather than an if, so a wakeup with nothing stale, or with no
                        // positions at all, waits again.
                        while (resourcesPositionFileUpdated || resourcesPositionSettings.isEmpty()) {
                            resourcesPositionSettings.wait();
                        }
                    }
                    // Runs outside the wait monitor. The save re-checks the same conditions under
                    // its own lock.
                    saveSharedResourcesSettings();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }, "ShareableResourcePositionCache::saveSharedResourcesSettings").start();
    }

    public void setupEventHandler() {
        // Forget the position of deleted resources
        ResourceCache.INSTANCE.addCacheUpdatedListener(
                map -> map.forEach((resource, change) -> {
                    if (change == ResourceChange.DELETED) {
                        // The deleted item's id may be null; removal ignores null.
                        removeResourcePositionFromCache(getResourcePositionId(resource));
                    }
                }));
    }

    private static String getResourcePositionId(SharedItem item) {
        if (item == null) {
            return null;
        }

        AppContext appContext = item.getMetadata();
        if (appContext != null) {
            return appContext.getId();
        }
        return null;
    }

    private int getResourcePositionOnTree(SharedItem item) {
        return getResourcePositionOnTree(getResourcePositionId(item));
    }

    private int getResourcePositionOnTree(String resourceId) {
        if (resourceId == null) {
            // An item without a metadata id sorts as position 0.
            return 0;
        }
        loadSharedResourcesSettings();
        if (!resourcesPositionSettings.containsKey(resourceId)) {
            // Seeds an unseen id from the file. For example, if the file holds {a:3}, a gets 3 and
            // a new id b gets 0.
            resourcesPositionSettings.put(
                    resourceId,
                    resourcesFilePositionSettings.getOrDefault(resourceId, 0));
        }
        return resourcesPositionSettings.get(resourceId);
    }

    public void setResourcesPositionOnTree(Collection<?> entryList) {
        setResourcesPositionOnTree(
                entryList.stream()
                        .filter(Objects::nonNull)
                        .filter(Connection2.class::isInstance)
                        .map(Connection2.class::cast)
                        .toList());
    }

    public void setResourcesPositionOnTree(List<Connection2> entryList) {
        AtomicInteger position = new AtomicInteger(0);
        // Example: [x, y, z] gets 0, 1, 2. An item without an id is skipped but still uses up its
        // number, because the counter advances before the call.
        entryList.forEach(connection2 -> setResourcePositionOnTree(connection2, position.getAndIncrement()));
        // Listeners receive the whole list after every position is stored.
        positionCacheUpdateListeners.forEach(connection2Consumer -> connection2Consumer.accept(entryList));

        // Notifies even when nothing changed; the saver's loop condition then sends it straight
        // back to waiting.
        this.triggerSaveSharedResourcesSettings();
    }

    private void setResourcePositionOnTree(SharedItem item, int position) {
        String resourceId = getResourcePositionId(item);
        if (resourceId == null) {
            return;
        }
        // The lookup also loads the file and seeds the entry, so the comparison is against a known
        // position.
        boolean samePosition = getResourcePositionOnTree(resourceId) == position;
        resourcesPositionSettings.put(resourceId, position);
        // Once any position differs, the flag stays false until a save sets it back to true.
        resourcesPositionFileUpdated &= samePosition;
    }

    @SuppressWarnings("unchecked")
    private void loadSharedResourcesSettings() {
        synchronized (resourcesFilePositionSettings) {
            if (resourcesFileLoaded) {
                return;
            }

            Map<String, Object> settings = SettingsMapStore.getInstance().readMap(this.getResourcesFile());
            // Returns without marking the file loaded, so every later lookup tries to read it
            // again.
            if (settings == null || !settings.containsKey(RESOURCES_KEY)) {
                return;
            }

            Object resources = settings.get(RESOURCES_KEY);
            // A RESOURCES value that is not a map is skipped, but the file still counts as loaded.
            if (resources instanceof Map) {
                Map<String, Integer> resourceMap = (Map<String, Integer>) resources;
                resourceMap.forEach(resourcesFilePositionSettings::put);
            }
            resourcesFileLoaded = true;
        }
    }

    private void saveSharedResourcesSettings() {
        synchronized (resourcesFilePositionSettings) {
            if (resourcesPositionFileUpdated || resourcesPositionSettings.isEmpty()) {
                return;
            }

            // Set before writing, so a position that changes during the write clears it again and
            // causes another save.
            resourcesPositionFileUpdated = true;

            Map<String, Object> settings = new HashMap<>();
            settings.put(VERSION_KEY, FILE_VERSION);
            // a plain copy: the settings file can't hold a synchronized map
            settings.put(RESOURCES_KEY, new HashMap<>(resourcesPositionSettings));

            SettingsMapStore.getInstance().writeMap(this.getResourcesFile(), settings);
            // Makes the file snapshot equal to what was just written.
            resourcesFilePositionSettings.clear();
            resourcesFilePositionSettings.putAll(resourcesPositionSettings);
        }
    }

    private void triggerSaveSharedResourcesSettings() {
        synchronized (resourcesPositionSettings) {
            // The saver thread is the only one waiting on this monitor.
            resourcesPositionSettings.notify();
        }
    }

    public void removeResourcePositionFromCache(String resourceId) {
        if (resourceId == null) {
            return;
        }
        // Removal leaves the stale flag alone, so a removal by itself does not trigger a save.
        resourcesPositionSettings.remove(resourceId);
    }

    public void removeResourcePositionFromCache(Connection2 connections2) {
        if (connections2 == null) {
            return;
        }
        removeResourcePositionFromCache(getResourcePositionId(connections2));
    }

    public Comparator<SharedItem> getComparator() {
        // Compares the Integer positions in natural order; items with unknown ids all tie at 0.
        return Comparator.comparing(this::getResourcePositionOnTree);
    }

    private Path getResourcesFile() {
        return AppDataLocations.getPath(FILE_NAME);
    }

    public void addCacheUpdatedListener(Consumer<List<Connection2>> connection2Consumer) {
        this.positionCacheUpdateListeners.add(connection2Consumer);
    }

    public void removeCacheUpdatedListener(Consumer<List<Connection2>> connection2Consumer) {
        this.positionCacheUpdateListeners.remove(connection2Consumer);
    }
}
