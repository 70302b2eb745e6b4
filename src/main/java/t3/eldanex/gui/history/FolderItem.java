package t3.eldanex.gui.history;

import com.thoughtworks.xstream.XStream;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import app.sharing.AccountKey;
import app.sharing.QueryType;
import app.sharing.ResourceNode;
import app.utils.ItemNames;
import app.utils.TextUtils;
import app.utils.XStreamSerializer;

/**
 * Represents a folder item within the resource tree.
 */
public class FolderItem extends AbstractHistoryItem {

    /**
     * Constructs a new FolderItem with the specified name and timestamp.
     * @param name      the name of the folder to display in the UI
     * @param timestamp the timestamp indicating when the folder was created or last modified
     */
    public FolderItem(String name, Instant timestamp) {
        super(name, timestamp);
    }

    /**
     * Creates FolderItem instances from a map of key-value pairs.
     * @param map     the map containing folder data
     * @param newIdRef an AtomicBoolean that will be set to true if a new ID was generated
     * @return a new FolderItem instance created from the map data
     */
    public static FolderItem fromMap(Map map, AtomicBoolean newIdRef) {
        // Only a Long is accepted; any other type, such as an Integer, leaves the timestamp null.
        Object rawTimestamp = map.get(AbstractHistoryItem.timestampKey());
        Instant timestamp = null;
        if (rawTimestamp instanceof Long) {
            timestamp = Instant.ofEpochMilli((Long) rawTimestamp);
        }
        // Extract the folder name using the folder type's specific string
        String folderName = Objects.toString(map.get(getFolderType().getSpecificTypeString()), "");
        // Extract parent ID if present
        String parentIdStr = (String) map.get(AbstractHistoryItem.parentIdKey());
        UUID parentId = null;
        if ((parentIdStr != null) && (!parentIdStr.isEmpty())) {
            // A malformed string makes UUID.fromString throw IllegalArgumentException.
            parentId = UUID.fromString(parentIdStr);
        }

        FolderItem folder = new FolderItem(folderName, timestamp);
        String name = folderName;
        if (StringUtils.isBlank(name)) {
            // A shared static counter, so each blank name gets the next number: the first blank
            // folder gets suffix 1 and the second gets 2.
            LocalBookmarkStore.loadCount++;
            name = "Acme New Folder " + (LocalBookmarkStore.loadCount);
        }
        folder.setName(name);
        // Generate a new ID if one does not already exist
        String idStr = (String) map.get(AbstractHistoryItem.idKey());
        UUID id = null;
        if ((idStr != null) && (!idStr.isEmpty())) {
            id = UUID.fromString(idStr);
        }
        if (id == null) {
            // Tells the caller that the returned folder carries an id that is not in the map.
            newIdRef.set(true);
            id = UUID.randomUUID();
        }
        folder.setId(id);
        folder.setParentId(parentId);
        return folder;
    }

    /**
     * Creates a duplicate copy of this FolderItem with a new unique ID.
     * @return a new FolderItem instance with the same data but a different ID
     */
    public FolderItem duplicate() {
        // The copy is made through toMap2(), which needs a non-null lastUsed.
        FolderItem duplicate = fromMap(this.toMap2(), new AtomicBoolean());
        // The parent id is kept, so the duplicate sits under the same parent but with its own id.
        duplicate.setId(UUID.randomUUID());
        return duplicate;
    }

    /**
     * Checks if this folder is a root-level folder (has no parent).
     * @return true if this folder has no parent, false otherwise
     */
    public boolean isRoot() {
        return (getParentId() == null);
    }

    @Override
    public QueryType getResourceType() {
        return FolderItem.getFolderType();
    }

    /**
     * Returns the QueryType associated with folder items.
     * @return the FOLDER QueryType
     */
    public static QueryType getFolderType() {
        return QueryType.FOLDER;
    }

    /**
     * Returns the name of this folder.
     * @return the folder name
     */
    public String getFolderName() {
        return this.name;
    }

    @Override
    public SourceRegistry getResource() {
        return SourceRegistry.rootSource;
    }

    /**
     * Returns the name representation for this item type.
     * @return ItemNames containing "folder" and "folders"
     */
    public static ItemNames typeName() {
        return new ItemNames("folder", "folders");
    }

    @Override
    public ItemNames describeType() {
        return typeName();
    }

    /**
     * Converts this FolderItem to a map representation.
     * @return a map containing all folder data
     */
    public Map toMap2() {
        Map map = new HashMap();
        map.put(this.getResourceType().getSpecificTypeString(), this.getFolderName());
        // Throws NullPointerException when lastUsed is null.
        map.put(AbstractHistoryItem.timestampKey(), this.getLastUsed().toEpochMilli());
        map.put(AbstractHistoryItem.idKey(),
                this.getId() != null ? this.getId().toString() : StringUtils.EMPTY);
        // No parent is written as an empty string, which fromMap reads back as null, that is, a
        // root folder.
        map.put(AbstractHistoryItem.parentIdKey(), TextUtils.toStringOrEmpty(this.getParentId()));
        return map;
    }

    /**
     * Converts this FolderItem to a map representation suitable for persistence.
     * This method clears the parent ID if the SourceRegistry contains that ID.
     * @return a map containing folder data for persistence
     */
    public Map toPersistMap() {
        Map persistMap = toMap2();
        String parentIdStr = (String) persistMap.get(AbstractHistoryItem.parentIdKey());
        if (!StringUtils.isBlank(parentIdStr)) {
            UUID parentId = UUID.fromString(parentIdStr);
            // A parent whose id is a registry source is persisted as empty, so after reloading,
            // the folder is a root.
            if (SourceRegistry.containsUuid(parentId)) {
                persistMap.put(AbstractHistoryItem.parentIdKey(), StringUtils.EMPTY);
            }
        }
        return persistMap;
    }

    @Override
    public int hashCode() {
        return Objects.hash(toString());
    }

    @Override
    public boolean isFolder() {
        return true;
    }

    @Override
    public String toXml() {
        XStream xstream = XStreamSerializer.newXStream();
        // Serialises the persist map, so the parent clearing from toPersistMap applies to the XML.
        return xstream.toXML(toPersistMap());
    }

    @Override
    public AccountKey getNodeType() {
        return getResourceType();
    }

    @Override
    public ResourceNode newInstance() {
        // Yields a copy with a fresh id, not a shared reference.
        return duplicate();
    }

    /** Trees and lists show a folder by its name. */
    @Override
    public String getDisplayText() {
        return getName();
    }

}
