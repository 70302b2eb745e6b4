package app.compare2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.compare.ui.ComparisonConfigDialog;
import app.comparison.CollectionConfig;
import app.comparison.CompareMode;
import app.comparison.ComparisonConfig;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import t3.compare.compare2.model.ComparisonDescriptor;
import t3.compare.sync.ComparisonTab;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The compare view of a data compare and sync task: the source and the target trees (connections,
 * their databases and collections), the list of collection pairs to compare with its Configure and
 * Remove menu, and the Compare button. A collection chosen in each tree becomes a pair on a
 * double-click; the collections of the pairs selected in the list show in the pair's colour in
 * the trees.
 */
public class ComparePresenter extends Composite {

    /** The tab that shows this view; its comparison set is the one edited here. */
    final ComparisonTab comparisonView;
    final TableViewer viewer;
    final Menu contextMenu;
    /** The rows of the list, in the order of the comparison set's descriptors. */
    List<TableItem> tableItems = new ArrayList<>();
    final Color differingForeground;
    /** The connections of the source tree, then of the target tree. */
    final List<OpenConnection> sourceConnections = new ArrayList<>();
    final List<OpenConnection> targetConnections = new ArrayList<>();
    /** The source tree. */
    final Tree treeControl;
    final Tree targetTree;
    final Button compareButton;
    /** The connections this view opened itself; closed with it. */
    private final List<OpenConnection> ownConnections = new ArrayList<>();

    public ComparePresenter(Composite parent, ComparisonTab comparisonView, boolean runnable) {
        super(parent, SWT.NONE);
        this.comparisonView = comparisonView;
        this.differingForeground = getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
        setLayout(GridLayoutBuilder.create().columns(1).margins(0, 0).build());

        SashForm trees = new SashForm(this, SWT.HORIZONTAL);
        trees.setLayoutData(GridDataBuilder.create().fill(true, true).build());
        treeControl = createTree(trees, "Source");
        treeControl.addListener(SWT.Expand, new SourceTreeListener(this));
        treeControl.addListener(SWT.EraseItem, new SourceTreeListener(this));
        treeControl.addListener(SWT.Selection, new SourceTreeListener(this));
        targetTree = createTree(trees, "Target");
        for (int type : new int[] { SWT.Expand, SWT.EraseItem, SWT.Selection }) {
            targetTree.addListener(type, e -> handleTreeEvent(TreeSide.TargetTree, e));
        }
        treeControl.addMouseListener(new ItemDoubleClickListener(this));
        targetTree.addMouseListener(new ItemDoubleClickListener(this));

        viewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLayoutData(GridDataBuilder.create().fill(true, true).build());
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        addColumn("Source", new SourceLabelProvider(this));
        addColumn("Database", new SourceConnectionLabelProvider(this));
        addColumn("Collection", new SourceConnectionWithFieldsLabelProvider(this));
        addColumn("", new ArrowLabelProvider(this));
        addColumn("Target", new TargetLabelProvider(this));
        addColumn("Database", new TargetConnectionLabelProvider(this));
        addColumn("Collection", new TargetConnectionWithFieldsLabelProvider(this));
        viewer.getTable().addListener(SWT.EraseItem, new DiffRowColorizer(this));
        viewer.getTable().addMouseListener(new DoubleClickListener(this));
        viewer.getTable().addSelectionListener(new RedrawSelectionListener(this));
        viewer.getTable().addFocusListener(new FocusRefreshListener(this));
        contextMenu = new Menu(viewer.getTable());
        contextMenu.addMenuListener(new ContextMenuListener(this));
        viewer.getTable().setMenu(contextMenu);

        Composite buttons = new Composite(this, SWT.NONE);
        buttons.setLayout(GridLayoutBuilder.create().columns(2).margins(0, 0).build());
        Button refreshButton = new Button(buttons, SWT.PUSH);
        refreshButton.setText("Refresh");
        refreshButton.addSelectionListener(new RefreshSelectionListener(this));
        compareButton = new Button(buttons, SWT.PUSH);
        compareButton.setText("Compare");
        compareButton.addSelectionListener(new CompareButtonListener(this));
        compareButton.setVisible(runnable);

        addDisposeListener(e -> ownConnections.forEach(OpenConnection::close));
    }

    private static Tree createTree(Composite parent, String title) {
        Composite side = new Composite(parent, SWT.NONE);
        side.setLayout(GridLayoutBuilder.create().columns(1).margins(0, 0).build());
        new Label(side, SWT.NONE).setText(title);
        Tree tree = new Tree(side, SWT.BORDER | SWT.SINGLE);
        tree.setLayoutData(GridDataBuilder.create().fill(true, true).build());
        return tree;
    }

