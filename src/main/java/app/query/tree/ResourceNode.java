package app.query.tree;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import t3.common.account.AccountManager;
import t3.sharing.AppContext;
import app.share.ui.SharedItem;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfoBase;
import t3.utils.time.TimeFormatter;

/**
 * Resource node that resolves and formats the metadata referenced by a saved resource.
 */
public abstract class ResourceNode extends ResourceSection {

	/** Wrap an already-loaded resource so metadata queries can operate locally. */
	public ResourceNode(SharedItem resource, TreeNode parent) {
		super(resource, null, parent);
	}

	/** Wrap a resource key so metadata retrieval is deferred until needed. */
	public ResourceNode(String resourceKey, TreeNode parent) {
		super(null, resourceKey, parent);
	}

	@SuppressWarnings("unchecked")
    public CompletableFuture<Connection2> loadConnectionAsync() {
		// The unchecked cast holds only when the loaded content is a Connection2.
		return (CompletableFuture<Connection2>) loadContentAsync();
	}

	public String getOwnerName() {
		// getMetadata substitutes an empty AppContext for a missing resource, so these owner
		// getters are not null-guarded here.
		return getMetadata().getOwnerName();
	}

	public String getOwnerEmail() {
		return getMetadata().getOwnerEmail();
	}

	public List<String> getOwnerTags() {
		return getMetadata().getOwnerTags();
	}

	public Instant getTimestamp() {
		return ConnectionInfoBase.parseTimestamp(getKey());
	}

	public String getTimestampText() {
		return ConnectionInfoBase.formatTimestamp(getTimestamp());
	}

	/** Return the formatted last-used time of the resource. */
	public String getOwnerDisplayName() {
		AppContext metadata = getMetadata();
		// Despite the name, this formats the last-used time from the metadata.
		return TimeFormatter.format(metadata != null ? metadata.getLastUsed() : null);
	}

	/**
	 * Return the email of the user who last modified the resource, "Me" when that is the current
	 * user, or empty for personal resources or when unknown.
	 */
	public String getOwnerDisplayLabel() {
		AppContext metadata = getMetadata();
		String modifiedByEmail = metadata != null ? metadata.getModifiedBy() : null;
		// Personal or unknown modifier gives ""; the current user's email gives "Me"; any other
		// email is returned as is.
		return isPersonal() ? "" : modifiedByEmail != null ? modifiedByEmail.equals(AccountManager.INSTANCE.getCurrentUserEmail()) ? "Me" : modifiedByEmail : "";
	}

	public String getShortcutText() {
		return "";
	}

	/** The server of the connection this node holds; empty for a folder or while its content is not at hand. */
	public String getHostname() {
		return getResource() != null && getResource().getResourceChoice() instanceof ConnectionInfoBase c && !c.isFolder() ? c.getServer() : "";
	}

	/** The security (authentication) label of the connection; empty for a folder or while its content is not at hand. */
	public String getAuthMechText() {
		return getResource() != null && getResource().getResourceChoice() instanceof ConnectionInfoBase c && !c.isFolder() ? c.getSecurityLabel() : "";
	}
}
