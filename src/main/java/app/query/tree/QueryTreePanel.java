/*
 * Base SWT panel hosting a tree viewer of query and sharing nodes. The constructor builds the tree
 * inside a nested container and attaches label and content providers, drag and drop, a context
 * menu rebuilt on each opening, double-click handling, shortcuts and an expansion listener.
 * Content arrives asynchronously: once the provider's load future finishes, the viewer input is
 * set through the tree's display. Subclasses fill in the menu, find/replace and factory hooks, and
 * buildSectionMenu with the menu item helpers gives them ready expand and collapse entries.
 */
package app.query.tree;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.mongodb.app.AppDataStore;
import app.sharing.ConnectionType;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public abstract class QueryTreePanel extends Composite {

    protected final AppWindow appWindow;
    public final Tree tree;
    public final TreeViewer viewer;
    /**
     * Created in the constructor through createContentProvider; the shortcuts bind to the instance
     * present at that time.
     */
    public SharingTreeProvider contentProvider;
    /**
     * Stays null when the constructor skips applyContentProvider, until a subclass calls it.
     */
    private CompletableFuture loadFuture;

    public QueryTreePanel(final AppWindow appWindow,
                          final Composite parent, final WidgetFactory2 widgetFactory) {
        this(appWindow, parent, widgetFactory, null);
    }

    public QueryTreePanel(final AppWindow appWindow, final Composite parent, 
                          final WidgetFactory2 widgetFactory, final ConnectionType type) {
        this(appWindow, parent, widgetFactory, type, true);
    }

    /**
     * The steps run in this order because later ones use earlier results: the viewer needs the
     * tree, the content provider is built with the viewer, and shortcuts bind to the content
     * provider. Overridable factory methods are called here, before any subclass field is
     * initialised.
     */
    public QueryTreePanel(final AppWindow appWindow, final Composite parent,
                          final WidgetFactory2 widgetFactory, final ConnectionType type, boolean initContentProvider) {

        super(parent, SWT.NONE);
        this.appWindow = appWindow;
        this.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        this.setLayout(GridLayoutBuilder.create().build());

        tree = createTree(widgetFactory);

        viewer = createViewer(tree);
        // Asks the viewer to expand new input to two levels.
        viewer.setAutoExpandLevel(2);
        // content provider
        contentProvider = createContentProvider(type);

        // label provider
        final QueryLabelProvider labelProvider = createLabelProvider();
        applyLabelProvider(labelProvider);

        // content provider
        if (initContentProvider) {
            applyContentProvider(contentProvider);
        }

        // drag and drop
        addDragAndDrop(viewer);

        // context menu
        installContextMenu(tree);

        // double click
        installDoubleClick();

        installShortcuts(tree);

        // Expansion events go to a handler that is given this panel.
        viewer.addTreeListener(new TreeExpansionHandler(this));
    }

    public void refreshContent() {
        // Delegates to the provider, which performs the viewer refresh.
        contentProvider.refreshViewer();
    }

    /**
     * Wraps the tree in its own grabbing grid composite, so the panel's layout holds only that
     * container.
     */
    protected Composite createContainer(final Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        container.setLayout(GridLayoutBuilder.create().build());
        return container;
    }

    protected TreeViewer createViewer(final Tree tree) {
        return new TreeViewer(tree);
    }

    protected AppDataStore getDataStore() {
        return appWindow.getDataStore();
    }

    protected QueryLabelProvider createLabelProvider() {
        return new QueryLabelProvider();
    }

    protected SharingTreeProvider createContentProvider(final ConnectionType type) {
        return new SharingTreeProvider(appWindow, viewer, type);
    }

    private Tree createTree(final WidgetFactory2 widgetFactory) {
        // The factory builds the widget in the new container; the cast assumes it yields a Tree.
        Tree tree = (Tree) widgetFactory.create(createContainer(this));
        tree.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        return tree;
    }

    private void applyLabelProvider(final QueryLabelProvider labelProvider) {
        this.viewer.setLabelProvider(labelProvider);
    }

    protected void applyContentProvider(final SharingTreeProvider provider) {
        this.viewer.setContentProvider(provider);
        // The input is set only after the provider finishes loading, through the tree's display.
        // Failures are logged and turned into a null result, so the stored future completes
        // normally either way.
        this.loadFuture = provider.getLoadFuture()
                .thenRun(() -> SwtUtils.asyncExec(tree, () -> {
                    viewer.setInput(provider.getItems2(false));
                })).exceptionally(e -> {
                    Logger.error(e);
                    return null;
                });
    }

    public CompletableFuture getLoadFuture() {
        return loadFuture;
    }

    private void addDragAndDrop(final TreeViewer viewer) {

        final Transfer[] transfers = {TextTransfer.getInstance()};

        final TreeDragDropHandler handler = new TreeDragDropHandler(viewer);
        // The same operation mask serves both drag source and drop target, with plain text as the
        // only transfer type.
        final int operations = 19;
        viewer.addDragSupport(operations, transfers, handler.createDragSourceListener());
        viewer.addDropSupport(operations, transfers, handler.createDropTargetListener());
    }

    private void installShortcuts(final Tree tree) {

        final ShortcutTable shortcutTable = new ShortcutTable();
        bindShortcuts(tree, shortcutTable);
        ShortcutListeners.attach(tree, shortcutTable);

    }

    /**
     * These method references capture contentProvider when bound, so replacing the field later
     * leaves the shortcuts on the old provider.
     */
    protected void bindShortcuts(final Tree tree, final ShortcutTable shortcutTable) {

        // expand all nodes
        shortcutTable.createForBinding(CommandId.GENERAL_EXPAND_ALL)
                .bindRunnable(contentProvider::expandAllTree);

        // collapse all nodes
        shortcutTable.createForBinding(CommandId.GENERAL_COLLAPSE_ALL)
                .bindRunnable(contentProvider::collapseAllTree);

        // find & replace
        shortcutTable.createForBinding(CommandId.FIND_REPLACE_OPEN_FIND)
                .bindRunnable(this::onFindReplace);
    }

    /**
     * Empty hook for the find/replace shortcut; subclasses override it to react.
     */
    protected void onFindReplace() {
        // not implemented in this base class
    }


    /**
     * The menu is attached once, and its items are rebuilt from the current selection each time it
     * opens.
     */
    protected void installContextMenu(Tree tree) {

        // context menu
        final Menu contextMenu = new Menu(tree.getShell(), SWT.POP_UP);
        tree.setMenu(contextMenu);

        contextMenu.addMenuListener(
                MenuListener.menuShownAdapter(e -> {

                    // dispose all old menu items
                    Arrays.stream(contextMenu.getItems()).forEach(Widget::dispose);

                    final TreeItem[] selection = tree.getSelection();
                    // Without a selection the menu stays empty, since the old items were already
                    // disposed.
                    if (selection == null || selection.length == 0) return;

                    // Only the first selected item drives the menu, even when several are
                    // selected.
                    final Object userData = selection[0].getData();

                    if (userData instanceof final TreeNode section) {
                        populateMenu(contextMenu, section);

                    } else {
                        Logger.error("Unknown element found in Query Manager: " + userData);
                    }
                }));
    }

    /**
     * Empty hook; without an override the context menu opens with no items.
     */
    protected void populateMenu(final Menu contextMenu, final TreeNode section) {
        // no default implementation
    }

    protected void installDoubleClick() {

        // open query item on double click
        tree.addMouseListener(
                MouseListener.mouseDoubleClickAdapter(e -> {

                    // we are only interested in left clicks
                    if (e.button != 1) return;

                    // As in the context menu, only the first selected item is opened, and data
                    // that is not a node is only logged.
                    TreeItem[] selection = tree.getSelection();
                    if (selection == null || selection.length == 0) return;

                    final Object userData = selection[0].getData();

                    if (userData instanceof final TreeNode resourceNode) {
                        openSection(resourceNode);

                    } else {
                        Logger.error("Unknown element found in My Resources tree: " + userData);
                    }
                }));
    }

    protected void openSection(final TreeNode section) {
        // Dispatches on the node's type through a visitor bound to this panel.
        section.accept(new ResourceActionVisitor(this));
    }

    protected void toggleExpanded(final TreeNode section) {
        viewer.setExpandedState(section, !viewer.getExpandedState(section));
    }

    public MenuItem addMenuItem(final Menu menu, final String label, final Consumer consumer) {
        return addMenuItemWithIcon(menu, label, null, consumer);
    }

    /**
     * A null icon leaves the choice to applyIcon; otherwise the image comes from the shared
     * registry. The consumer runs when the item is selected.
     */
    public AcceleratorMenuItem addMenuItemWithIcon(final Menu menu, 
                                           final String label,
                                           final IconName icon, Consumer consumer) {

        final AcceleratorMenuItem menuItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        menuItem.setText(label);
        if (icon == null) {
            menuItem.applyIcon();
        } else {
            menuItem.setImage(ImageRegistry.get(icon));
        }
        menuItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(consumer));
        return menuItem;
    }

    /**
     * Adds expand or collapse entries for a node and returns the plain expand or collapse item,
     * disabled when the node has no children.
     */
    public MenuItem buildSectionMenu(final TreeNode section, final Menu menu) {

        MenuItem expandItem;

        final Collection<TreeNode> children = section.getChildren();

        // True when some child has children of its own; only then are the recursive entries
        // offered.
        boolean hasChildren = children.stream().anyMatch(m -> !m.getChildren().isEmpty());

        boolean nodeWasExpanded = viewer.getExpandedState(section);

        //
        // expand / collapse actions
        //

        if (nodeWasExpanded) {

            final MenuItem collapse = addMenuItem(menu, "&Collapse",
                    e -> contentProvider.collapseNode(section));

            if (hasChildren) {
                ShortcutBinder.applyAccelerator(addMenuItem(menu, "&Collapse recursively",
                        e -> contentProvider.collapseAllFolders()),
                        CommandId.GENERAL_COLLAPSE_RECURSIVELY);
            }
            expandItem = collapse;

        } else {

            final MenuItem expand = addMenuItem(menu, "&Expand",
                    e -> contentProvider.expandNode(section));

            if (hasChildren) {
                ShortcutBinder.applyAccelerator(addMenuItem(menu, "&Expand recursively",
                        e -> contentProvider.expandAllFolders()),
                        CommandId.GENERAL_EXPAND_RECURSIVELY);
            }
            expandItem = expand;
        }

        if (section instanceof QueryNode) {

            // Counts every expanded element: with 5 visible folders and 3 expanded, 5 > 3 shows
            // the expand-all entry and 3 > 0 shows the collapse-all entry.
            final Object[] expandedElements = viewer.getExpandedElements();

            // show action only if there are unexpanded folders
            if (contentProvider.getVisibleFolders().size() > expandedElements.length) {

                ShortcutBinder.applyAccelerator(addMenuItem(menu, "&Expand all folders",
                        e -> contentProvider.expandAllTree()),
                        CommandId.GENERAL_EXPAND_ALL);
            }

            // show action only if there are expanded folders
            if (expandedElements.length > 0) {

                ShortcutBinder.applyAccelerator(addMenuItem(menu, "&Collapse all folders",
                        e -> contentProvider.collapseAllTree()),
                        CommandId.GENERAL_COLLAPSE_ALL);
            }
        }

        // set enabled state

        expandItem.setEnabled(!children.isEmpty());

        return expandItem;
    }


}
