package app.utils.connman;

import java.util.function.Function;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import app.query.tree.ResourceNode;

/**
 * Orders the connection tree by one column, up or down. Folders and other nodes that are not
 * connections keep their order ahead of the connections.
 */
public class ColumnSorter extends ViewerComparator {

    ConnectionColumn column = ConnectionColumn.NAME;
    int direction = SWT.UP;

    public int getDirection() {
        return direction;
    }

    public int getSortDirection() {
        return direction;
    }

    /**
     * Choosing the current column again flips the direction; another column starts upwards.
     */
    public void setSortField(ConnectionColumn field) {
        if (field == column) {
            direction = direction == SWT.UP ? SWT.DOWN : SWT.UP;
        } else {
            column = field;
            direction = SWT.UP;
        }
    }

    /**
     * Back to the name column, upwards.
     */
    public void reset() {
        column = ConnectionColumn.NAME;
        direction = SWT.UP;
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        boolean r1 = e1 instanceof ResourceNode;
        boolean r2 = e2 instanceof ResourceNode;
        if (!r1 || !r2) {
            return r1 == r2 ? 0 : (r1 ? 1 : -1);
        }
        Function<ResourceNode, String> key = keyOf(column);
        int rc = String.CASE_INSENSITIVE_ORDER.compare(nullToEmpty(key.apply((ResourceNode) e1)),
            nullToEmpty(key.apply((ResourceNode) e2)));
        return direction == SWT.DOWN ? -rc : rc;
    }

    private static Function<ResourceNode, String> keyOf(ConnectionColumn column) {
        switch (column) {
            case SERVER:
                return ResourceNode::getHostname;
            case SECURITY:
                return ResourceNode::getAuthMechText;
            case LAST_ACCESSED:
                return ResourceNode::getOwnerDisplayName;
            case QUICK_CONNECT_SHORTCUT:
                return ResourceNode::getShortcutText;
            default:
                return ResourceNode::getName;
        }
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
