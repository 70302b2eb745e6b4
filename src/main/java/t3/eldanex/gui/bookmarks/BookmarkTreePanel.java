/*
 * Shows saved queries and their folders in an SWT tree, with sortable columns, a filter bar, an
 * optional folder combo and a preview pane that can be collapsed into a one-line bar. When the
 * selection changes, the viewer listener calls updatePreview, which loads the node's content
 * asynchronously and hands it to the preview panel and selectionCallback on the UI thread.
 * Keyboard shortcuts and the context menu lead into the edit, rename, delete and duplicate
 * methods. Each of these checks feature access, opens a dialog or changes the sources, then
 * reselects by UUID and pushes a fresh SelectionState. The search text in the filter bar decides
 * whether the whole tree is expanded, and this state is kept in autoExpanded.
 */
package t3.eldanex.gui.bookmarks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.history.FolderItem;
import t3.eldanex.gui.history.SourceRegistry;
import t3.eldanex.gui.sql.QueryBookmark;
import t3.eldanex.mongodb.app.TaskRunner;
import app.sharing.Connection2;
import app.sharing.ConnectionType;
import app.sharing.ResourceNode;
import app.share.ui.SharedItem;
import app.query.tree.FolderNode;
import app.query.tree.QueryNode;
import app.query.tree.QueryTreePanel;
import app.query.tree.ResourceSection;
import app.query.tree.RootNode;
import app.query.tree.SavedQueryNode;
import app.query.tree.SharingTreeProvider;
import app.query.tree.TreeNode;
import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.ItemNames;
import app.utils.Platform;
import app.utils.TextUtils;
import t3.utils.analytics.Analytics;
import app.utils.gui.FindReplaceBar;
import app.utils.gui.ToolPanel;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.preferences.AppPreferences;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutTable;
import t3.utils.code.CodeLanguage;
import t3.utils.bookmark.BookmarkSaveState;
import t3.utils.bookmark.QueryActionPoint;
import t3.utils.bookmark.QueryFolderHelper;
import t3.utils.bookmark.TabType;
import t3.utils.bookmarks.ui.editors.EditQueryDialog;
import t3.utils.bookmarks.ui.editors.RenameItemDialog;
import t3.utils.time.TimeFormatter;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory;

/**
 * Acts as the ToolPanel of its own filter bar: the FindReplaceBar is created with this as its
 * target, so search and visibility calls from the bar come back through the Tool Panel methods at
 * the end of the class.
 */
public class BookmarkTreePanel extends QueryTreePanel implements ToolPanel {

    /** Column layout for tree columns */
    private TreeColumnLayout columnLayout;


    /**
     * Decides the tab type, the query type and which columns and shortcuts exist: a TabType host
     * is used directly, and a BookmarkTab host unlocks the manager-only features such as new
     * query, duplicate and the status and modified-by columns.
     */
    final Object host;
    private Composite treeComposite;

    private Composite contentComposite;

    private Composite previewBar;

    private final FindReplaceBar filterBar;


    /**
     * Assigned only in createContentProvider; the constructor body and most methods dereference it
     * without a check, so hasTreeModel guards only a few call sites.
     */
    BookmarkTreeContentProvider treeModel;

    private PreviewPanel previewPanel;

    private SplitPane splitter;

    /**
     * Receives the node whose content the preview now shows, or null when a search clears the
     * selection.
     */
    private final Consumer<TreeNode> selectionCallback;

    /**
     * Set while a search has expanded the whole tree, so that clearing the search collapses the
     * tree back exactly once instead of on every refresh.
     */
    private boolean autoExpanded = false;

    /**
     * Created only when team sharing is enabled; refreshFolderCombo returns early when the feature
     * is off, which keeps it from touching a null combo.
     */
    Combo folderCombo;

    /**
     * Called with a new SelectionState after every selection change, preview change, duplication
     * and initial selection, so listeners can update enablement.
     */
    public Consumer<SelectionState> stateCallback;

    final Consumer updateCallback;

    boolean refreshPending = false;

    private Label showFromLabel;

    final Consumer actionCallback;

    /** The type of named items we are dealing with */
    final ItemNames queryType;

    /** Tree column sorter */
    final ColumnSorter sorter = new ColumnSorter();

    /**
     * Kept as a field because removeFolderListener must pass the same instance that was
     * registered; a second method reference would not match.
     */
    Runnable folderListener;

    /** -------------------------------------------------------------- */
    /** ---                     instance creation                    --- */
    /** -------------------------------------------------------------- */

    public BookmarkTreePanel(Object host, Composite parent, Composite filterBarParent, Consumer<TreeNode> selectionCallback, Consumer<SelectionState> stateCallback, Consumer actionCallback, Consumer updateCallback) {

        // contentComposite, splitter and treeModel are assigned only in the overridden
        // createContainer and createContentProvider hooks, and the body below uses them without
        // null checks. It therefore relies on those hooks having run by the end of this call.
        super(AppWindow.getInstance(), parent, WidgetFactory.TREE, ConnectionType.BOOKMARK);

        this.host = host;

        // Drives the labels, such as "Show ... from:", "... preview" and the column headings.
        this.queryType = TabType.getQueryType(host);

        this.selectionCallback = selectionCallback;
        this.stateCallback = stateCallback;
        this.actionCallback = actionCallback;
        this.updateCallback = updateCallback;

        // The bar is built with this panel as its ToolPanel, so addItem, isOpen and refreshView
        // below are its callbacks.
        filterBar = new FindReplaceBar(filterBarParent, SWT.NONE, this, false, false, false, true);

        filterBar.setMargins(0, Feature.TEAM_SHARING.isEnabled() ? 15 : 0, 0, 0);
        // Resolves the tab type: a TabType host is used as is, a BookmarkTab becomes
        // BOOKMARK_MANAGER, and any other host leaves it null.
        TabType tabType = null;
        if (host instanceof TabType){
            tabType = (TabType) host;
        } else if (host instanceof BookmarkTab) {
            tabType = TabType.BOOKMARK_MANAGER;
        }
        treeModel.applyTabs(true, tabType);
        initFolderBar(tabType, filterBarParent);

        // Stored before setupFolderCombo runs, because initFolderCombo registers this exact
        // instance with the tree model.
        folderListener = this::refreshFolderCombo;

        // Each selection change first refreshes the preview and only then reports the new state,
        // so the state listeners see a preview that already matches.
        viewer.addSelectionChangedListener(evt -> {
            onSelectionUpdated(evt);
            stateCallback.accept(new SelectionState(this, true));
        });

        tree.addSelectionListener(new SelectionHandler(this, host, actionCallback));
        // The order matters: the folder combo needs the widgets from initFolderBar,
        // createPreviewBar must exist before hidePreview reads its layout data, and
        // createHeaderBar adds the second child to the splitter.
        setupFolderCombo();
        setupColumns();
        createPreviewBar(contentComposite);
        createHeaderBar(splitter);

        // Starts with both splitter panes visible and the collapsed bar hidden.
        hidePreview();
        // The weights array must have one entry per splitter child. With only the tree pane it is
        // 100; with the tree and the header and preview pane it is split 60:40.
        if (splitter.getChildren().length == 1) {
            splitter.setWeights(new int[]{100});
        } else {
            splitter.setWeights(new int[]{60, 40});
        }

        installContextMenu(tree);

        filterBar.setBarVisible(true, false);

        // Pushes the initial state so the owner can set its toolbar enablement before any user
        // selection.
        this.stateCallback.accept(new SelectionState(this, true));

        treeModel.setFilterBar(filterBar);
        treeModel.setTabKind(host);

        // The comparator is installed before the first decoration, so the first painted order
        // already follows the sort restored from preferences in addSortableColumn.
        viewer.setComparator(sorter);
        refreshTreeItems();

        // Selects the root item, which also loads the preview and sends the state callback through
        // showItem.
        selectDefault();
    }

