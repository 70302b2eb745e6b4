/*
 * Abstract base for items in the shared resources tree. Each node carries a server-side id, a
 * parent id, a locally generated uuid and a flag. It also has a Connection2 holder, created in the
 * constructor, that carries metadata and a shared folder id. Subclasses supply the name, type,
 * folder status, XML content, display text and a fresh instance; the remaining accessors are no-op
 * defaults meant to be overridden. Shared-folder lookup through FolderCache decides
 * hasSharedFolder and isReadOnly.
 */
package app.sharing;

import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.sharing.cache.FolderCache;
import t3.utils.gui.images.IconName;
import t3.utils.preferences.AppPreferences;
import t3.utils.time.TimeFormatter;

public abstract class ResourceNode {

    /**
     * Wraps this node from construction on; setHolder can replace it, and findSharedFolder also
     * handles null.
     */
    private Connection2 holder;

    private UUID id = null;
    private UUID parentId = null;

    /**
     * Random for each instance; copy does not carry it over.
     */
    private UUID uuid = UUID.randomUUID();

    /**
     * Starts at the preference default each time a node is built.
     */
    private boolean flag = AppPreferences.getInstance().getDefaultFlag();

    protected ResourceNode() {
        this.holder = new Connection2(this);
    }

    public abstract String getName();

    public abstract void setName(String newName);

    public abstract ConnectionType getType2();

    public abstract boolean isFolder();

    public IconName getIcon() {
        // Folders always show the folder icon, whatever their node type reports.
        return isFolder() ? IconName.OpenConnectionsTreeFolder : this.getNodeType().getIcon();
    }

    public Connection2 getHolder() {
        return holder;
    }

    public void setHolder(Connection2 holder) {
        this.holder = holder;
    }

    /**
     * Clearing a parent equal to the new id stops a node from being its own parent.
     */
    public void setId(UUID id) {
        this.id = id;
        if (Objects.equals(this.parentId, id)) {
            this.parentId = null;
        }
    }

    public UUID getId() {
        return this.id;
    }

    public String getIdString() {
        return this.getId() == null ? null : this.getId().toString();
    }

    public String getParentIdString() {
        return getParentId() == null ? null : getParentId().toString();
    }

    public UUID getParentId() {
        return parentId;
    }

    public void setParentId(UUID newParentId) {
        // A parent equal to the node's own id is ignored and the previous parent is kept.
        this.parentId = Objects.equals(newParentId, this.id) ? this.parentId : newParentId;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * The copy comes from the subclass's newInstance and gets this id, the holder's metadata and
     * modifiedBy. Its uuid and flag come from its own construction.
     */
    public ResourceNode copy() {
        ResourceNode copy = this.newInstance();
        copy.setId(this.getId());
        this.getHolder().getMetadata().copyTo(copy);
        copy.setModifiedBy(getModifiedBy());
        return copy;
    }

    public abstract ResourceNode newInstance();

    /** The content as the XML that is stored and shared. */
    public abstract String toXml();

    public long getSize() {
        return 0;
    }

    public Instant getLastModified() {
        return null;
    }

    public void setLastModified(Instant lastModified) {
    }

    public String getLastModifiedText() {
        return null;
    }

    public void setLastModifiedText(String lastModifiedText) {
        //empty method, for subclass usage
    }

    public String getSummary() {
        return "";
    }

    public String getDetails() {
        return "";
    }

    public List getEntries() {
        return Collections.emptyList();
    }

    public void markUsedNow() {
        this.setLastUsed(Instant.now());
        // Records the signed-in account's email, or null when there are no account details.
        this.setModifiedBy(Optional.ofNullable(AccountManager.INSTANCE.getAccountDetails()).map(AccountDetails::getEmail).orElse(null));
    }

    public Instant getLastUsed() {
        return null;
    }

    public String getLastUsedText() {
        return TimeFormatter.format(this.getLastUsed());
    }

    public void setLastUsed(Instant lastUsed) {
    }

    public String getModifiedBy() {
        return null;
    }

    public void setModifiedBy(String email) {
    }

    public abstract String getDisplayText();

    public String getSecondaryText() {
        return null;
    }

    public AccountKey getNodeType() {
        return this.getType2();
    }

    /**
     * Besides equals, two nodes match when folder status, parent id and node type agree and names
     * match ignoring case and outer spaces. For example, "Reports " and "reports" in the same
     * parent match.
     */
    public boolean isSameAs(ResourceNode other) {
        return Objects.equals(this, other) ||
                other != null
                        && this.isFolder() == other.isFolder()
                        && Objects.equals(this.getName().trim().toLowerCase(), other.getName().trim().toLowerCase())
                        && Objects.equals(this.getParentIdString(), other.getParentIdString())
                        && Objects.equals(this.getNodeType(), other.getNodeType());
    }

    /**
     * Lookup order: a node with no holder checks its own id only if it has no parent. A holder
     * with a shared folder id uses that folder. Otherwise the node's own id is tried as a folder
     * id.
     */
    private ShareTarget findSharedFolder() {
        Connection2 h = this.getHolder();
        if (h == null) {
            if (this.getParentIdString() == null) {
                return FolderCache.INSTANCE.getSharedFolder(UUID.fromString(this.getIdString()));
            }
            return null;
        }
        if (h.getSharedFolderId() != null) {
            return FolderCache.INSTANCE.getSharedFolder(h.getSharedFolderId());
        }
        ShareTarget result;
        if ((result = FolderCache.INSTANCE.getSharedFolder(this.getId())) != null) {
            return result;
        }
        return null;
    }

    public boolean isReadOnly() {
        // With no shared folder found, the node counts as read-only.
        return Optional.ofNullable(this.findSharedFolder()).map(ShareTarget::isReadOnly).orElse(true);
    }

    public boolean hasSharedFolder() {
        return findSharedFolder() != null;
    }
}
