package app.query.tree;

import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import app.share.ui.SharedItem;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import t3.utils.fields.CommandId;

/**
 * Resource node that resolves the underlying connection definition for a
 * shared resource.
 */
public class ConnectionNode extends ResourceNode {

	/** Wrap an already-loaded resource. */

    public ConnectionNode(SharedItem resource, TreeNode parent) {
		super(resource, parent);
	}

	/** Wrap a resource key so the node can defer loading until content is needed. */

    public ConnectionNode(String resourceKey, TreeNode parent) {
		super(resourceKey, parent);
	}

	@Override
	@SuppressWarnings("unchecked")
	public CompletableFuture<Connection2> loadConnectionAsync() {
		// Null content is replaced by a fresh Connection2, so callers never receive null; content
		// of another type fails the cast.
		return (CompletableFuture<Connection2>) super.loadConnectionAsync().thenApply(data ->
                (Connection2) Objects.requireNonNullElseGet(data, Connection2::new));
	}

	@Override
	public String getShortcutText() {
        Connection2 connection = getKey() == null ? null : ConnectionManager.getInstance().getConnection(UUID.fromString(getKey()));
        CommandId shortcut = connection == null ? null : connection.getHotkeySettings();
		// Without a bound command the shortcut text is empty rather than null.
		return shortcut == null ? "" : shortcut.formatFirstKeyCombination();
	}
}