    /**
     * When sharing is on, the label is created only for the bookmark manager and only if none
     * exists yet. A new combo composite is created on every call, which replaces folderCombo. When
     * sharing is off, the filter bar is widened to span 3 columns instead.
     */
    private void initFolderBar(TabType tabType, Composite parent) {
        if (Feature.TEAM_SHARING.isEnabled()){
            if(tabType.equals(TabType.BOOKMARK_MANAGER) && SwtUtils.isNullOrDisposed(showFromLabel)) {
                showFromLabel = new Label(parent, SWT.NONE);
                showFromLabel.setText(String.format("Show %s from: ", queryType.getPluralName()));
                showFromLabel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
            }
            Composite folderComboParent = new Composite(parent, SWT.NONE);
            folderComboParent.setLayoutData(GridDataBuilder.fillDefaults().build());
            folderComboParent.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(1, 0, 0, 0).build());
            folderCombo = (Combo) WidgetFactory.COMBO.create(folderComboParent);
            folderCombo.setLayout(GridLayoutBuilder.swtDefaults().build());
            folderCombo.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).build());
        }
        else{
            setFilterSpan(false);
        }
    }

    /**
     * true gives the filter bar 1 grid column, so the label and combo fit beside it; false gives
     * it 3 columns. Nothing happens if its layout data is not GridData.
     */
    private void setFilterSpan(boolean filter){
        Object layoutData = filterBar.getLayoutData();
        if (layoutData instanceof GridData){
            ((GridData)layoutData).horizontalSpan = filter ? 1 : 3;
        }
    }

    /**
     * Fills the combo and attaches the filter listener only when sharing is on, because
     * folderCombo exists only then.
     */
    private void setupFolderCombo(){
        if (Feature.TEAM_SHARING.isEnabled()){
            initFolderCombo();
            folderCombo.addSelectionListener(new FolderFilterListener(this));
        }
    }


    /**
     * Adding is a no-op when both the label and the combo are still alive. Otherwise it narrows
     * the filter bar, rebuilds them for the bookmark manager and attaches the listeners. Removing
     * disposes both, so it expects both widgets to exist, and then widens the filter bar back to 3
     * columns.
     */
    public void toggleFolderBar(boolean add){
        if (add && !SwtUtils.isNullOrDisposed(showFromLabel) && !SwtUtils.isNullOrDisposed(folderCombo)){
            return;
        }
        if (add){
            setFilterSpan(true);
            initFolderBar(TabType.BOOKMARK_MANAGER, filterBar.getParent());
            setupFolderCombo();
        } else {
            showFromLabel.dispose();
            folderCombo.dispose();
            setFilterSpan(false);
        }
    }

    /**
     * Column identity is found from the header text through ColumnType.getFromName. If the saved
     * preference names this column, its compare function and the saved direction are restored and
     * applied at once. For example, a saved LAST_MODIFIED makes createModifiedColumn sort the tree
     * on creation.
     */
    private void addSortableColumn(TreeColumn column, BiFunction biFunction) {
        column.addSelectionListener(new ColumnSortListener(this, biFunction, column));

        AppPreferences prefs = AppPreferences.getInstance();

        if (prefs.getSortColumn().equals(ColumnType.getFromName(column.getText()))) {
            sorter.setSortFunction(biFunction, prefs.getSortDirection());
            applySort(column);
        }
    }

    /**
     * Uses the sorter's current direction for the tree's sort indicator, re-sorts through
     * viewer.refresh and saves the column and direction to preferences. This includes the restore
     * at startup. Decoration is reapplied afterwards, since the refresh rebuilt the items.
     */
    void applySort(TreeColumn column) {

        int dir = sorter.getDirection();

        tree.setSortColumn(column);
        tree.setSortDirection(dir);
        viewer.refresh();

        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setSortDirection(dir);
        prefs.setSortColumn(ColumnType.getFromName(column.getText()));
        prefs.save();

        refreshTreeItems();
    }


    @Override
    protected TreeViewer createViewer(Tree tree) {
        // Returns a viewer subclass given this panel, which it uses to track expansion.
        return new ExpandTrackingTreeViewer(this, tree);
    }


    /**
     * Builds contentComposite, then a vertical splitter inside it, then treeComposite as the
     * splitter's first pane. The tree is created in the returned composite, whose TreeColumnLayout
     * sizes the columns from the ColumnWeightData set later.
     */
    @Override
    protected Composite createContainer(Composite parent) {

        contentComposite = new Composite(parent, SWT.NONE);

        contentComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
        contentComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(10, 8).build());

        splitter = new SplitPane(contentComposite, SWT.VERTICAL);
        splitter.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
        // The sash width is scaled so the 8-pixel gap keeps its size on high-DPI displays.
        splitter.setSashWidth(SwtUtils.scale(8));

        treeComposite = new Composite(splitter, SWT.NONE);
        treeComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());

        columnLayout = new TreeColumnLayout();
        treeComposite.setLayout(columnLayout);

        return treeComposite;
    }


    @Override
    protected SharingTreeProvider createContentProvider(ConnectionType connectionType) {
        // The connection type argument is not used; the provider is always the bookmark one, and
        // it is kept in treeModel as well as returned.
        treeModel = new BookmarkPanelTreeProvider(this, viewer, false, false);
        return treeModel;
    }


    @Override
    protected void installDoubleClick() {

        // double-click on a node with children expands/collapses it
        viewer.addDoubleClickListener(evt ->  {

            IStructuredSelection sel = (IStructuredSelection) evt.getSelection();
            // A double-click with nothing selected does nothing.
            if (sel == null || sel.isEmpty()) return;

            Object firstSelection = sel.getFirstElement();

            // avoid flicker by disabling redraw while the node is toggled
            runWithoutRedraw(() -> {
                if (((ITreeContentProvider) viewer.getContentProvider()).hasChildren(firstSelection)) {
                    if (viewer.getExpandedState(firstSelection)) {
                        // -1 collapses the whole subtree, while expanding opens only one level.
                        // The model is told in each case so its expansion record stays in step
                        // with the viewer.
                        viewer.collapseToLevel(firstSelection, -1);
                        treeModel.notifyCollapsed((TreeNode) firstSelection);
                    } else {
                        viewer.expandToLevel(firstSelection, 1);
                        treeModel.notifyExpanded((TreeNode) firstSelection);
                    }
                }
            });
        });
    }

    /** -------------------------------------------------------------- */
    /** ---                      public methods                      --- */
    /** -------------------------------------------------------------- */

    public FindReplaceBar getFilterBar() {
        return filterBar;
    }

    public BookmarkTreeContentProvider getTreeModel() {
        return treeModel;
    }


    /** -------------------------------------------------------------- */
    /** ---                     instance methods                     --- */
    /** -------------------------------------------------------------- */


    private void runWithoutRedraw(Runnable block) {
        tree.setRedraw(false);
        try {
            block.run();
        } finally {
            tree.setRedraw(true);
        }
    }


    public void refreshFolder(QueryNode b) {
        treeModel.refreshBookmarkNode(b);
    }

    /**
     * Searches the root, file, cache, remote and archive sources in that order and stops at the
     * first one that knows the UUID. It returns false only when all five miss.
     */
    public static boolean containsUuid(UUID currentlySelectedItemId){
        boolean contains = SourceRegistry.rootSource.findByUuid(currentlySelectedItemId) != null;
        if(!contains) contains = SourceRegistry.fileSource.findByUuid(currentlySelectedItemId) != null;
        if(!contains) contains = SourceRegistry.cacheSource.findByUuid(currentlySelectedItemId) != null;
        if(!contains) contains = SourceRegistry.remoteSource.findByUuid(currentlySelectedItemId) != null;
        if(!contains) contains = SourceRegistry.archiveSource.findByUuid(currentlySelectedItemId) != null;
        return contains;
    }

    /**
     * Fills the combo with the root item names, then inserts "Show all folders" at index 0, which
     * pushes the folder names to indexes 1..n. It selects the default and clears the viewer
     * filters to match. The folder listener is registered with a matching removal on tree dispose.
     */
    private void initFolderCombo(){
        if (treeModel != null) {
            this.folderCombo.setItems(treeModel.getRootItems().stream().map(TreeNode::getName).toArray(String[]::new));
        }
        folderCombo.add("Show all folders", 0);
        folderCombo.select(0);
        viewer.resetFilters();
        getTreeModel().addFolderListener(folderListener);
        getTree().addDisposeListener(e -> removeFolderListener());
    }


    public void removeFolderListener(){
        if (getTreeModel() != null) {
            getTreeModel().removeFolderListener(folderListener);
        }

    }

    /**
     * Runs later on the combo's UI thread. It remembers the selected name, rebuilds the list and
     * reselects by name. For example, if "Reports" was selected and then renamed, indexOf gives -1
     * and the selection falls back to index 0. The synthetic Selection event then makes the filter
     * listener reapply the choice.
     */
    private void refreshFolderCombo() {
        if (!Feature.TEAM_SHARING.isEnabled()) return;

        SwtUtils.asyncExec(folderCombo, (Runnable) () -> {
            int prevSelection = folderCombo.getSelectionIndex();
            String selectedFolderName = folderCombo.getItem(prevSelection);

            folderCombo.setItems(
                    treeModel.getRootItems().stream().map(TreeNode::getName).toArray(String[]::new));

            // re-add the default entry first
            folderCombo.add("Show all folders", 0);

            // try to reselect the folder by looking up by name
            int indexToSelect = folderCombo.indexOf(selectedFolderName);
            if (indexToSelect < 0 || indexToSelect >= folderCombo.getItemCount()) {
                indexToSelect = 0; // default option if folder no longer exists
            }

            folderCombo.select(indexToSelect);

            // trigger filter refresh
            folderCombo.notifyListeners(SWT.Selection, new Event());
        });
    }

    public boolean isAncestor(TreeNode f, TreeNode node) {
        return isAncestorOf(f, node);
    }

    /**
     * Walks up the parents recursively and is true when f equals any proper ancestor of node; node
     * itself does not count, and null arguments give false. For root R holding folder F holding
     * query Q, a call with R and Q checks F, does not match, recurses on F, finds R and returns
     * true.
     */
    public boolean isAncestorOf(TreeNode f,TreeNode node){
        if(f != null && node != null && node.getParent()!= null) {
            if(Objects.equals(f, node.getParent())) {
                return true;
            } else {
                return isAncestorOf(f,node.getParent());
            }
        } else {
            return false;
        }
    }

    /**
     * Folder nodes get the rename dialog and all others get the query editor. Both return a future
     * of BookmarkSaveState.
     */
    public CompletableFuture editBookmark(SavedQueryNode bookmarkNode){
      if(bookmarkNode.isFolder()){
          return openBookmarkEditor(bookmarkNode);
      }
      else{
          return openQueryEditor(bookmarkNode);
      }
    }

    /**
     * The feature check runs at once; denial gives an already-completed NOT_SAVED future. After
     * the content loads, the dialog must run on the UI thread, so syncExec blocks the future's
     * thread until the dialog closes, and the AtomicReference carries its result out. The item is
     * reselected and open editors are refreshed whatever the dialog returned.
     */
    final CompletableFuture openBookmarkEditor(SavedQueryNode bookmarkNode) {
        // Check if bookmark rename is allowed
        if (!AppInfo.checkFeature(tree.getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
            return CompletableFuture.completedFuture(BookmarkSaveState.BOOKMARK_NOT_SAVED);
        }

        return bookmarkNode.loadContent().thenApply(gb -> {
            // Use AtomicReference to capture result from UI thread
            AtomicReference<BookmarkSaveState> result = new AtomicReference<>();

            SwtUtils.syncExec(tree, (Runnable) () -> {
                RenameItemDialog brd = new RenameItemDialog(tree.getShell(), gb);
                result.set(brd.openAndGetResult());
                selectUuid(gb.getId());
                updateOpenEditors(gb);
            });

            return result.get();
        });
    }


    /**
     * Also gives NOT_SAVED when the node has no resource, or when the item is an SQL query and the
     * SQL feature is not available. Otherwise it works like openBookmarkEditor with the edit
     * dialog.
     */
    private CompletableFuture openQueryEditor(SavedQueryNode queryNode) {
        // Check if bookmark edit is allowed
        if (!AppInfo.checkFeature(tree.getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
            return CompletableFuture.completedFuture(BookmarkSaveState.BOOKMARK_NOT_SAVED);
        }

        SharedItem si = queryNode.getResource();
        if (si == null) {
            return CompletableFuture.completedFuture(BookmarkSaveState.BOOKMARK_NOT_SAVED);
        }

        // Check if SQL edit is allowed
        if (QueryBookmark.sqlQueryType().equals(si.getMetadata().getQueryType()) &&
                !AppInfo.checkFeature(tree.getShell(), Feature.SQL_QUERY)) {
            return CompletableFuture.completedFuture(BookmarkSaveState.BOOKMARK_NOT_SAVED);
        }

        return queryNode.loadContent().thenApply(gb -> {
            // Use AtomicReference to capture result from UI thread
            AtomicReference<BookmarkSaveState> result = new AtomicReference<>();

            SwtUtils.syncExec(tree, (Runnable) () -> {
                EditQueryDialog eqd = new EditQueryDialog(tree.getShell(), gb);
                result.set(eqd.showAndGetResult());
                selectUuid(gb.getId());
                updateOpenEditors(gb);
            });

            return result.get();
        });
    }

    /**
     * Fetches the stored copy by id from the item's own resource. If it equals the given item,
     * nothing changed and no tab is touched. Otherwise each open BookmarkedEditor whose header
     * shows this id is updated. A deleted item clears its bookmark. A changed name or text
     * replaces the bookmark, and changed text also marks the editor dirty. The loaded item is
     * always refreshed.
     */
    public void updateOpenEditors(AbstractHistoryItem queryItem) {
        if(queryItem == null)  return;
        // fetch latest
        AbstractHistoryItem latestItem = queryItem.getResource().findByUuid(queryItem.getId());

        if(queryItem.equals(latestItem)){
            return;
        }
        // update open editors showing this item
        TabFolderContainer.getAllOpenTabs().stream().map(ContainerTabItem::getContent)
                .filter(ee -> {
                    if (ee instanceof BookmarkedEditor) {
                        BookmarkedEditor bk = (BookmarkedEditor) ee;
                        if (bk.getHeader() != null &&
                                bk.getHeader().getBookmark() != null &&
                                bk.getHeader().getBookmark().getId().equals(queryItem.getId())) {
                            return true;
                        }
                    }
                    return false;
                })
                .map(e -> (BookmarkedEditor) e)
                .forEach(bk -> {
                            if(latestItem == null) {
                                // It has been deleted
                                bk.setBookmark(null);
                            } else {
                                // content or name changed, so update the bookmark bar
                                if(!latestItem.hasSameText(queryItem)
                                        || !latestItem.getName().equals(queryItem.getName())) {
                                    bk.setBookmark(latestItem);
                                    if(!latestItem.hasSameText(queryItem)) {
                                        bk.setDirty(true);
                                    }
                                }
                                bk.setLoadedItem(latestItem, true);
                            }
                        }
                );
    }

    public boolean hasTreeModel(){
        return this.treeModel != null;
    }

    /**
     * Does nothing without a model. An id that no source knows, for example one just deleted,
     * falls back to selecting the root.
     */
    public void selectUuid(UUID currentlySelectedItemId){
        if (!hasTreeModel()) return;
        if (containsUuid(currentlySelectedItemId)) {
            treeModel
                    .selectIds(Collections.singletonList(currentlySelectedItemId));
        } else {
            selectDefault();
        }
    }


    /**
     * The root item is the default selection.
     */
    public void selectDefault() {
        TreeNode defaultSelection = treeModel.getRootItem();
        showItem(defaultSelection);
    }

    /**
     * A null node changes no selection, but the state callback still fires. For a BookmarkTab host
     * the whole tab is laid out again, since the preview height may have changed.
     */
    public void showItem(TreeNode node) {
        if (node != null) {
            viewer.setSelection(new StructuredSelection(node));
            updatePreview();
            if(host instanceof BookmarkTab){
                ((BookmarkTab) host).layout(true,true);
            }
        }
        stateCallback.accept(new SelectionState(this, true));
    }


    /**
     * Returns true only when a dialog produced a new item. A node that is neither a QueryNode nor
     * a SavedQueryNode gives false.
     */
    public boolean editItem(TreeNode item){
        if(item instanceof QueryNode){
            return editFolder((QueryNode)item);
        }else if(item instanceof SavedQueryNode){
            return editQuery((SavedQueryNode) item);
        }
        return false;
    }


    /**
     * Opens the add-new dialog on the connection that holds the root or folder; folders are
     * registered in SourceRegistry first if needed. Any other QueryNode has no holder and gives
     * false. The new item is selected, or an empty id list is passed when the dialog was
     * cancelled.
     */
    public boolean editFolder(QueryNode b) {

        // check if user can add/edit saved queries
        if (!AppInfo.checkFeature(tree.getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
            return false;
        }

        Connection2 meta = null;

        if (b instanceof RootNode) {
            meta = SourceRegistry.getRootNode().getHolder();
        } else if (b instanceof FolderNode) {
            meta = SourceRegistry.getOrRegisterNode(((FolderNode)b).getFolder()).getHolder();
        }

        if (meta != null) {
            AddNewQueryDialog dialog = new AddNewQueryDialog(tree.getShell(), meta);
            AbstractHistoryItem newQ = null;
            if (dialog.open() == Window.OK){
                newQ = dialog.getResult();
            }
            if (hasTreeModel()){
                treeModel.selectIds(newQ == null ? new ArrayList<>() : Collections.singletonList(newQ.getId()));
            }

           return newQ != null;
        }

        return false;
    }

    /**
     * The dialog opens only when the node's resource is a Connection2. For other resources the
     * selection is still reset to an empty list and false is returned.
     */
    public boolean editQuery(SavedQueryNode queryNode) {
        // check if user can add/edit saved queries
        if (!AppInfo.checkFeature(tree.getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
            return false;
        }
        AbstractHistoryItem newQ = null;
        SharedItem resource = queryNode.getResource();
        if (resource instanceof Connection2) {
            Connection2 meta = (Connection2)resource;
            AddNewQueryDialog dialog = new AddNewQueryDialog(tree.getShell(), meta);
            if (dialog.open() == Window.OK){
                newQ = dialog.getResult();
            }
        }

        if (hasTreeModel()){
            treeModel.selectIds(newQ == null ? new ArrayList<>() : Collections.singletonList(newQ.getId()));
        }

        return newQ != null;
    }


    @Override
    public void populateMenu(Menu menu, TreeNode selObj) {
        // Replacing query sets is offered only when the selection can be modified and a folder or
        // the root is selected. The menu is filled by the node's visitor.
        SelectionState state = new SelectionState(this, true);
        boolean qsReplace = state.canModify && (state.folderSelected || state.rootSelected);
        selObj.accept(new ContextMenuCallback(this, menu, qsReplace, state));
    }


    /**
     * Every enabledWhen builds a new SelectionState, so the check uses the selection at the moment
     * the key is pressed, not at binding time.
     */
    @Override
    protected void bindShortcuts(Tree tree, ShortcutTable table) {

        super.bindShortcuts(tree, table);

        table.createForBinding(CommandId.BOOKMARK_NEW_QUERY)
                .enabledWhen(() -> new SelectionState(this, true).canModify
                && host instanceof BookmarkTab) // only available in the bookmark manager
                .bindRunnable(() -> {

                    TreeNode node = getCurrentItem();
                    if (node != null) {
                        // Ancestors are expanded first so the item created below is visible. The
                        // event is logged only when a query was really created.
                        expandAncestors(node);
                        boolean bookmarkCreated = editItem(node);
                        if(bookmarkCreated){
                            Analytics.INSTANCE.logBookmarkAdded(getTabType(), QueryActionPoint.KEYBOARD_SHORTCUT);
                        }
                    }
                });

        table.createForBinding(CommandId.BOOKMARK_NEW_FOLDER)
                .enabledWhen(() -> new SelectionState(this, true).canModify)
                .bindRunnable(() -> {

                    TreeNode node = getCurrentItem();
                    AtomicReference<Object> promptResult=new AtomicReference<>();
                    if (node != null) {
                        expandAncestors(node);

                        // promptResult is read straight after this call, so the new folder is
                        // selected only if the callback ran before promptNewFolder returned.
                        QueryFolderHelper.promptNewFolder(node, tree.getShell(), (BiConsumer<Boolean, FolderItem>) (b, query) -> {
                            if(b){
                                promptResult.set(query);
                            }
                        });
                        if(promptResult.get()!=null){
                            selectUuid(((AbstractHistoryItem) promptResult.get()).getId());
                        }
                    }

                });


        table.createForBinding(CommandId.BOOKMARK_EDIT_QUERY)
                .enabledWhen(() -> {
                    SelectionState state = new SelectionState(this, true);
                    return state.canModify && !state.rootSelected && !state.folderSelected;
                })
                .bindRunnable(() -> {
                    // Only the first selected bookmark is edited. Its future goes to analytics,
                    // which receives the eventual save state.
                    List<SavedQueryNode> bookmarks = getSelectedBookmarks();
                    if (!bookmarks.isEmpty()) {
                        Analytics.INSTANCE.logEditBookmarkOpenedAndBookmarkEdited(getTabType(), QueryActionPoint.KEYBOARD_SHORTCUT,
                                editBookmark(bookmarks.get(0)));
                    }
                });


        table.createForBinding(CommandId.BOOKMARK_RENAME)
                .enabledWhen(() -> {
                    SelectionState state = new SelectionState(this, true);
                    return state.canModify && !state.rootSelected;
                })
                .bindRunnable(() -> {
                    // Unlike edit, rename is also enabled for folders, with only the root
                    // excluded, and it always opens the rename dialog.
                    List<SavedQueryNode> bookmarks = getSelectedBookmarks();
                    if (!bookmarks.isEmpty()) {
                        Analytics.INSTANCE.logEditBookmarkOpenedAndBookmarkEdited(getTabType(), QueryActionPoint.KEYBOARD_SHORTCUT,
                                openBookmarkEditor(bookmarks.get(0)));
                    }
                });


        table.createForBinding(CommandId.BOOKMARK_DELETE)
                .enabledWhen(() -> {
                    SelectionState state = new SelectionState(this, true);
                    // In the bookmark manager shared items may be deleted; in other hosts a
                    // selection that includes shared items disables the command.
                    return host instanceof BookmarkTab ? state.canDelete && !state.rootSelected : state.canDelete && !state.rootSelected && !state.sharedSelected;
                })

                .bindRunnable(() -> {

                    // Show prompt for consent
                    List<SavedQueryNode> selected = getSelectedBookmarks();
                    if (!selected.isEmpty()) {
                        // The root is reselected only when deleteSelected reports success, because
                        // the old selection no longer exists.
                        if (deleteSelected()){
                            selectDefault();
                        }
                    }
                });


        table.createForBinding(CommandId.BOOKMARK_DUPLICATE)
                .enabledWhen(() -> {
                    SelectionState state = new SelectionState(this, true);
                    return state.canDelete && !state.rootSelected && host instanceof BookmarkTab;
                })
                .bindRunnable(this::duplicateBookmarks);

    }


    @Override
    protected void onFindReplace() {
        getFilterBar().focusAndSelectFindText();
    }

    /**
     * Any host that is not itself a TabType, including a BookmarkTab, is reported as the bookmark
     * manager.
     */
    final TabType getTabType(){
        if (host instanceof TabType) return (TabType) host;
        return TabType.BOOKMARK_MANAGER;

    }

    /**
     * With count 1 the message reads "...delete the selected item?"; for larger counts "the " is
     * dropped and TextUtils.pluralize forms the noun.
     */
    boolean confirmDelete(int count) {
        return DialogUtils.confirmOkCancel(tree.getShell(), "Confirmation", "Are you sure you would like to delete " + (count == 1 ? "the " : "") + "selected " + TextUtils.pluralize("item", count) + "?");
    }


    /**
     * Returns quietly when the tree is disposed or the feature is denied. It gathers the
     * SavedQueryNodes behind the selected TreeItems, loads all their contents in parallel and
     * waits until every load is done. The HashSet merges equal contents, so selecting the same
     * item twice copies it once. The copies that rebuildFromCollection creates are then selected.
     */
    public void duplicateBookmarks(){
        if (tree.isDisposed()) return;
        // check if user can add/edit saved queries
        if (!AppInfo.checkFeature(tree.getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        List<SavedQueryNode> selectedBookmarks =
                Arrays.stream(tree.getSelection())
                        .map(Widget::getData)
                        .filter(SavedQueryNode.class::isInstance)
                        .map(SavedQueryNode.class::cast)
                        .toList();

        Set<AbstractHistoryItem> contentSet = new HashSet<>();
        TaskRunner.runAndWait(() -> {
            CompletableFuture.allOf(selectedBookmarks.stream()
                            .map(
                                    s -> s.loadContent().thenAccept(contentSet::add)
                            ).toArray(CompletableFuture[]::new))
                    .join();
        });

        if (hasTreeModel()){
            treeModel.prepareForInsert();
            // The expected keys are registered before SourceRegistry.rebuildFromCollection runs. Nodes
            // without a resource are left out of them.
            treeModel.expectItems(selectedBookmarks.stream()
                    .filter(q -> q.getResource() != null)
                    .map(ResourceSection::getKey)
                    .toList());
        }
        treeModel.selectIds(SourceRegistry.rebuildFromCollection(contentSet).stream()
                .map(ResourceNode::getId)
                .toList());

        stateCallback.accept(new SelectionState(this, true));
    }

    public boolean deleteSelected() {
        // With nothing selected it logs and returns false without asking. A cancelled confirmation
        // also returns false. Only resources that are Connection2 go on to the save step.
        List<SavedQueryNode> selectedQueries = getSelectedQueries();
        if (selectedQueries == null || selectedQueries.isEmpty()) {
            Logger.debug("No item selected");
            return false;
        }
        if(!confirmDelete(selectedQueries.size())) {
            return false;
        }
        List<Connection2> collect = selectedQueries.stream()
                .map(ResourceSection::getResource)
                .filter(Connection2.class::isInstance)
                .map(Connection2.class::cast)
                .toList();

        // Runs off the UI thread; the result is awaited so true is returned only once the pruned
        // list has been saved by SourceRegistry.saveResources.
        CompletableFuture<Void> saveTask = CompletableFuture.runAsync(() -> {
            List<Object> fileList = new ArrayList<>();
            List<Connection2> cleanedList = new ArrayList<>();
            // skip items whose source file is already in the list
            for(Connection2 qi : collect){
                // The result depends on order. With A (file 1) before B (whose source file is 1),
                // A is kept and B is skipped. If B came first, both would be kept. Every item's
                // own file id is recorded either way.
                if(fileList.contains(qi.getMetadata().getSourceFileId())){
                    fileList.add(qi.getMetadata().getFileId());
                }
                else {
                    fileList.add(qi.getMetadata().getFileId());
                    cleanedList.add(qi);
                }
            }
            SourceRegistry.saveResources(cleanedList);
        });
        try {
            // Blocks the calling thread until the background save finishes. A failure is unwrapped
            // from the CompletionException, logged, and reported as false.
            saveTask.join();
        } catch (CompletionException e) {
            Logger.error(e.getCause() != null ? e.getCause() : e, "Failed to delete selected items");
            return false;
        }
        return true;
    }





    /** --------------------------------------------------------------------- */
    /** ---                            Preview panel                      --- */
    /** --------------------------------------------------------------------- */


    protected void createPreviewBar(Composite parent) {

        // The collapsed form of the preview pane sits in contentComposite below the splitter. It
        // has a label and a button to reopen the pane, and mouse listeners on both the bar and its
        // label.
        previewBar = new Composite(parent, SWT.BORDER);
        previewBar.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).build());
        previewBar.setLayoutData(GridDataBuilder.swtDefaults().grab(true,false).align(SWT.FILL, SWT.CENTER).build());
        previewBar.addMouseListener(new PreviewMouseListener(this));

        Label label = new Label(previewBar, SWT.NONE);
        label.setText(String.format("%s preview", queryType.getDisplayName()));
        label.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(true,false).build());
        label.addMouseListener(new PreviewLabelMouseListener(this));


        ToolBar toolbar = (ToolBar) WidgetFactory.TOOLBAR.create(previewBar);

        ToolItem button = new ToolItem(toolbar, SWT.PUSH);

        button.setImage(ImageRegistry.getImage(IconName.CollapseUp));

        button.addSelectionListener(new CollapseListener(this));
    }


    /**
     * Shows both splitter panes again. The bar gets height 0 and is excluded from the grid so it
     * takes no space, and the whole subtree is laid out again.
     */
    protected void hidePreview() {

        // un-maximize the tree and hide the preview bar
        splitter.setMaximizedControl(null);

        GridData gd = (GridData) previewBar.getLayoutData();
        gd.heightHint = 0;
        gd.exclude = true;
        previewBar.setVisible(false);
        contentComposite.layout(true, true);
    }



    /** --------------------------------------------------------------------- */
    /** ---                          Preview panel                        --- */
    /** --------------------------------------------------------------------- */


    protected void createHeaderBar(Composite parent) {

        // container composite
        Composite panel = new Composite(parent, SWT.BORDER);
        // The splitter's second pane: a header row with a label and an expand button, followed by
        // the preview panel created in the same container.
        panel.setLayout(GridLayoutBuilder.swtDefaults().spacing(0, 0).margins(0, 0).build());
        panel.setLayoutData(GridDataBuilder.swtDefaults().grab(true,false).align(SWT.FILL, SWT.CENTER).build());

        // container composite holds label and button in left/right
        Composite composite = new Composite(panel, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).build());
        composite.setLayoutData(GridDataBuilder.swtDefaults().grab(true,false).align(SWT.FILL, SWT.CENTER).build());
        composite.addMouseListener(new HeaderMouseListener(this));

        // render a smooth border when appropriate
        composite.addPaintListener(evt -> {
            // The border colour comes from the theme's "smooth-border" entry and falls back to the
            // system gray.
            Color c = Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
            SwtUtils.drawBorder(evt.gc, composite, c, false, true, false, false);
        });

        Label label = new Label(composite, SWT.NONE);
        label.setText(String.format("%s preview", queryType.getDisplayName()));
        label.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).build());
        label.addMouseListener(new DoubleClickAdapter(this));

        ToolBar toolbar = (ToolBar) WidgetFactory.TOOLBAR.create(composite);

        ToolItem button = new ToolItem(toolbar, SWT.PUSH);
        button.setImage(ImageRegistry.getImage(IconName.ExpandDown));
        button.addSelectionListener(new ExpandListener(this));

        createPreviewPanel(panel);
    }

    /**
     * Maximizes the tree pane, which hides the header and preview pane, and shows the one-line bar
     * in its place. -1 is SWT.DEFAULT, so the bar's preferred height is restored.
     */
    protected void showPreview() {

        splitter.setMaximizedControl(treeComposite);

        GridData gd = (GridData) previewBar.getLayoutData();
        gd.heightHint = -1;
        gd.exclude = false;
        previewBar.setVisible(true);
        contentComposite.layout(true, true);
    }

    private void createPreviewPanel(Composite contentComposite) {
        previewPanel = new PreviewPanel(contentComposite, host);
    }

    /** --------------------------------------------------------------------- */
    /** ---                            Columns                            --- */
    /** --------------------------------------------------------------------- */


    private void setupColumns() {

        // Columns appear in creation order: name, status (sharing and BookmarkTab only), modified,
        // and modified-by (sharing and BookmarkTab only). With all four the weights are
        // 40:15:30:30.
        TreeViewerColumn nameColumn = createNameColumn();

        TreeViewerColumn statusColumn = null;

        // Status Column
        if (Feature.TEAM_SHARING.isEnabled() && host instanceof BookmarkTab) {
            statusColumn = createStatusColumn();
        }

        //Modified Column
        createModifiedColumn();

        if (Feature.TEAM_SHARING.isEnabled() && (host instanceof BookmarkTab)) {
            //LastModifiedBy Column
            createModifiedByColumn();
        }

        if (Feature.TEAM_SHARING.isEnabled()
                && (host instanceof BookmarkTab) && !Platform.isLinux()) {

            final TreeViewerColumn statusCol = statusColumn;

            // Draw icon must follow the column
            tree.addPaintListener(new PaintListener() {
                @Override
                public void paintControl(PaintEvent e) {

                    if (tree.getItemCount() == 0) return;
                    // Centres the icon in the status column. For a name column 200 wide and a
                    // status column 55 wide, iconX is 200 + 27 - 8 = 219.
                    int iconX = nameColumn.getColumn().getWidth() + (statusCol != null ? statusCol.getColumn().getWidth() / 2 : 0) - 8;
                    int heightRow = tree.getItemHeight();
                    int m = 0;
                    Point p = new Point(0, 0);
                    // Probes the visible rows from the top of the client area, one item height at
                    // a time. It stops at the first point with no item or with an item without
                    // data, and draws row m's icon at y = 3 + rowHeight * m.
                    while (true) {
                        TreeItem item = tree.getItem(p);
                        if (item == null) {
                            return; // no more rows
                        }
                        TreeNode selected = (TreeNode) item.getData();
                        if (selected == null) return;
                        Image statusImage = getStatusImage(selected);
                        if (statusImage != null) {
                            e.gc.drawImage(statusImage, iconX, 3 + heightRow * m);
                        }
                        p.y = p.y + heightRow;
                        m++;
                    }
                }
            });
        }
    }

    private TreeViewerColumn createNameColumn(){
        // Name column
        TreeViewerColumn nameColumn = new TreeViewerColumn(viewer, SWT.NONE);
        columnLayout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(40));
        nameColumn.getColumn().setText(ColumnType.NAME.getDescription(queryType));
        nameColumn.setLabelProvider(new NameLabelProvider(this));

        // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because upper-case
        // letters have lower code points.
        addSortableColumn(nameColumn.getColumn(),
                (BiFunction<SavedQueryNode, SavedQueryNode, Integer>)
                        (row1, row2) -> row1.getName().compareTo(row2.getName()));

        return nameColumn;
    }

    private TreeViewerColumn createStatusColumn(){
        // Status Column
        TreeViewerColumn statusColumn = new TreeViewerColumn(viewer, SWT.NONE);
        columnLayout.setColumnData(statusColumn.getColumn(), new ColumnWeightData(15));
        statusColumn.getColumn().setText(ColumnType.STATUS.getDescription(queryType));

        // The status column is 30 pixels on Linux and 55 elsewhere, and it cannot be resized.
        statusColumn.getColumn().setWidth(Platform.isLinux() ? 30 : 55);
        statusColumn.getColumn().setResizable(false);

        // Linux gets a label provider. Other platforms get the icon provider, while the icons
        // themselves are painted by the tree paint listener in setupColumns.
        statusColumn.setLabelProvider(Platform.isLinux() ? new StatusLabelProvider(this) : new StatusIconProvider());

        // Tooltips are turned on for the whole viewer, not only for this column.
        ColumnViewerToolTipSupport.enableFor(viewer);

        return statusColumn;
    }

    /**
     * Only non-folder saved queries get an icon: a Connection2 that holds a lock gets the locked
     * icon, and any other such node gets the dot.
     */
    public Image getStatusImage(TreeNode node) {
        if (node instanceof SavedQueryNode) {
            SavedQueryNode bk = (SavedQueryNode) node;
            if (bk.isFolder()) return null;
            SharedItem si = bk.getResource();
            if (si instanceof Connection2 && ((Connection2) si).getLock() != null) {
                return ImageRegistry.getImage(IconName.LockLocked);
            }
            return ImageRegistry.getImage(IconName.SliderDotEnabled);
        }
        return null;
    }

    private void createModifiedColumn(){
        // Modified column
        TreeViewerColumn lastModifiedColumn = new TreeViewerColumn(viewer, SWT.NONE);
        columnLayout.setColumnData(lastModifiedColumn.getColumn(), new ColumnWeightData(30));
        lastModifiedColumn.getColumn().setText(ColumnType.LAST_MODIFIED.getDescription(queryType));
        lastModifiedColumn.setLabelProvider(new LastModifiedLabelProvider(this));

        // Orders rows by the last-used time in their metadata, compared through TimeFormatter.
        addSortableColumn(lastModifiedColumn.getColumn(),
                (BiFunction<SavedQueryNode, SavedQueryNode, Integer>)
                        (row1, row2) -> TimeFormatter.compare(row1.getMetadata().getLastUsed(), row2.getMetadata().getLastUsed()));
    }

    private void createModifiedByColumn(){

        // Modified By column
        TreeViewerColumn lastModifiedByColumn = new TreeViewerColumn(viewer, SWT.NONE);
        columnLayout.setColumnData(lastModifiedByColumn.getColumn(), new ColumnWeightData(30));
        lastModifiedByColumn.getColumn().setText(ColumnType.LAST_MODIFIED_BY.getDescription(queryType));
        lastModifiedByColumn.setLabelProvider(new ModifiedByLabelProvider(this));

        addSortableColumn(lastModifiedByColumn.getColumn(),
                (BiFunction<SavedQueryNode, SavedQueryNode, Integer>)
                        (row1, row2) -> {
                    // Missing authors sort first. Two nulls, or equal names, give 0; null against
                    // "bob" gives -1; otherwise the names compare as plain strings.
                    String lmb1 = row1.getMetadata().getModifiedBy();
                    String lmb2 = row2.getMetadata().getModifiedBy();
                    if (Objects.equals(lmb1, lmb2)) return 0;
                    if (lmb1 == null) return -1;
                    if (lmb2 == null) return 1;
                    return lmb1.compareTo(lmb2);
                });
    }


    private void onSelectionUpdated(EventObject evt) {
        if (evt == null) return;
        // render the selection in the preview panel
        updatePreview();
    }

    /**
     * Does nothing when saved queries are not licensed. No selection or a folder clears the
     * preview right away. A saved query loads its content asynchronously; the language, the
     * content and then the callback are applied on the UI thread. SQL is chosen only when the
     * loaded resource type matches the SQL query type, and a null load shows no content in JSON
     * mode.
     */
    final void updatePreview() {
        // check if user can add/edit saved queries
        if (!AppInfo.checkFeature(tree.getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        TreeNode obj = getCurrentItem();

        if (previewPanel != null && (obj == null || obj instanceof QueryNode)) {

            previewPanel.setLanguage(CodeLanguage.JAVA_JSON);
            previewPanel.setContent(null);
            selectionCallback.accept(obj);

        } else if (obj instanceof SavedQueryNode) {
            SavedQueryNode fileNode = (SavedQueryNode) obj;

            fileNode.loadContent().thenAccept(gb -> {
                CodeLanguage lang = gb != null && gb.getResourceType().equals(QueryBookmark.sqlQueryType())
                        ? CodeLanguage.SQL : CodeLanguage.JAVA_JSON;
                SwtUtils.asyncExec(tree, (Runnable)() -> {
                    previewPanel.setLanguage(lang);
                    previewPanel.setContent(gb);
                    selectionCallback.accept(obj);
                });
            });
        }

    }


    /** --------------------------------------------------------------------- */
    /** ---                            Tree state                         --- */
    /** --------------------------------------------------------------------- */

    public boolean isEmpty() {
        // Counts only top-level items; a missing tree counts as empty.
        if(tree==null) return true;
        return tree.getItems().length == 0;
    }

    public Tree getTree() {
        return tree;
    }

    /**
     * Returns a new mutable list of the SavedQueryNodes behind the selected rows and skips other
     * node kinds. getSelectedBookmarks below applies the same rule.
     */
    public List<SavedQueryNode> getSelectedQueries() {
        if (tree == null) {
            return Collections.emptyList();
        }

        TreeItem[] selection = tree.getSelection();
        List<SavedQueryNode> saved = new ArrayList<>();

        for (TreeItem item: selection) {
            Object data = item.getData();
            if (data instanceof SavedQueryNode) {
                saved.add((SavedQueryNode) data);
            }
        }

        return saved;
    }

    public List<SavedQueryNode> getSelectedBookmarks() {
        if (tree == null) {
            return Collections.emptyList();
        }

        TreeItem[] selection = tree.getSelection();
        List<SavedQueryNode> bookmarks = new ArrayList<>();

        for (TreeItem item: selection) {
            Object data = item.getData();
            if (data instanceof SavedQueryNode) {
                bookmarks.add((SavedQueryNode) data);
            }
        }

        return bookmarks;
    }

    /**
     * Expands one level only: a folder-like node opens itself, and any other saved query opens its
     * direct parent. Higher ancestors are not touched. The assert is checked only when assertions
     * are enabled.
     */
    public void expandAncestors(TreeNode child) {
        // folder-like nodes expand themselves; other nodes expand their parent
        if (child instanceof QueryNode ||
                (child instanceof SavedQueryNode && ((SavedQueryNode)child).isFolder())) {
            if (!viewer.getExpandedState(child)) {
                this.contentProvider.expandNode(child);
            }
        } else {
            assert (child instanceof SavedQueryNode);
            if (!viewer.getExpandedState(child.getParent())) {
                this.contentProvider.expandNode(child.getParent());
            }
        }
    }

    /**
     * A single selected QueryNode takes priority; otherwise the first selected SavedQueryNode is
     * used; with neither, the result is null.
     */
    public TreeNode getCurrentItem() {
        return getSelectedFolder() != null ?
                getSelectedFolder() :
                !getSelectedBookmarks().isEmpty() ?
                (TreeNode) getSelectedBookmarks().get(0) :
                null;
    }

    /**
     * Gives a folder only when exactly one row is selected and its data is a QueryNode.
     * Multi-selections always give null.
     */
    public QueryNode getSelectedFolder() {
        QueryNode selectedFolder = null;
        if (tree == null) {
            return selectedFolder;
        }

        TreeItem[] selection = tree.getSelection();
        long count = Arrays.stream(selection).count();
        if (count == 1L) {
            for (TreeItem item: selection) {
                Object data = item.getData();
                if (data instanceof QueryNode) {
                    selectedFolder = (QueryNode)data;
                }
            }
        }

        return selectedFolder;
    }

    public void refreshFilterBar() {
        if(!SwtUtils.isNullOrDisposed(filterBar))
            filterBar.focusAndSelectFindText();
    }



    /** --------------------------------------------------------------------- */
    /** ---                        Search Panel                           --- */
    /** --------------------------------------------------------------------- */

    private void applyExpandState() {
        // expand everything while a search is active; once it ends, collapse
        // back to the top level and restore the stored expansion state.
        if (isOpen()) {
            // Expands everything again on each call while search text is present. After the search
            // ends, the tree collapses to level 2, showing the top level and its children, and
            // autoExpanded is reset.
            if (!autoExpanded) {
                autoExpanded = true;
            }

            viewer.expandAll();

        } else if (autoExpanded) {
            runWithoutRedraw(() -> {
                viewer.collapseAll();
                viewer.expandToLevel(2);
                treeModel.decorateTree();
            });

            autoExpanded = false;
        }
    }

    private void refreshTreeItems() {
        runWithoutRedraw(() -> treeModel.decorateTree());
    }

    /** --------------------------------------------------------------------- */
    /** ---                         Tool Panel                            --- */
    /** --------------------------------------------------------------------- */


    @Override
    public void setEnabledState(boolean enabled, boolean force) {
        filterBar.setBarVisible(enabled, force);
        filterBar.focusAndSelectFindText();
    }

    /**
     * Counts matches over every node, starting from the root items and walking depth-first with a
     * stack. Only SavedQueryNodes are counted, so matching folders of the QueryNode kind are not.
     * Without matchCase both sides are lower-cased: "Rep" matches "Monthly Report". The selection
     * is then cleared and the expansion updated for the search.
     */
    @Override
    public int addItem(String find, boolean matchCase, boolean wordMatch) {

        String query = matchCase ? find : find.toLowerCase();
        Stack<TreeNode> stack = new Stack<>();
        stack.addAll(treeModel.getRootItems());
        List<SavedQueryNode> matchedNodes = new ArrayList<>();

        while(!stack.isEmpty()){
            TreeNode cur = stack.pop();

            String name = matchCase ? cur.getName() : cur.getName().toLowerCase();
            if(name.contains(query) && cur instanceof SavedQueryNode) {
                matchedNodes.add((SavedQueryNode) cur);
            }

            if(!cur.getChildren().isEmpty()) {
                stack.addAll(cur.getChildren());
            }
        }

        viewer.setSelection(StructuredSelection.EMPTY);
        selectionCallback.accept(null);
        applyExpandState();

        return matchedNodes.size();
    }

    @Override
    public void refreshView() {
        // Runs the current search again, so the match count and expansion follow tree changes.
        if (filterBar.hasSearchText()) {
            filterBar.searchWithCurrentText();
        }
    }

    @Override
    public boolean isItemVisible(int index) {
        return true;
    }

    @Override
    public void reset() {
        viewer.setSelection(StructuredSelection.EMPTY);
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public void save() {

    }

    @Override
    public void close() {

    }

    @Override
    public boolean isOpen() {
        // Search text in the filter bar is what counts as "open", and applyExpandState uses this
        // to expand or collapse the tree.
        return filterBar.hasSearchText();
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void setMenu(Menu menu) {

    }

    @Override
    public void setBusy(boolean busy) {
        // The tree refreshes on every change in busy state; the expansion is recomputed only when
        // it becomes idle.
        viewer.refresh();
        if (!busy) {
            applyExpandState();
        }
    }

    @Override
    public boolean isBusy() {
        return filterBar.isUsable();
    }

    @Override
    public boolean isReadOnly() {
        // A disposed tree counts as read-only.
        return viewer.getTree().isDisposed();
    }

    /**
     * Call this any time the selected node content has changed.
     */
    final void notifyChanged() {
        // Reloads the preview, lays out a BookmarkTab host again for the new preview size, and
        // reports the state so commands are enabled again against the changed content.
        updatePreview();
        if(host instanceof BookmarkTab){
            ((BookmarkTab) host).layout(true,true);
        }
        stateCallback.accept(new SelectionState(this, true));
    }

}
