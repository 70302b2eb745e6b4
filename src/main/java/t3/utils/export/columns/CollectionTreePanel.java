/*
 * Manages a connection tree shown in a JFace TreeViewer and lets the user add, rename and remove
 * databases and collections from a toolbar and a pop-up menu. Databases and collections the user
 * adds go into the collections and databases sets, and those sets decide whether the remove
 * actions are enabled. addedNames records added collections as "database.collection" keys.
 * syncEntries merges stored CollectionRef entries of one connection into the tree, and refresh
 * rebuilds the root connection list. The tree viewer must be set, by the constructor or
 * setTreeViewer, before createContextMenu runs, and updateToolBarState re-derives the enabled
 * items from the selection after each change.
 */
package t3.utils.export.columns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.reschema.CollectionRef;
import app.utils.Messages;
import app.utils.connman.OpenConnection;
import t3.utils.fields.CommandId;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.dialogs.NameInputDialog;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionNode;
import t3.utils.nodes.ConnectionTreeNode;
import t3.utils.nodes.DatabaseNode;
import t3.utils.nodes.NodeContentProvider;
import t3.utils.nodes.tree.CollectionHolder;
import t3.utils.nodes.tree.TreeElement;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class CollectionTreePanel extends Composite {
    /**
     * Hold nodes added through addCollection and addDatabase, plus whatever the caller's sets
     * already contain; the remove actions are enabled only for members of these sets.
     */
    protected final Set collections;
    protected final Set databases;

    /**
     * entries holds CollectionRef items read by syncEntries. addedNames holds
     * "database.collection" keys, e.g. "shop.orders", for collections added by the user or by
     * syncEntries, and it is kept in step on rename and remove.
     */
    private final List entries; private Set addedNames; protected ToolBar toolBar; protected ToolItem addCollectionItem; protected ToolItem spareItem; protected ToolItem removeCollectionItem; protected ToolItem addDatabaseItem; protected ToolItem removeDatabaseItem; protected ToolItem refreshItem; protected TreeViewer treeViewer; protected Menu contextMenu;

    public CollectionTreePanel(Composite parent) {
        // No tree viewer yet: getSelectedNode returns null until setTreeViewer is called, and
        // createContextMenu needs the viewer set first.
        this(parent, (TreeViewer)null, new HashSet(), new HashSet(), new ArrayList());
    }

    public CollectionTreePanel(Composite parent, TreeViewer treeViewer, Set collections, Set databases, List entries) {
        // Style 0 is SWT.NONE. addedNames always starts empty, even when the caller passes filled
        // sets.
        super(parent, 0); this.addedNames = new HashSet();
        this.treeViewer = treeViewer;
        this.collections = collections;
        this.databases = databases;
        this.entries = entries;
        this.createToolBar();
    }

    /**
     * Replaces the viewer without touching the menu or the toolbar; call createContextMenu
     * afterwards to attach a menu to the new tree.
     */
    public void setTreeViewer(TreeViewer treeViewer) {
        this.treeViewer = treeViewer;
    }

    /**
     * Returns the live set, not a copy, so callers see, and can change, what the panel tracks.
     */
    public Set getCollections() {
        return this.collections;
    }

    public Set getDatabases() {
        return this.databases;
    }

    /**
     * Style 8 is SWT.PUSH for every item. Each item starts disabled; updateToolBarState enables
     * them once a node is selected.
     */
    protected void createToolBar() {
        this.toolBar = (ToolBar)WidgetFactory2.TOOLBAR.create(this);
        this.toolBar.setLayout(GridLayoutBuilder.create().build());
        this.toolBar.setLayoutData(GridDataBuilder.create().build());
        this.addCollectionItem = new ToolItem(this.toolBar, 8);
        this.addCollectionItem.setText("Add collection");
        this.addCollectionItem.setToolTipText("Add collection");
        this.addCollectionItem.setImage(ImageRegistry.getImage(IconName.CollectionAdd));
        this.addCollectionItem.setEnabled(false);
        this.addCollectionItem.addSelectionListener(new AddCollectionListener(this));
        this.removeCollectionItem = new ToolItem(this.toolBar, 8);
        this.removeCollectionItem.setText("Remove collection");
        this.removeCollectionItem.setToolTipText("Remove collection");
        this.removeCollectionItem.setImage(ImageRegistry.getImage(IconName.CollectionRemove));
        this.removeCollectionItem.setEnabled(false);
        this.removeCollectionItem.addSelectionListener(new ToolbarActionAdapter(this));
        this.addDatabaseItem = new ToolItem(this.toolBar, 8);
        this.addDatabaseItem.setText("Add database");
        this.addDatabaseItem.setToolTipText("Add database");
        this.addDatabaseItem.setImage(ImageRegistry.getImage(IconName.DatabaseAdd));
        this.addDatabaseItem.setEnabled(false);
        this.addDatabaseItem.addSelectionListener(new BaseResultsPanel(this));
        this.removeDatabaseItem = new ToolItem(this.toolBar, 8);
        this.removeDatabaseItem.setText("Remove database");
        this.removeDatabaseItem.setToolTipText("Remove database");
        this.removeDatabaseItem.setImage(ImageRegistry.getImage(IconName.DatabaseRemove));
        this.removeDatabaseItem.setEnabled(false);
        this.removeDatabaseItem.addSelectionListener(new RunListener(this));
        this.refreshItem = new ToolItem(this.toolBar, 8);
        this.refreshItem.setText("Refresh");
        this.refreshItem.setToolTipText("Refresh");
        this.refreshItem.setImage(ImageRegistry.getImage(IconName.Refresh));
        this.refreshItem.setEnabled(false);
        this.refreshItem.addSelectionListener(new RefreshListener(this));
    }

    /**
     * Style 8 is SWT.POP_UP. The viewer must already be set, since its tree supplies the shell and
     * receives the menu.
     */
    public void createContextMenu() {
        Tree tree = this.treeViewer.getTree();
        this.contextMenu = new Menu(tree.getShell(), 8);
        tree.setMenu(this.contextMenu);
        this.contextMenu.addMenuListener(new ToolbarMenuAdapter(this));
    }

    /**
     * Rebuilds the menu from scratch: old items are disposed first so repeated calls do not stack
     * duplicate entries.
     */
    protected void fillContextMenu() {
        MenuItem[] items = this.contextMenu.getItems();
        int count = items.length;

        for(int i = 0; i < count; ++i) {
            MenuItem menuItem = items[i];
            menuItem.dispose();
        }

        // The enable rules below match updateToolBarState, so menu and toolbar offer the same
        // actions for a selection; with no selection every menu item is disabled.
        ConnectionTreeNode selected = this.getSelectedNode();
        AcceleratorMenuItem addCollectionMenu = new AcceleratorMenuItem(this.contextMenu, 0);
        addCollectionMenu.setText("Add collection");
        addCollectionMenu.setImage(ImageRegistry.getImage(IconName.CollectionAdd));
        addCollectionMenu.setEnabled(selected instanceof DatabaseNode || selected instanceof CollectionHolder || selected instanceof CollectionNode);
        addCollectionMenu.addSelectionListener(new ToolbarSelectionAdapter(this));
        AcceleratorMenuItem removeCollectionMenu = new AcceleratorMenuItem(this.contextMenu, 0);
        removeCollectionMenu.setText("Remove collection");
        removeCollectionMenu.setImage(ImageRegistry.getImage(IconName.CollectionRemove));
        removeCollectionMenu.setEnabled(this.collections.contains(selected));
        removeCollectionMenu.addSelectionListener(new RemoveCollectionListener(this));
        AcceleratorMenuItem addDatabaseMenu = new AcceleratorMenuItem(this.contextMenu, 0);
        addDatabaseMenu.setText("Add database");
        addDatabaseMenu.setImage(ImageRegistry.getImage(IconName.DatabaseAdd));
        addDatabaseMenu.setEnabled(selected instanceof ConnectionNode || selected instanceof DatabaseNode || selected instanceof CollectionNode);
        addDatabaseMenu.addSelectionListener(new ReloadListener(this));
        AcceleratorMenuItem removeDatabaseMenu = new AcceleratorMenuItem(this.contextMenu, 0);
        removeDatabaseMenu.setText("Remove database");
        removeDatabaseMenu.setImage(ImageRegistry.getImage(IconName.DatabaseRemove));
        removeDatabaseMenu.setEnabled(this.databases.contains(selected));
        removeDatabaseMenu.addSelectionListener(new ExportListener(this));
        AcceleratorMenuItem acceleratorMenuItem = new AcceleratorMenuItem(this.contextMenu, 0);
        acceleratorMenuItem.setText("Refresh");
        acceleratorMenuItem.setImage(ImageRegistry.getImage(IconName.Refresh));
        acceleratorMenuItem.setEnabled(selected != null);
        acceleratorMenuItem.addSelectionListener(new ToolbarRefreshAdapter(this));
        // Only the refresh item carries an accelerator, taken from the refresh-all command.
        acceleratorMenuItem.setAccelerator(CommandId.CONNECTION_TREE_REFRESH_ALL.getFirstAccelerator());
    }

    /**
     * Adds under the selected database, the holder's database or the selected collection's
     * database. Example: collection "orders" in database "shop" is recorded as "shop.orders". Only
     * the holder is refreshed, then the new node is selected and revealed.
     */
    public void addCollection() {
        final CollectionNode collectionNode = this.promptCollectionName("Add New Collection");
        if (collectionNode != null) {
            this.collections.add(collectionNode);
            this.addedNames.add(collectionNode.getDatabaseName() + "." + collectionNode.getName());
            this.treeViewer.refresh(collectionNode.getHolder(), true);
            StructuredSelection selection = new StructuredSelection(collectionNode);
            this.treeViewer.setSelection(selection, true);
            this.updateToolBarState();
        }

    }

    /**
     * Only a selected CollectionNode is acted on; other selections do nothing. The addedNames key
     * is built from the node's current names and dropped before remove() is called.
     */
    public void removeCollection() {
        ConnectionTreeNode selected = this.getSelectedNode();
        if (selected instanceof CollectionNode) {
            CollectionNode collectionNode = (CollectionNode) selected;
            this.addedNames.remove(collectionNode.getDatabaseName() + "." + collectionNode.getName());
            collectionNode.remove();
            this.collections.remove(collectionNode);
            this.treeViewer.refresh(collectionNode.getHolder(), true);
            this.updateToolBarState();
        }

    }

    /**
     * The title "Rename Collection" makes promptCollectionName rename a selected CollectionNode in
     * place; the sets are not touched here, and addedNames is updated inside the prompt.
     */
    public void renameCollection() {
        CollectionNode collectionNode = this.promptCollectionName("Rename Collection");
        if (collectionNode != null) {
            this.treeViewer.refresh(collectionNode.getHolder(), true);
            StructuredSelection selection = new StructuredSelection(collectionNode);
            this.treeViewer.setSelection(selection, true);
        }

    }

    /**
     * Finds the target database from the selection: the DatabaseNode itself, a CollectionHolder's
     * database, or a CollectionNode's holder's database. Any other selection, including none,
     * returns null without a dialog. Rename mode is chosen by comparing the title string and
     * applies only when a CollectionNode is selected.
     */
    protected CollectionNode promptCollectionName(String title) {
        DatabaseNode database;
        ConnectionTreeNode selected = this.getSelectedNode();
        CollectionNode collectionNode = null;
        if (selected instanceof DatabaseNode) {
            database = (DatabaseNode) selected;
        } else if (selected instanceof CollectionHolder) {
            database = ((CollectionHolder) selected).getDatabase();
        } else {
            if (!(selected instanceof CollectionNode)) {
                return null;
            }

            database = ((CollectionNode) selected).getHolder().getDatabase();
            if ("Rename Collection".equals(title)) {
                collectionNode = (CollectionNode) selected;
            }
        }

        // The dialog starts with the current name in rename mode and empty otherwise; the
        // validator checks names against the target database.
        NameInputDialog dialog = new NameInputDialog(Display.getCurrent().getActiveShell(), title, "Please enter a name for the collection:", collectionNode != null ? collectionNode.getName() : "", this.createCollectionValidator(database), false);
        // A result of 0 means the name was accepted; any other result returns null and changes
        // nothing.
        if (dialog.open() == 0) {
            if (collectionNode != null) {
                // A collection added here stays recorded under its new name.
                if (this.addedNames.remove(collectionNode.getDatabaseName() + "." + collectionNode.getName())) {
                    this.addedNames.add(collectionNode.getDatabaseName() + "." + dialog.getValue());
                }
                collectionNode.rename(dialog.getValue());
            } else {
                // New nodes are created under database.getParentNode(); the caller records the
                // node and refreshes its holder.
                collectionNode = new CollectionNode(dialog.getValue(), database.getParentNode());
            }

            return collectionNode;
        } else {
            return null;
        }
    }

    /**
     * Resolves the connection from a ConnectionNode, a DatabaseNode's connection or a
     * CollectionNode's database's connection; other selections return at once.
     */
    public void addDatabase() {
        ConnectionTreeNode selected = this.getSelectedNode();
        ConnectionNode connectionNode;
        if (selected instanceof ConnectionNode) {
            connectionNode = (ConnectionNode) selected;
        } else if (selected instanceof DatabaseNode) {
            connectionNode = ((DatabaseNode) selected).getConnection();
        } else {
            if (!(selected instanceof CollectionNode)) {
                return;
            }

            connectionNode = ((CollectionNode) selected).getDatabase().getConnection();
        }

        NameInputDialog dialog = new NameInputDialog(Display.getCurrent().getActiveShell(), "Add New Database", "Please enter a name for the database:", "", this.createDatabaseValidator(connectionNode));
        if (dialog.open() == 0) {
            String name = dialog.getValue();
            DatabaseNode databaseNode = new DatabaseNode(name, connectionNode);
            this.databases.add(databaseNode);
            // The whole tree is refreshed rather than a single node, then the new database is
            // selected and revealed.
            this.treeViewer.refresh(true);
            StructuredSelection selection = new StructuredSelection(databaseNode);
            this.treeViewer.setSelection(selection, true);
            this.updateToolBarState();
        }

    }

    /**
     * Only a selected DatabaseNode is acted on: it is detached from its connection, dropped from
     * the databases set, and the whole tree is refreshed.
     */
    public void removeDatabase() {
        ConnectionTreeNode selected = this.getSelectedNode();
        if (selected instanceof DatabaseNode) {
            DatabaseNode databaseNode = (DatabaseNode) selected;
            databaseNode.getConnection().removeDatabase(databaseNode);
            this.databases.remove(databaseNode);
            this.treeViewer.refresh(true);
            this.updateToolBarState();
        }

    }

    /**
     * Works on the first selected item's data; no selection, or data that is not a
     * ConnectionTreeNode, does nothing. Unlike the other actions it needs a tree viewer, because
     * getSelectedData reads the viewer's tree directly.
     */
    public void refresh() {
        Object selected = this.getSelectedObject();
        if (selected instanceof ConnectionTreeNode) {
            final ConnectionTreeNode node = (ConnectionTreeNode) selected;
            // The callback rebuilds the root list and reselects the node's connection through
            // restoreTree.
            Runnable onRefreshed = () -> {
                this.restoreTree(node.getConnectionInfo());
            };
            AppWindow.getInstance().getRefreshService().refresh(((ConnectionTreeNode) selected).getConnectionInfo(), selected, onRefreshed);
        }

    }

    // Rebuilds the root connection nodes and reselects the node of the given connection
    private void restoreTree(OpenConnection connection3) {
        // The viewer's input must be a mutable List of ConnectionNode, because it is cleared and
        // refilled in place rather than replaced.
        List<ConnectionNode> input = (List<ConnectionNode>)this.treeViewer.getInput();
        if (input != null) {
            // List.copyOf keeps a snapshot of the old roots before clearing; it rejects null
            // elements.
            List<ConnectionNode> previous = List.copyOf(input);
            input.clear();
            // Keeps only connections that were already roots, judged by ConnectionNode equality,
            // in the connection manager's order. Example: old roots [A, B] and manager list [B, C,
            // A] give new roots [B, A]; C is left out.
            AppWindow.getInstance().getConnectionManager().getConnections().stream().map(ConnectionNode::new).filter(previous::contains).forEach(input::add);
        }

        this.treeViewer.refresh();
        this.treeViewer.getTree().setFocus();
        // Reselects the first root whose connection info equals the given one; if none matches,
        // the selection is left as the refresh left it.
        if (input != null && connection3 != null) {
            input.stream().filter((node) -> {
                return node.getConnectionInfo().equals(connection3);
            }).findFirst().ifPresent((node) -> this.treeViewer.setSelection(new StructuredSelection(node)));
        }

        this.updateToolBarState();
    }

    /**
     * First selected item's data, or null when the tree is disposed or nothing is selected.
     */
    private Object getSelectedObject() {
        Object[] data = this.getSelectedData();
        return data != null && data.length != 0 ? data[0] : null;
    }

    private Object[] getSelectedData() {
        Tree tree = this.treeViewer.getTree();
        if (tree.isDisposed()) {
            return null;
        } else {
            TreeItem[] treeItems = tree.getSelection();
            if (treeItems == null) {
                return null;
            } else {
                // Each selected TreeItem is mapped to its data object, in selection order.
                return Arrays.stream(treeItems).map(Widget::getData).toArray();
            }
        }
    }

    /**
     * With a selection, the toolbar is enabled and each item follows the same rules as the context
     * menu; the remove items depend on the panel's sets, not on the node type.
     */
    public void updateToolBarState() {
        ConnectionTreeNode selected = this.getSelectedNode();
        if (selected != null) {
            this.toolBar.setEnabled(true);
            this.addCollectionItem.setEnabled(selected instanceof DatabaseNode || selected instanceof CollectionHolder || selected instanceof CollectionNode);
            this.addDatabaseItem.setEnabled(selected instanceof ConnectionNode || selected instanceof DatabaseNode || selected instanceof CollectionNode);
            boolean isCollection = this.collections.contains(selected);
            this.removeCollectionItem.setEnabled(isCollection);
            this.removeDatabaseItem.setEnabled(this.databases.contains(selected));
            this.refreshItem.setEnabled(true);
        } else {
            // With no selection every item on the toolbar is disabled one by one; the toolbar
            // itself stays enabled.
            ToolItem[] items = this.toolBar.getItems();
            int count = items.length;

            for(int i = 0; i < count; ++i) {
                ToolItem item = items[i];
                item.setEnabled(false);
            }
        }

    }

    /**
     * Only an unloaded DatabaseNode is affected: the content provider's getChildren is called and
     * its result is discarded. The content provider must be a NodeContentProvider or the cast
     * fails. Other nodes are ignored.
     */
    public void loadChildren(ConnectionTreeNode widgetDatasourceObject) {
        if (widgetDatasourceObject instanceof DatabaseNode && !((DatabaseNode) widgetDatasourceObject).isLoaded()) {
            ((NodeContentProvider) this.treeViewer.getContentProvider()).getChildren(widgetDatasourceObject);
        }

    }

    public ConnectionTreeNode getSelectedNode() {
        // Without a tree viewer no node counts as selected, so the add and remove actions do
        // nothing.
        if (this.treeViewer == null) {
            return null;
        } else {
            TreeItem[] treeItems = this.treeViewer.getTree().getSelection();
            // Only the first selected item counts. Its data is assumed to be a ConnectionTreeNode.
            return treeItems != null && treeItems.length != 0 ? (ConnectionTreeNode)treeItems[0].getData() : null;
        }
    }

    // Adds the databases and collections of the entries belonging to the given connection to the tree
    public void syncEntries(UUID uuid) {
        // With no entries the method only refreshes the tree.
        if (!this.entries.isEmpty()) {
            Tree tree = this.treeViewer.getTree();
            TreeItem[] items = tree.getItems();

            ConnectionNode connector = null;
            // Walks up from each root item to its nearest ConnectionNode and keeps the one of the
            // given connection. If there is none, the entries are skipped.
            for(int i = 0; connector == null && i < items.length; ++i) {
                // Each root item's data is cast to ConnectionTreeNode and followed up through
                // getParent; the walk stops at the first ConnectionNode, whether or not it
                // matches.
                for(ConnectionTreeNode node = (ConnectionTreeNode)items[i].getData(); node != null; node = node.getParent()) {
                    if (node instanceof ConnectionNode) {
                        if (uuid.equals(((ConnectionNode)node).getConnectionId())) {
                            connector = (ConnectionNode)node;
                        }
                        break;
                    }
                }
            }

            if (connector != null) {
                // Records databases that already have the refresh callback, so each gets it once
                // per call however many entries share it.
                Set holders = new HashSet();
                for (Object entry : this.entries) {
                    CollectionRef entryRef = (CollectionRef) entry;
                    // Entries of other connections are skipped. Every entry must be a
                    // CollectionRef, or the cast fails.
                    if (entryRef.getConnectionId().equals(uuid)) {
                        String dbName = entryRef.getDatabase();
                        DatabaseNode databaseNode = connector.findDatabase(dbName);
                        // A database missing from the connection is created under it but not added
                        // to the databases set, so its remove action stays disabled.
                        if (databaseNode == null) {
                            databaseNode = new DatabaseNode(dbName, connector);
                        }
                        if (!holders.contains(databaseNode)) {
                            // The callback refreshes the given element only when SwtUtils does not
                            // report the tree as busy.
                            databaseNode.setRefreshCallback((Consumer<TreeElement>) (element) -> {
                                if (!SwtUtils.isBusy(this.treeViewer.getTree())) {
                                    this.treeViewer.refresh(element, true);
                                }

                            });
                            holders.add(databaseNode);
                        }

                        String collectionName = entryRef.getCollection();
                        CollectionNode collectionNode = databaseNode.findCollection(collectionName);
                        // A missing collection is created and recorded in addedNames, e.g.
                        // database "sales" with collection "q1" gives "sales.q1", but it is not
                        // added to the collections set.
                        if (collectionNode == null) {
                            this.addedNames.add(databaseNode.getName() + "." + collectionName);
                            new CollectionNode(collectionName, databaseNode.getParentNode());
                        }

                        // The database's parent node is expanded for every matching entry, whether
                        // the collection was found or created.
                        this.treeViewer.setExpandedState(databaseNode.getParentNode(), true);
                    }
                }
            }
        }

        // Runs in every case, including when no entry or connection matched.
        this.treeViewer.refresh(true);
    }

    /**
     * Live set of "database.collection" keys; callers see later changes made by the panel.
     */
    public Set getAddedNames() {
        return this.addedNames;
    }

    /**
     * Validator contract: null means accepted, and a string is shown as the error. A name already
     * found in the connection is rejected before the general name rules run, and only the first
     * message of those rules is returned.
     */
    protected IInputValidator createDatabaseValidator(ConnectionNode connection) {
        return (name) -> {
            if (connection.findDatabase(name) != null) {
                return "Database name already exists";
            } else {
                List errors = Messages.validateDatabaseName(name);
                return !errors.isEmpty() ? (String)errors.get(0) : null;
            }
        };
    }

    protected IInputValidator createCollectionValidator(DatabaseNode database) {
        return (name) -> {
            // Checks run in order: a duplicate in the database, then the general name rules (first
            // message only), then a per-connection check.
            if (database != null && database.findCollection(name) != null) {
                return String.format("Collection name (%s) already exists", name);
            } else {
                List errors = Messages.validateCollectionName(name);
                if (!errors.isEmpty()) {
                    return (String)errors.get(0);
                } else {
                    // checkCollectionName yields an Optional; a blank message is filtered out so
                    // it maps to null, meaning accepted.
                    return (String)Messages.checkCollectionName(database.getConnectionInfo(), database.getName(), name).filter((problem) -> {
                        return !StringUtils.isBlank(problem);
                    }).orElse(null);
                }
            }
        };
    }
}
