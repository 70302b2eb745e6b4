/*
 * Shows a connection as a filterable tree in a JFace viewer. The root node is built from the
 * connection, and the content provider is asked for collections and views. A NameFilter reads the
 * shared filterText, which setFilterText normalises before refreshing the viewer. TreeModel holds
 * the same root that reload gives the viewer, so its names come from what the tree has already
 * read. A later reload replaces that root.
 */
package app.utils.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.connman.OpenConnection;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionNode;
import t3.utils.nodes.DatabaseNode;
import t3.utils.tree.ConnectionTreeContentProvider;
import t3.utils.tree.ConnectionTreeLabelProvider;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A tree of one connection's databases and their collections to pick from; the selection is
 * reported to the listener on every change.
 */
public class ConnectionTreeSelector extends Composite {

    private final TreeViewer viewer;
    private final OpenConnection connection;
    private final TreeModel treeModel = new TreeModel();
    /**
     * Kept trimmed and lower-case so each match needs only the candidate name lowered; empty means
     * no filtering.
     */
    private String filterText = "";

    public ConnectionTreeSelector(Composite parent, boolean multiSelect,
                                  Consumer<IStructuredSelection> selectionListener, OpenConnection connection) {
        super(parent, SWT.NONE);
        this.connection = connection;
        setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        setLayoutData(GridDataBuilder.create().grab(true, true).build());

        // Multi-select allows picking several collections at once; otherwise only one node can be
        // selected.
        viewer = new TreeViewer(this, SWT.BORDER | (multiSelect ? SWT.MULTI : SWT.SINGLE));
        viewer.getTree().setLayoutData(GridDataBuilder.create().grab(true, true).build());
        // Asks the provider for both the collection and view children of each database.
        viewer.setContentProvider(new ConnectionTreeContentProvider(viewer, ConnectionTreeContentProvider.COLLECTIONS | ConnectionTreeContentProvider.VIEWS));
        viewer.setLabelProvider(new ConnectionTreeLabelProvider());
        viewer.addFilter(new NameFilter());
        // Sends the whole current selection to the listener, not just the change.
        viewer.addSelectionChangedListener(e -> selectionListener.accept(viewer.getStructuredSelection()));
        reload();
    }

    /**
     * Reads the connection's databases again and shows them.
     */
    public void reload() {
        // A null connection gives an empty tree and a model with no root.
        treeModel.root = connection == null ? null : ConnectionNode.create(connection);
        viewer.setInput(treeModel.root == null ? Collections.emptyList() : Collections.singletonList(treeModel.root));
        // Level 2 opens the connection node so its databases show, while the collections stay
        // closed.
        viewer.expandToLevel(2);
    }

    public TreeModel getTreeModel() {
        return treeModel;
    }

    /**
     * Shows only the collections whose name contains the text (ignoring case), with their databases.
     */
    public void setFilterText(String text) {
        filterText = text == null ? "" : text.trim().toLowerCase();
        viewer.refresh();
        // Expands everything so matching collections are visible without manual opening; clearing
        // the filter leaves the expansion as it is.
        if (!filterText.isEmpty()) viewer.expandAll();
    }

    /**
     * What the tree was read from.
     */
    public static final class TreeModel {

        /**
         * Set by reload; null when there is no connection.
         */
        private ConnectionNode root;

        /**
         * The collections of every database read so far, as "database.collection".
         */
        public List<String> getQualifiedCollectionNames() {
            List<String> names = new ArrayList<>();
            if (root == null) return names;
            for (DatabaseNode db : root.getDatabases()) {
                // Databases whose collections have not been loaded are skipped, so the list can
                // grow as the user opens more of the tree.
                if (!db.isLoaded()) continue;
                for (CollectionNode c : db.getCollections()) {
                    names.add(db.getDatabaseName() + "." + c.getName());
                }
            }
            return names;
        }
    }

    private final class NameFilter extends ViewerFilter {

        @Override
        public boolean select(Viewer v, Object parentElement, Object element) {
            if (filterText.isEmpty()) return true;
            if (element instanceof DatabaseNode) {
                // A database stays visible when any of its collections matches, so a match like
                // "ord" for a collection "orders" keeps its database as the path to it.
                return ((DatabaseNode) element).getCollections().stream().anyMatch(c -> matches(c.getName()));
            }
            // Collection nodes are kept only if their name matches; any other node passes.
            return !(element instanceof CollectionNode) || matches(((CollectionNode) element).getName());
        }

        private boolean matches(String name) {
            return name.toLowerCase().contains(filterText);
        }
    }
}
