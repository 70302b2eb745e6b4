package app.diff.view;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;
import app.comparison.FieldMatcherList;
import app.utils.connman.OpenConnection;
import app.utils.docsview.DocsViewMode;
import app.utils.document.DocNode;
import app.utils.document.RichDocument;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.compare.CompareSide;
import t3.utils.export.ExportFormat;
import t3.utils.format.DocumentFormatter;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Two document trees side by side, the source documents of a page on the left and their target
 * counterparts on the right, with a header naming the two sides and a status bar. The rows to
 * compare are comparison states; a subclass fetches the pages ({@link #loadPage}) and builds the
 * trees ({@link #createViews}).
 */
public abstract class BaseCompareView extends Composite {

    /** Header: the two sides' titles. */
    Composite historyPanel;
    Composite collectionPanel;
    CLabel historyLabel;
    CLabel collectionLabel;
    String collectionName;

    /** The two trees and the layer between them. */
    CompareTreePanel leftView;
    CompareTreePanel rightView;
    CompareTreePanel primaryView;
    ColumnHandler leftHandler;
    ColumnHandler rightHandler;
    Composite lineLayer;
    final DocsViewMode panelOptions;

    /** Status bar. */
    Composite toolBarPanel;
    ToolBar toolBar;
    Image toolImage = ImageRegistry.get(IconName.ExpandDown);
    ProgressBar progressBar;
    Label progressLabel;
    Text pageSizeText;
    MenuItem differingOnlyItem;

    /** The rows to compare, the rows of the page shown and its documents. */
    List rows = new ArrayList<>();
    final List items = new ArrayList<>();
    List filteredEntries = new ArrayList<>();
    RichDocument sourceColumn = RichDocument.createDocument("Source");
    RichDocument targetColumn = RichDocument.createDocument("Target");
    int pageSize = AppPreferences.getInstance().getPageSize();
    int pageOffset;
    long totalCount;

    OpenConnection connection;
    ComparisonConfig config;
    FieldMatcherList matchFields = new FieldMatcherList();
    FieldMatcherList ignoredFields = new FieldMatcherList();
    CollectionConfig sourceNamespace;
    CollectionConfig targetNamespace;
    private ContainerTabItem callbacks;
    private Consumer<Boolean> toolbarListener;
    private int lineMode;

    /**
     * @param keysFirst each page starts afresh: the rows expanded on one page are not kept for the next
     * @param matchTypes values are shown with their types (NumberLong(1) rather than 1), so that
     *        a difference of type shows
     */
    protected BaseCompareView(Composite parent, DocsViewMode mode, boolean keysFirst, boolean matchTypes) {
        super(parent, SWT.NONE);
        this.panelOptions = mode;
        setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).equalWidth(false).spacing(0, 0).create());
        createHeader(this);
        createViews(new DocumentFormatter().withFormat(matchTypes ? ExportFormat.JSON_MONGOSH : ExportFormat.JSON_SIMPLE_MULTILINE),
                keysFirst);
        attachModels();
        createPagingControls();
        createToolBar();
    }

    // ------------------------------------------------------------ building

    /** Builds the header of the two sides' titles. */
    protected abstract void createHeader(Composite parent);

    /** Fills the header: the two titles, then the buttons, in one row. */
    void fillHeader(Composite panel) {
        createCollectionLabels(panel);
        Composite buttonPanel = new Composite(panel, SWT.NONE);
        buttonPanel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.END, SWT.CENTER).create());
        buttonPanel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).create());
        createButtons(buttonPanel);
        ((org.eclipse.swt.layout.GridLayout) panel.getLayout()).numColumns = panel.getChildren().length;
    }

    protected abstract void createCollectionLabels(Composite panel);

    protected abstract void createButtons(Composite buttonPanel);

    /** Builds the left tree, the line layer and the right tree, in this order. */
    abstract void createViews(DocumentFormatter formatter, boolean transientModel);

    /** Gives the trees their column handlers. */
    protected abstract void attachModels();

    /** Builds the status bar; returns its panel. */
    protected abstract Composite createToolBar();

    /** The field for the number of rows per page. */
    protected void createPagingControls() {
        pageSizeText = new Text(this, SWT.BORDER);
        pageSizeText.setText(String.valueOf(pageSize));
        pageSizeText.setLayoutData(GridDataBuilder.fillDefaults().span(3, 1).create());
        pageSizeText.addListener(SWT.DefaultSelection, e -> {
            pageSize = getPageSize();
            reloadPage(pageOffset);
        });
    }

    /** Hooks the painting and tree listeners that need the trees filled. */
    abstract void updateLayout();

    /**
     * The themed painting of the rows' background on Windows, in place of the native one: the
     * colour of the row's difference, or the theme's background.
     */
    Listener createEraseListener() {
        return new Listener() {
            @Override
            public void handleEvent(Event event) {
                if ((event.detail & SWT.SELECTED) != 0 || !(event.item.getData() instanceof DocNode)) {
                    return;
                }
                ColumnHandler handler = ((TreeItem) event.item).getParent() == leftView.getViewer().getTree()
                        ? leftHandler : rightHandler;
                Color background = handler == null ? null : handler.getBackground((DocNode) event.item.getData());
                event.gc.setBackground(background != null ? background
                        : Theme.colorFor("primary-background", getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND)));
                event.gc.fillRectangle(event.x, event.y, event.width, event.height);
                event.detail &= ~SWT.BACKGROUND;
            }
        };
    }

    /**
     * The second tree follows the first: it scrolls with it and expands or collapses the row of
     * the same field of the same document.
     */
    void linkViews(CompareTreePanel from, CompareTreePanel to) {
        Tree source = from.getViewer().getTree();
        Tree target = to.getViewer().getTree();
        source.getVerticalBar().addListener(SWT.Selection, e -> {
            TreeItem top = source.getTopItem();
            while (top != null && top.getParentItem() != null) {
                top = top.getParentItem();
            }
            int index = top == null ? -1 : source.indexOf(top);
            if (index >= 0 && index < target.getItemCount()) {
                target.setTopItem(target.getItem(index));
            }
        });
        source.addListener(SWT.Expand, e -> follow(to, (TreeItem) e.item, true));
        source.addListener(SWT.Collapse, e -> follow(to, (TreeItem) e.item, false));
    }

    private static void follow(CompareTreePanel to, TreeItem item, boolean expanded) {
        TreeItem match = item.getData() instanceof DocNode
                ? findItem(to.getViewer().getTree().getItems(), (DocNode) item.getData()) : null;
        if (match != null && match.getExpanded() != expanded) {
            to.getViewer().getTreeViewer().setExpandedState(match.getData(), expanded);
        }
    }

    /** The row showing the field of the same path in the document of the same _id. */
    static TreeItem findItem(TreeItem[] items, DocNode node) {
        for (TreeItem item : items) {
            if (item.getData() instanceof DocNode) {
                DocNode other = (DocNode) item.getData();
                if (other.getPath().equals(node.getPath()) && other.getDocument() != null && node.getDocument() != null
                        && java.util.Objects.equals(other.getDocument().getKeyedValue(), node.getDocument().getKeyedValue())) {
                    return item;
                }
                TreeItem found = findItem(item.getItems(), node);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------ rows and pages

    /** Fetches rowsPerPage rows from offset on and shows them. */
    public abstract void loadPage(int offset, int rowsPerPage);

    /** Fetches the page from the given row on again. */
    public abstract void reloadPage(int rowsPerPage);

    /** Reloads the page shown. */
    public void refresh() {
        reloadPage(pageOffset);
    }

    /** The number of rows per page. */
    protected int getPageSize() {
        return pageSize;
    }

    public int getRowCount() {
        return rows.size();
    }

    /** Shows the rows from start to end (exclusive). */
    public void setRowRange(int start, int end) {
        pageSize = end - start;
        loadPage(start, pageSize);
    }

    public void setRange(int start, int end) {
        setRowRange(start, end);
    }

    /** The comparison states to page through. */
    public void setEntries(List entries) {
        this.rows = entries == null ? new ArrayList<>() : entries;
    }

    /** The comparison states that the current filter keeps. */
    public void setFilteredEntries(List filteredEntries) {
        this.filteredEntries = filteredEntries;
    }

    /** The comparison states of the page the job compared last. */
    public void setJobItems(List jobItems) {
        items.clear();
        if (jobItems != null) {
            items.addAll(jobItems);
        }
    }

    /** Empties both trees. */
    void clearRows() {
        sourceColumn = RichDocument.createDocument("Source");
        targetColumn = RichDocument.createDocument("Target");
        if (!SwtUtils.isDisposed(leftView)) {
            leftView.select(CompareSide.SOURCE);
            rightView.select(CompareSide.TARGET);
        }
    }

    /** Shows the documents of the page that starts at the given row. */
    void showPage(int from) {
        pageOffset = from;
        items.clear();
        if (from < rows.size()) {
            items.addAll(rows.subList(from, Math.min(from + pageSize, rows.size())));
        }
        leftView.select(CompareSide.SOURCE);
        rightView.select(CompareSide.TARGET);
        onPageShown(from);
    }

    /** Called once the page starting at the given row is shown. */
    protected void onPageShown(int toPage) {
        layout(true, true);
    }

    // ------------------------------------------------------------ status

    /** Shows the message in the status bar; an error is shown in the error colour. */
    void setStatus(String message, boolean error) {
        if (SwtUtils.isDisposed(progressLabel)) {
            return;
        }
        progressLabel.setText(message);
        progressLabel.setForeground(error ? getDisplay().getSystemColor(SWT.COLOR_RED) : null);
        progressLabel.getParent().layout(true);
    }

    /** Shows the busy bar while a page loads; the view and its tab are disabled while canClose is false. */
    void setLoading(boolean canClose) {
        if (!SwtUtils.isDisposed(progressBar)) {
            progressBar.setVisible(true);
            progressBar.setState(SWT.NORMAL);
            toolBar.setVisible(canClose);
        }
        if (callbacks != null && !callbacks.isDisposed()) {
            callbacks.setPending(true);
        }
    }

    /** Hides the busy bar once a page is shown. */
    void finishLoading() {
        if (!SwtUtils.isDisposed(progressBar)) {
            progressBar.setVisible(false);
            toolBar.setVisible(true);
        }
        if (callbacks != null && !callbacks.isDisposed()) {
            callbacks.setPending(false);
        }
        updateStatus();
    }

    /** The status line of the rows shown, and the per-document actions follow the selection. */
    void updateStatus() {
        if (rows.isEmpty()) {
            setStatus("No documents to compare", false);
        } else {
            setStatus("Documents " + (pageOffset + 1) + " - " + Math.min(pageOffset + pageSize, rows.size()) + " of "
                    + rows.size(), false);
        }
        if (toolbarListener != null && !SwtUtils.isDisposed(leftView)) {
            toolbarListener.accept(leftView.getViewer().getTree().getSelectionCount() > 0);
        }
    }

    /** Stops the page being loaded. */
    protected void onStop() {
        finishLoading();
    }

    // ------------------------------------------------------------ settings

    /** The tab the view sits in, marked busy while a page loads. */
    public void setCallbacks(ContainerTabItem callbacks) {
        this.callbacks = callbacks;
    }

    public void setConnection(OpenConnection connection) {
        this.connection = connection;
        if (connection != null) {
            pageSize = connection.getSettings().getPageSize();
        }
    }

    /** Told whether a document is selected, for the actions on the selected documents. */
    public void setToolbarListener(Consumer<Boolean> toolbarListener) {
        this.toolbarListener = toolbarListener;
    }

    /** The marks that the line layer shows between the trees (0 for none). */
    public void setMode(int lineMode) {
        this.lineMode = lineMode;
    }

    int getMode() {
        return lineMode;
    }

    /** Titles the two sides with their collections. */
    public abstract void setCollections(CollectionConfig source, CollectionConfig target);

    public void setNamespaces(CollectionConfig source, CollectionConfig target) {
        this.sourceNamespace = source;
        this.targetNamespace = target;
        setCollections(source, target);
    }

    public void setConfig(ComparisonConfig config) {
        applyConfig(config);
    }

    /** Takes the collections, the match fields and the fields left out from the configuration. */
    public abstract void applyConfig(ComparisonConfig comparisonConfig);

    /**
     * The collection of one side: the configuration's source is the left tree's, any other the
     * right's. The titles stay as set (see {@link #setNamespaces}).
     */
    void applySettings(CollectionConfig settings) {
        if (config != null && settings == config.getSourceConfig()) {
            sourceNamespace = settings;
        } else {
            targetNamespace = settings;
        }
    }

    /** The fields the documents are matched on, shown in the match colour. */
    void applyMatchSettings(FieldMatcherList fields) {
        matchFields = fields == null ? new FieldMatcherList() : fields;
        refreshTrees();
    }

    /** The fields left out of the comparison, shown greyed. */
    void applyDisplaySettings(FieldMatcherList fields) {
        ignoredFields = fields == null ? new FieldMatcherList() : fields;
        refreshTrees();
    }

    private void refreshTrees() {
        if (!SwtUtils.isDisposed(leftView)) {
            leftView.getViewer().getTreeViewer().refresh();
            rightView.getViewer().getTreeViewer().refresh();
        }
    }
}
