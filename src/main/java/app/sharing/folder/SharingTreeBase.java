package app.sharing.folder;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import app.sharing.ConnectionType;
import app.query.tree.AbstractChildListProvider;
import app.query.tree.TreeNode;
import app.query.tree.ResourceNode;
import app.utils.Feature;
import app.utils.connman.ConnectionInfoBase;
import t3.utils.widgets.CheckboxTreeBase;

/**
 * Resource tree for credential sharing. Allows to check individual resources and keeps a copy mode per tree node.
 *
 * @see CredentialCopyMode
 */
public abstract class SharingTreeBase extends CheckboxTreeBase {
    public SharingTreeBase(Composite parent, ConnectionType contentMode, AbstractChildListProvider provider) {
        super(parent, provider, contentMode);
    }

    /**
     * Returns true if the {@code queryNode} is visible to the user. Internally waits on {@link ResourceNode#loadConnectionAsync()} if the node is a resource node.
     *
     * @param queryNode The query node to check
     * @return true if the node is visible
     */
    final boolean isVisible(Object queryNode) {
        // Each result is cached for the lifetime of the tree, so later changes to a node's
        // children or connection are not reflected.
        if (visibleCache.containsKey(queryNode)) return (boolean)visibleCache.get(queryNode);
        boolean result = true;
        if (queryNode instanceof TreeNode) {
            TreeNode node = (TreeNode)queryNode;
            if (node.isFolder()) {
                // An empty folder is visible; a non-empty folder is visible when any child is.
                result = node.getChildren().isEmpty() || node.getChildren().stream().anyMatch(this::isVisible);
            }
            if (queryNode instanceof ResourceNode) {
                ResourceNode resource = (ResourceNode)queryNode;
                if (!resource.isFolder()) {
                    // join blocks until the connection has loaded. A null connection hides the
                    // node.
                    ConnectionInfoBase conn = (ConnectionInfoBase)resource.loadConnectionAsync().join();
                    // A leaf is shown when its credentials are shareable, or when the
                    // password-copy feature is on and the connection allows copying its password.
                    result = conn != null && (conn.isCredentialShareable() || Feature.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() && conn.allowsPasswordCopy());
                }
            }
        }
        visibleCache.put(queryNode, result);
        return result;
    }

    /**
     * Returns true if the {@code queryNode} is selectable, i.e. visible, supports credential sharing, and its children are selectable.
     *
     * @param queryNode The query node to check
     * @return true if the query node is selectable.
     */
    final boolean isSelectable(Object queryNode) {
        if (selectableCache.containsKey(queryNode)) return (boolean)selectableCache.get(queryNode);
        // A node must be visible to be selectable. A folder needs every child selectable, so an
        // empty folder qualifies, and a leaf resource needs shareable credentials.
        boolean result = isVisible(queryNode);
        if (result) {
            if (queryNode instanceof TreeNode) {
                TreeNode node = (TreeNode)queryNode;
                if (node.isFolder()) {
                    result = node.getChildren().stream().allMatch(this::isSelectable);
                } else if (node instanceof ResourceNode) {
                    result = ((ConnectionInfoBase)((ResourceNode)node).loadConnectionAsync().join()).isCredentialShareable();
                }
            }
        }
        selectableCache.put(queryNode, result);
        return result;
    }

    final CredentialCopyMode copyModeOf(TreeNode queryNode) {
        // copyModes is null only while the superclass constructor runs, before field initializers.
        if (queryNode == null || copyModes == null) return CredentialCopyMode.NONE;
        TreeNode parentNode = queryNode.getParent();
        // A node with no stored mode inherits its parent's mode recursively, with roots defaulting
        // to DO_NOT_COPY. The inherited value is then stored, so later reads return it.
        final CredentialCopyMode inheritedMode = (parentNode == null) ? CredentialCopyMode.DO_NOT_COPY : copyModeOf(parentNode);
        return copyModes.computeIfAbsent(queryNode, q -> inheritedMode);
    }

    final void applyCopyMode(TreeNode queryNode, CredentialCopyMode mode, boolean recurse) {
        // Leaves never store COPY_USERNAME_IF_APPLICABLE; folders store any mode.
        if (!queryNode.isFolder() && mode != CredentialCopyMode.COPY_USERNAME_IF_APPLICABLE || queryNode.isFolder()) {
            copyModes.put(queryNode, mode);
        }
        if (recurse) {
            // COPY_USERNAME_IF_APPLICABLE passes unchanged to child folders and becomes
            // COPY_USERNAME for leaf children. Every other mode passes down unchanged.
            queryNode.getChildren().forEach(child -> applyCopyMode((TreeNode) child, (mode == CredentialCopyMode.COPY_USERNAME_IF_APPLICABLE) ? ((((TreeNode) child).isFolder()) ? CredentialCopyMode.COPY_USERNAME_IF_APPLICABLE : CredentialCopyMode.COPY_USERNAME) : mode, true));
        }
    }

    /**
     * Insertion order matters: copyModeFor scans entries in this order and returns the first
     * match.
     */
    protected final Map<TreeNode, CredentialCopyMode> copyModes = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map visibleCache = new HashMap<>();
    private final Map selectableCache = new HashMap<>();
}
