package t3.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.sharing.Connection2;
import app.sharing.ConnectionType;
import app.sharing.ShareTarget;
import t3.eldanex.gui.history.AbstractHistoryItem;

/**
 * The resources kept inside shared bookmarks, by bookmark, for one type of resource.
 */
public class ShareBookmarkStore {

    /** The type of the resources the store keeps. */
    private final ConnectionType type;
    private final Map<ShareTarget, List<Connection2>> entries = new LinkedHashMap<>();

    public ShareBookmarkStore(ConnectionType type) {
        this.type = type;
    }

    /** The resources of each bookmark (a read-only view). */
    public Map<ShareTarget, List<Connection2>> entries() {
        return Collections.unmodifiableMap(entries);
    }

    /** The resource whose node has the id (as text), in any bookmark; null when there is none. */
    public Connection2 findByIdString(String id) {
        for (List<Connection2> resources : entries.values()) {
            for (Connection2 resource : resources) {
                if (Objects.equals(resource.getNode().getIdString(), id)) {
                    return resource;
                }
            }
        }
        return null;
    }

    /** Adds the items to the bookmark, each in place of an entry of the same id. */
    public boolean addEntries(ShareTarget bookmark, List<AbstractHistoryItem> items) {
        List<Connection2> resources = new ArrayList<>();
        for (AbstractHistoryItem item : items) {
            resources.add(item.getHolder());
        }
        return updateEntries(bookmark, resources);
    }

    /**
     * Puts the resources into the bookmark, each in place of an entry of the same id or after the
     * others.
     */
    public boolean updateEntries(ShareTarget bookmark, List<Connection2> resources) {
        List<Connection2> stored = entries.computeIfAbsent(bookmark, k -> new ArrayList<>());
        for (Connection2 resource : resources) {
            stored.removeIf(r -> Objects.equals(r.getNode().getIdString(), resource.getNode().getIdString()));
            stored.add(resource);
        }
        return !resources.isEmpty();
    }

    /** Replaces the entries of the bookmark that have the ids of the resources. */
    public boolean replaceEntries(ShareTarget bookmark, List<Connection2> resources) {
        List<Connection2> stored = entries.get(bookmark);
        if (stored == null) {
            return false;
        }
        boolean replaced = false;
        for (Connection2 resource : resources) {
            for (int i = 0; i < stored.size(); i++) {
                if (Objects.equals(stored.get(i).getNode().getIdString(), resource.getNode().getIdString())) {
                    stored.set(i, resource);
                    replaced = true;
                }
            }
        }
        return replaced;
    }
}
