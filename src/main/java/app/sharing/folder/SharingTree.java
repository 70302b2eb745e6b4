/*
 * Sharing tree built from a list of connections. The connection type is chosen from the classes of
 * the list's elements, and the tree supplies the copy-mode label provider and editing support.
 * copyModeFor finds the copy mode recorded for the tree node that holds a given connection.
 */
package app.sharing.folder;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

import app.sharing.ConnectionType;
import app.query.tree.TreeNode;
import app.query.tree.ResourceNode;
import t3.veltavio.connection.SqlConnectionInfo;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfoBase;
import t3.utils.widgets.BaseEditingSupport;
import t3.utils.widgets.StyledLabelProvider;

public class SharingTree extends SharingTreeBase {
    public SharingTree(Composite parent, List connections) {
        super(parent, connectionKindOf(connections), new SharedFolderContentProvider(connections));
    }

    private static ConnectionType connectionKindOf(List connections) {
        // allMatch is true for an empty list, so an empty list yields the Connection2 type, and a
        // mix of element kinds yields UNKNOWN.
        if (connections.stream().allMatch(Connection2.class::isInstance)) return ConnectionType.MONGODB_CONNECTION;
        if (connections.stream().allMatch(SqlConnectionInfo.class::isInstance)) return ConnectionType.SQL_CONNECTION;
        return ConnectionType.UNKNOWN;
    }

    public CredentialCopyMode copyModeFor(ConnectionInfoBase conn) {
        for (Map.Entry<TreeNode, CredentialCopyMode> entry : copyModes.entrySet()) {
            // Each resource node's connection is loaded and awaited with join, which blocks the
            // caller. The first match in the map's insertion order wins, and a connection without
            // an entry falls through to DO_NOT_COPY.
            if (entry.getKey() instanceof ResourceNode && Objects.equals(((ResourceNode)entry.getKey()).loadConnectionAsync().join(), conn)) {
                return entry.getValue();
            }
        }
        return CredentialCopyMode.DO_NOT_COPY;
    }

    @Override
    protected StyledLabelProvider createContentProvider() {
        return new CheckedStyledLabelProvider(this);
    }

    @Override
    protected BaseEditingSupport createEditingSupport(TreeViewer tableViewer) {
        return new CopyModeEditingSupport(this, tableViewer);
    }
}
