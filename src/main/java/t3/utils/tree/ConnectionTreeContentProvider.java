package t3.utils.tree;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;

import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionNode;
import t3.utils.nodes.ConnectionTreeNode;
import t3.utils.nodes.DatabaseNode;
import t3.utils.nodes.ViewTreeNode;

/**
 * The content of a tree of connections: the connection nodes of the input list, their databases,
 * and the collections and views of each database as the style asks for.
 */
public class ConnectionTreeContentProvider implements ITreeContentProvider {

    /** Style bit: the collections of the databases are shown. */
    public static final int COLLECTIONS = 4;
    /** Style bit: the views of the databases are shown. */
    public static final int VIEWS = 8;

    private final TreeViewer viewer;
    private final int style;

    public ConnectionTreeContentProvider(TreeViewer viewer, int style) {
        this.viewer = viewer;
        this.style = style;
    }

    @Override
    public Object[] getElements(Object input) {
        return input instanceof List ? ((List<?>) input).toArray() : new Object[0];
    }

    @Override
    public Object[] getChildren(Object element) {
        if (element instanceof ConnectionNode) {
            return ((ConnectionNode) element).getDatabases().toArray();
        }
        if (element instanceof DatabaseNode) {
            List<CollectionNode> shown = ((DatabaseNode) element).getCollections().stream()
                    .filter(this::isShown)
                    .collect(Collectors.toList());
            return shown.toArray();
        }
        return new Object[0];
    }

    private boolean isShown(CollectionNode node) {
        return node instanceof ViewTreeNode ? (style & VIEWS) != 0 : (style & COLLECTIONS) != 0;
    }

    @Override
    public Object getParent(Object element) {
        return element instanceof ConnectionTreeNode ? ((ConnectionTreeNode) element).getParent() : null;
    }

    /**
     * Connections and databases have children; a database is only asked for them (from the server)
     * once the viewer expands it.
     */
    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof DatabaseNode && !((DatabaseNode) element).isLoaded()) {
            return true;
        }
        return getChildren(element).length > 0;
    }

    public TreeViewer getViewer() {
        return viewer;
    }
}
