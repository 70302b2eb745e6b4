package t3.eldanex.gui.history;

import com.google.common.base.Strings;

import java.util.Map;

import app.utils.NodeAccessor;

/**
 * Used for migrating old folder-bookmark settings.
 *
 * Can be used to migrate settings of BookmarkStores that use the legacy Map format.
 */
class BookmarkPathAccessor extends NodeAccessor {

    final BookmarkStore store;

    BookmarkPathAccessor(BookmarkStore store) {
        this.store = store;
    }

    /**
     * Get the parent ID from an entry map.
     *
     * @param entryMap map of history entry data
     * @return the entry's parentId, or the root ID if none found
     */
    protected String getParentId(Map entryMap) {
        // A key holding null or an empty string also falls back to rootId.
        if (entryMap.containsKey("parentId")) {
            final String id = (String) entryMap.get("parentId");
            // If no parent ID, assume root
            return Strings.isNullOrEmpty(id) ?  rootId : id;
        }
        // no parent ID found, treat as root
        return rootId;
    }

    /**
     * @param entry map of history entry data
     * @return the entry's name
     */
    protected String getName(Map entry) {
        // "name" takes precedence over the legacy "folder" key. An entry with neither gets an
        // empty name.
        if (entry.containsKey("name")) {
            return (String) entry.get("name");
        }
        if (entry.containsKey("folder")) {
            return (String) entry.get("folder");
        }
        return "";
    }

    protected void setName(Map entry, String name) {
        // Writes only to a key that already exists, so an entry with neither key is left
        // unchanged.
        if (entry.containsKey("name")) {
            entry.put("name", name);
        } else if (entry.containsKey("folder")) {
            entry.put("folder", name);
        }
    }

    @Override
    protected void setNameOf(Object entry, String name) {
        setName((Map) entry, name);
    }

    @Override
    protected String nameOf(Object entry) {
        return getName((Map) entry);
    }

    @Override
    protected String parentIdOf(Object entry) {
        return getParentId((Map) entry);
    }
}