    private void addColumn(String title, IStyledLabelProvider provider) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.LEFT);
        column.getColumn().setText(title);
        column.getColumn().setWidth(title.isEmpty() ? 30 : 120);
        column.setLabelProvider(new DelegatingStyledCellLabelProvider(provider));
    }

    /**
     * Shows the task's connections in the trees (the task's own ones first, then the other open
     * connections) and its pairs in the list.
     *
     * @param sources the saved source connections of the task
     * @param targets the saved target connections of the task
     */
    public void initialize(List sources, List targets) {
        fillTree(treeControl, sourceConnections, sources);
        fillTree(targetTree, targetConnections, targets);
        viewer.setInput(comparisonView.getResult().getDescriptors());
        showPairs();
    }

    private void fillTree(Tree tree, List<OpenConnection> connections, List saved) {
        List<OpenConnection> open = ConnectionManager.getInstance().getOpenConnections();
        for (Object config : saved) {
            if (config == null) continue;
            OpenConnection connection = open.stream()
                    .filter(c -> Objects.equals(c.getId(), ((Connection2) config).getId())).findFirst().orElse(null);
            if (connection == null) {
                connection = new OpenConnection((Connection2) config);
                ownConnections.add(connection);
            }
            connections.add(connection);
        }
        for (OpenConnection connection : open) {
            if (connections.stream().noneMatch(c -> Objects.equals(c.getId(), connection.getId()))) {
                connections.add(connection);
            }
        }
        for (OpenConnection connection : connections.subList(tree.getItemCount(), connections.size())) {
            TreeItem item = new TreeItem(tree, SWT.NONE);
            item.setText(connection.getName());
            item.setData(connection);
            new TreeItem(item, SWT.NONE);
        }
    }

    /**
     * The events of both trees: an expanded connection or database lists its databases or
     * collections; a collection of a pair selected in the list is drawn in the pair's colour; a new
     * selection updates the state of the view.
     */
    void handleTreeEvent(TreeSide side, Event e) {
        TreeItem item = (TreeItem) e.item;
        switch (e.type) {
            case SWT.Expand:
                if (item.getItemCount() == 1 && item.getItem(0).getData() == null) {
                    item.getItem(0).dispose();
                    loadChildren(item);
                }
                break;
            case SWT.EraseItem:
                if (!(item.getData() instanceof CollectionConfig) || (e.detail & SWT.SELECTED) != 0) return;
                CollectionConfig collection = (CollectionConfig) item.getData();
                for (Object selected : viewer.getStructuredSelection().toList()) {
                    ComparisonDescriptor descriptor = (ComparisonDescriptor) selected;
                    CollectionConfig paired = side == TreeSide.SourceTree ? descriptor.getSource() : descriptor.getTarget();
                    if (sameCollection(paired, collection)) {
                        e.gc.setBackground(descriptor.getColor());
                        e.gc.fillRectangle(e.x, e.y, e.width, e.height);
                        e.detail &= ~SWT.BACKGROUND;
                    }
                }
                break;
            default:
                updateState();
        }
    }

    private void loadChildren(TreeItem item) {
        try {
            if (item.getData() instanceof OpenConnection) {
                for (String database : ((OpenConnection) item.getData()).getDatabaseNames()) {
                    TreeItem child = new TreeItem(item, SWT.NONE);
                    child.setText(database);
                    child.setData(database);
                    new TreeItem(child, SWT.NONE);
                }
            } else {
                OpenConnection connection = (OpenConnection) item.getParentItem().getData();
                String database = (String) item.getData();
                for (String name : connection.listCollectionsSync(database, false)) {
                    TreeItem child = new TreeItem(item, SWT.NONE);
                    child.setText(name);
                    child.setData(new CollectionConfig(connection.getId(), database, name, CollectionConfig.jf, CollectionConfig.jg));
                }
            }
        } catch (Exception ex) {
            Logger.error(ex, "Couldn't list {}", item.getText());
            DialogUtils.showError(getShell(), "Couldn't list " + item.getText(), ex);
        }
    }

    private static boolean sameCollection(CollectionConfig a, CollectionConfig b) {
        return a != null && Objects.equals(a.getConnectionId(), b.getConnectionId())
                && Objects.equals(a.getDatabaseName(), b.getDatabaseName())
                && Objects.equals(a.getCollectionName(), b.getCollectionName());
    }

    /**
     * Adds the pair of the collection selected in the source tree and the one selected in the
     * target tree, compared on _id in all fields; nothing while either side has no collection
     * selected, or while the list has that pair already.
     */
    void openSelection() {
        CollectionConfig source = selectedCollection(treeControl);
        CollectionConfig target = selectedCollection(targetTree);
        ComparisonSet set = comparisonView.getResult();
        if (source == null || target == null || set.getDescriptors().stream()
                .anyMatch(d -> sameCollection(d.getSource(), source) && sameCollection(d.getTarget(), target))) return;
        set.getDescriptors().add(new ComparisonDescriptor(new ComparisonConfig(source.copy(), target.copy(), true,
                null, CompareMode.ALL_FIELDS, null, null)));
        List<UUID> sourceIds = new ArrayList<>(set.getSourceIds());
        if (!sourceIds.contains(source.getConnectionId())) sourceIds.add(source.getConnectionId());
        set.setSourceIds(sourceIds);
        List<UUID> targetIds = new ArrayList<>(set.getTargetIds());
        if (!targetIds.contains(target.getConnectionId())) targetIds.add(target.getConnectionId());
        set.setTargetIds(targetIds);
        showPairs();
    }

    private static CollectionConfig selectedCollection(Tree tree) {
        TreeItem[] selection = tree.getSelection();
        return selection.length == 1 && selection[0].getData() instanceof CollectionConfig
                ? (CollectionConfig) selection[0].getData() : null;
    }

    /**
     * Opens the settings of the selected pair (match fields, compared fields, filter, projection).
     */
    void configureSelected() {
        IStructuredSelection selection = viewer.getStructuredSelection();
        if (selection.isEmpty()) return;
        ComparisonDescriptor descriptor = (ComparisonDescriptor) selection.getFirstElement();
        if (!descriptor.isValid()) return;
        new ComparisonConfigDialog(getShell(), descriptor.getConfig(),
                savedConnection(sourceConnections, descriptor.getSource()),
                savedConnection(targetConnections, descriptor.getTarget())).open();
        showPairs();
    }

    private static Connection2 savedConnection(List<OpenConnection> connections, CollectionConfig config) {
        for (OpenConnection connection : connections) {
            if (Objects.equals(connection.getId(), config.getConnectionId())) return connection.getConfig();
        }
        return ConnectionManager.getInstance().getConnection(config.getConnectionId());
    }

    /**
     * Takes the selected pairs off the comparison list, and the connections that no pair left
     * uses off the set's (a run opens each of them, and ends at the first it can't open).
     */
    void removeSelected() {
        ComparisonSet set = comparisonView.getResult();
        set.getDescriptors().removeAll(viewer.getStructuredSelection().toList());
        set.setSourceIds(set.getDescriptors().stream().map(ComparisonDescriptor::getSource).filter(Objects::nonNull).map(CollectionConfig::getConnectionId).distinct().collect(Collectors.toList()));
        set.setTargetIds(set.getDescriptors().stream().map(ComparisonDescriptor::getTarget).filter(Objects::nonNull).map(CollectionConfig::getConnectionId).distinct().collect(Collectors.toList()));
        showPairs();
    }

    /**
     * Runs the comparisons of the list.
     */
    void compare() {
        comparisonView.compare();
    }

    /**
     * Compare is offered while the list has pairs and all of them are complete.
     */
    void updateState() {
        List<ComparisonDescriptor> descriptors = comparisonView.getResult().getDescriptors();
        compareButton.setEnabled(!descriptors.isEmpty() && descriptors.stream().allMatch(ComparisonDescriptor::isValid));
    }

    /**
     * Reads the databases and collections of the trees' connections again: each connection folds
     * up and lists them anew when expanded; a connection opened since is added. Then shows the
     * pairs again.
     */
    void refresh() {
        for (Tree tree : new Tree[] { treeControl, targetTree }) {
            for (TreeItem item : tree.getItems()) {
                item.setExpanded(false);
                Arrays.stream(item.getItems()).forEach(TreeItem::dispose);
                new TreeItem(item, SWT.NONE);
            }
        }
        fillTree(treeControl, sourceConnections, List.of());
        fillTree(targetTree, targetConnections, List.of());
        showPairs();
    }

    /**
     * Shows the pairs of the comparison set again and repaints the trees.
     */
    void showPairs() {
        viewer.refresh();
        tableItems = Arrays.asList(viewer.getTable().getItems());
        treeControl.redraw();
        targetTree.redraw();
        updateState();
    }
}
