/*
 * Side-by-side comparison view that loads pages of diff results through a BatchController and
 * splits each result into a source document for the left tree and a target document for the right
 * tree. Loading is asynchronous: the controller's future hands the page back to the UI thread,
 * which rebuilds both columns, shows the page and then registers the painting listeners once.
 * Selecting rows in the left tree drives connection markers (dots, crosses or arrows) that are
 * drawn with one shared GC on the line layer between the trees. Each marker joins a selected row
 * to the matching top-level row on the right. Two key sets record which selected documents are
 * marked as source or target. The GC is bound to lineLayer, which createViews assigns, so
 * lineLayer must already exist when the superclass constructor returns.
 */
package app.diff.view;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;

import t3.core.batch.BatchController;
import t3.history.batch.BatchJob;
import t3.app.storage.record.ChangeType;
import t3.restore.key.DocumentKey;
import t3.restore.key.DocumentKeySet;
import vault.store.StoreException;
import app.utils.CounterpartIndex;
import app.utils.Platform;
import app.utils.StoppedException;
import app.utils.connman.OpenConnection;
import app.utils.docsview.DocsViewMode;
import app.utils.docsview.TableSortMode;
import app.utils.document.DocNode;
import app.utils.document.RichDocument;
import app.utils.document.RootNode;
import t3.utils.format.DocumentFormatter;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.ImageKey;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;

public class CompareView extends BaseCompareView {
    /**
     * Runs the comparison job and serves pages. It is closed before a new load when busy, on stop,
     * and when the widget is disposed.
     */
    private final BatchController controller;
    private CLabel totalLabel;
    /**
     * Single drawing context on lineLayer shared by every draw method. It is disposed both in
     * dispose() and in the dispose listener.
     */
    private final GC gc;
    /**
     * Set to true by markClosing; nothing in this class resets it.
     */
    boolean closing = false;
    /**
     * Guards updateLayout so the painter and tree listeners are registered only once, although
     * updateLayout runs after every page load.
     */
    private boolean layoutListenersAdded = false;
    /**
     * Keys marked through the markSelected methods. Those methods keep each key in at most one of
     * sourceSelection and targetSelection.
     */
    final DocumentKeySet sourceSelection = DocumentKeySet.create();
    final DocumentKeySet targetSelection = DocumentKeySet.create();
    /**
     * Job metadata read once at construction. Update selects the "Virtual document" header text in
     * setCollections.
     */
    private final ChangeType mode;
    /**
     * Its size becomes totalCount at the start of each non-empty load; setComparisonSet replaces
     * it.
     */
    private DocumentKeySet comparisonSet = DocumentKeySet.create();

    public CompareView(Composite parent, DocsViewMode appWindow, OpenConnection connection, boolean keysFirst, boolean matchTypes, BatchJob comparisonJob) throws StoreException {
        super(parent, appWindow, keysFirst, matchTypes);
        gc = new GC(lineLayer);
        this.connection = connection;
        this.controller = new BatchController(comparisonJob);
        this.mode = comparisonJob.getMeta();
        // Closes the controller and releases the GC whenever the widget is disposed, including when
        // dispose() below is never called directly.
        addDisposeListener(e -> {
            controller.close();
            gc.dispose();
        });
    }

    /**
     * Disposes the GC here as well as in the dispose listener. Any exception from that call is
     * swallowed so that super.dispose() still runs.
     */
    @Override
    public void dispose() {
        try {
            gc.dispose();
        } catch (Exception e) {
            // can't dispose
        }
        super.dispose();
    }

    public void markClosing() {
        closing = true;
    }

    public DocumentKeySet getComparisonSet() {
        return comparisonSet;
    }

    @Override
    public void setCollections(CollectionConfig source, CollectionConfig collection) {
        if (!SwtUtils.isDisposed(historyLabel) && !SwtUtils.isDisposed(collectionLabel)) {
            if (mode == ChangeType.Update) {
                historyLabel.setText("Virtual document (Collection History + Live data)");
            } else {
                historyLabel.setText("Collection History");
            }
            collectionName = collection.getCollectionName();
            if (collectionName.length() >= 40) {
                StringBuilder sb = new StringBuilder();
                int l = (40 - "...".length()) / 2;
                sb.append(collectionName.substring(0, l));
                sb.append("...");
                sb.append(collectionName.substring(collectionName.length() - l));
                collectionName = sb.toString();
            }
            collectionLabel.setText(collectionName);
            collectionLabel.setToolTipText(collectionName);
        }

    }

    /**
     * Same 40-character shortening as setCollections, but the header text comes from the caller
     * instead of the job mode.
     */
    public void setLabels(String collection, String name) {
        if (!SwtUtils.isDisposed(historyLabel) && !SwtUtils.isDisposed(collectionLabel)) {
            historyLabel.setText(collection);
            collectionName = name;
            if (collectionName.length() >= 40) {
                StringBuilder sb = new StringBuilder();
                int l = (40 - "...".length()) / 2;
                sb.append(collectionName.substring(0, l));
                sb.append("...");
                sb.append(collectionName.substring(collectionName.length() - l));
                collectionName = sb.toString();
            }
            collectionLabel.setText(collectionName);
            collectionLabel.setToolTipText(collectionName);
        }

    }

    public void setComparisonSet(DocumentKeySet comparisonSet) {
        this.comparisonSet = comparisonSet;
    }

    @Override
    public void loadPage(int offset, int rowsPerPage) {
        loadRows(offset, rowsPerPage);
    }

    @Override
    public void reloadPage(int rowsPerPage) {
        reloadRows(rowsPerPage);
    }

    public void reloadRows(int rowsPerPage) {
        loadRows(rowsPerPage, pageSize);
    }

    /**
     * The first argument is compared with rows.size() and passed on to controller.load and
     * showPage. If it is at or past the end of rows (for example 0 when rows is empty), both
     * columns are replaced with empty documents and no job is started. Otherwise the controller
     * loads a page. Its result is applied on the UI thread, layout and loading state are finished
     * whether or not the load fails, and failures other than a StoppedException open an error
     * dialog.
     */
    public void loadRows(int rowsPerPage, int pageSize) {
        // Only one load may run at a time, so a running one is closed before starting another.
        if (controller.isBusy()) {
            controller.close();
        }
        if (rowsPerPage >= rows.size()) {
            clearRows();
            // Deferred with asyncExec so the column swap and showPage run after the current UI
            // event completes.
            getDisplay().asyncExec(() -> {
                sourceColumn = RichDocument.createDocument("empty");
                targetColumn = RichDocument.createDocument("empty");
                showPage(rowsPerPage);
            });
            updateStatus();
            return;
        }
        setStatus("Retrieving documents...", false);
        setLoading(false);
        // The total comes from the comparison key set, not from the size of the loaded page.
        totalCount = comparisonSet.size();
        controller.load(rowsPerPage, pageSize, rows).
                thenAccept(page -> SwtUtils.runInUi(
                        () -> {
                            if (!this.isDisposed()) {
                                Display display = this.getDisplay();
                                if (!display.isDisposed()) {
                                    display.asyncExec(() -> {
                                        // Checked again because the view can be disposed between
                                        // runInUi and the deferred asyncExec running.
                                        if (this.isDisposed()) {
                                            return;
                                        }
                                        clearRows();
                                        sourceColumn = RichDocument.createDocument("Source");
                                        targetColumn = RichDocument.createDocument("Target");
                                        items.clear();
                                        // Each DiffResult adds one entry to each column in the
                                        // same order, so row i on the left and row i on the right
                                        // come from the same result.
                                        for (DiffResult fd : (List<DiffResult>) page.getResults()) {
                                            sourceColumn.add(fd.getSource());
                                            targetColumn.add(fd.getTarget());
                                        }
                                        showPage(rowsPerPage);
                                    });
                                }
                            }

                        })
                )
                .whenComplete(
                        (r, t) -> SwtUtils.runWhenReady(() -> {
                            // whenComplete runs on success and on failure, so loading is always
                            // finished and the line-layer listeners get registered.
                            updateLayout();
                            finishLoading();
                        })
                )
                .exceptionally(e -> {
                    // A StoppedException cause is not reported. Any other failure opens an error
                    // dialog, unless the view has been disposed by the time the UI runnable
                    // executes.
                    if (!(e.getCause() instanceof StoppedException)) {
                        SwtUtils.runInUi(() -> {
                            if (isDisposed()) {
                                return;
                            }
                            DialogUtils.showError(getShell(),
                                    "Operation error", e.getCause());
                        });
                    }
                    // Returning null completes the chain normally, so the failure is not rethrown.
                    return null;
                });
    }

    @Override
    protected void onPageShown(int toPage) {
        super.onPageShown(toPage);
        // Shows rows.size() with US digit grouping, so 12345 displays as "12,345". The label tree
        // is then laid out again so the wider text fits.
        String count = NumberFormat.getNumberInstance(Locale.US).format(rows.size());
        totalLabel.setText("Total number: " + count);
        totalLabel.getParent().layout(true, true);
    }

    @Override
    public void applyConfig(ComparisonConfig comparisonConfig) {
        // Stores the config, then applies source settings, target settings, match fields and
        // ignored fields, in that order.
        this.config = comparisonConfig;
        applySettings(comparisonConfig.getSourceConfig());
        applySettings(comparisonConfig.getTargetConfig());
        applyMatchSettings(comparisonConfig.getMatchFieldList());
        applyDisplaySettings(comparisonConfig.getIgnoredFields());
    }

    @Override
    protected void createHeader(Composite parent) {
        // Create main comparison panel
        Composite panel = new Composite(parent, SWT.NONE);
        // Two-column header strip with a 45-pixel height hint that spans three columns of the
        // parent grid.
        panel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).extendedMargins(
                0, 0, 5, 0).create());
        panel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(SWT.DEFAULT, 45).span(3, 1).grab(true, false).create());
        fillHeader(panel);
    }

    @Override
    protected void createCollectionLabels(Composite panel) {
        // History collection label
        historyPanel = new Composite(panel, SWT.NONE);
        historyPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        historyPanel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).equalWidth(false).spacing(0, 0).extendedMargins(
                0, 5, 5, 5).create());
        historyLabel = new CLabel(historyPanel, SWT.NONE);
        historyLabel.setImage(ImageRegistry.get(ImageKey.CollectionHistory));
        // Initial text; setCollections or setLabels replace it once the comparison is known.
        historyLabel.setText("Collection History");
        historyLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        // Empty label
        Label label1 = new Label(panel, SWT.NONE);
        label1.setLayoutData(GridDataBuilder.fillDefaults().
                create());
        // Collection label
        collectionPanel = new Composite(panel, SWT.NONE);
        collectionPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        collectionPanel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).equalWidth(false).spacing(0, 0).extendedMargins(0, 5, 5,
                5).create());
        collectionLabel = new CLabel(collectionPanel, SWT.NONE);
        collectionLabel.setImage(ImageRegistry.get(ImageKey.Collection));
        collectionLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        collectionLabel.setAlignment(SWT.LEFT);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The final controller is null only if this runs before the constructor assigns it, for
        // example from the superclass constructor.
        if (controller != null) {
            controller.close();
            clearRows();
        }
    }

    @Override
    protected int getPageSize() {
        // Parses the page-size field. Text that is not a number falls back to the connection's
        // setting, or to the application preferences when there is no connection. The result is
        // clamped to 1..1000, and a clamped value is written back into the field: "0" gives 1,
        // "5000" gives 1000. An unclamped fallback value leaves the field text unchanged.
        int pageSize;
        try {
            pageSize = Integer.parseInt(pageSizeText.getText());
        } catch (NumberFormatException e) {
            if (connection != null) {
                pageSize = connection.getSettings().getPageSize();
            } else {
                pageSize = AppPreferences.getInstance().getPageSize();
            }
        }
        if (pageSize < 1) {
            pageSize = 1;
            pageSizeText.setText(pageSize + "");
        } else if (pageSize > 1000) {
            pageSize = 1000;
            pageSizeText.setText(pageSize + "");
        }
        return pageSize;
    }

    /**
     * Intentionally empty: this view creates no paging controls of its own.
     */
    @Override
    protected void createPagingControls() {
    }

    @Override
    protected void createButtons(Composite buttonPanel) {
        // The popup menu is parented to the shell, not to this view, so it is disposed explicitly
        // with the view rather than living on until the shell closes.
        Menu viewMenu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener((disposeEvent) -> {
            viewMenu.dispose();
        });
        differingOnlyItem = new MenuItem(viewMenu, SWT.CHECK);
        differingOnlyItem.setText("Show differing fields only");
        differingOnlyItem.setSelection(false);
        differingOnlyItem.addSelectionListener(new DifferingOnlyListener(this));
        // A plain label acts as the menu button; ViewOptionsListener opens viewMenu on mouse
        // input.
        Label viewOptionsMenu = new Label(buttonPanel, SWT.NONE);
        viewOptionsMenu.setText("View Options " + "▼" + "");
        viewOptionsMenu.setToolTipText("Select view options");
        viewOptionsMenu.addMouseListener(new ViewOptionsListener(this, viewOptionsMenu, buttonPanel, viewMenu));

        // Separator
        Label label2 = new Label(buttonPanel, SWT.SEPARATOR | SWT.VERTICAL);
        label2.setLayoutData(GridDataBuilder.fillDefaults().hint(8, 16).align(SWT.CENTER, SWT.CENTER).grab(false, false).create());
        // Legend button
        ToolBar page2 = (ToolBar) WidgetFactory2.TOOLBAR.create(buttonPanel);
        ToolItem toolItem = new ToolItem(page2, SWT.PUSH);
        toolItem.setImage(ImageRegistry.get(ImageKey.ShowLegend));
        toolItem.setText("Show Legend");
        toolItem.addSelectionListener(new LegendListener(this));
    }

    /**
     * Registers the same callback on both trees, each wrapped in its side-specific handler.
     */
    public void onSelection(Consumer callback) {
        leftView.getViewer().addSelectionCallback(new LeftTreeConsumerHandler(this, callback));
        rightView.getViewer().addSelectionCallback(new RightTreeConsumerHandler(this, callback));
    }

    @Override
    void createViews(DocumentFormatter formatter, boolean transientModel) {
        leftView = new CompareTreePanel(this, this.panelOptions, this, formatter);
        leftView.setOptions(false, transientModel, true);
        leftView.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        leftView.getViewer().getKeyColumn().getColumn().setText("Key");
        leftView.getViewer().getValueColumn().getColumn().setText("Value");
        leftView.getViewer().getTypeColumn().getColumn().setText("Type");
        leftView.getViewer().getTree().addSelectionListener(new LeftTreeSelectionHandler(this));
        leftView.getViewer().initialize();
        leftView.getViewer().getTree().addKeyListener(new LeftTreeKeyHandler(this));
        leftView.getViewer().getTree().addFocusListener(new LeftTreeFocusHandler(this));
        leftView.getViewer().setSortMode(TableSortMode.Alphabetical);
        leftView.getViewer().setEditable(false);
        // The left tree is the primary view. All mark and connection methods read their selection
        // from it.
        this.primaryView = leftView;

        lineLayer = new Composite(this, SWT.DOUBLE_BUFFERED);
        // No layout: the line layer has no children and is used only as a painting surface. Double
        // buffering keeps marker redraws from flickering.
        lineLayer.setLayout(null);
        lineLayer.setLayoutData(GridDataBuilder.fillDefaults().grab(false, true).create());


        rightView = new CompareTreePanel(this, this.panelOptions, this, formatter);
        rightView.setOptions(false, transientModel, true);
        rightView.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        rightView.getViewer().getKeyColumn().getColumn().setText("Key");
        rightView.getViewer().getValueColumn().getColumn().setText("Value");
        rightView.getViewer().getTypeColumn().getColumn().setText("Type");
        rightView.getViewer().getTree().addSelectionListener(new RightTreeSelectionHandler(this));
        rightView.getViewer().initialize();
        rightView.getViewer().getTree().addKeyListener(new RightTreeKeyHandler(this));
        rightView.getViewer().getTree().addFocusListener(new RightTreeFocusHandler(this));
        rightView.getViewer().setSortMode(TableSortMode.Alphabetical);
        rightView.getViewer().setEditable(false);

        // With a custom theme on Windows, the first registered EraseItem listener of each tree is
        // replaced by this view's own. Indexing [0] requires at least one EraseItem listener to be
        // present already.
        if (ThemeSettings.instance.isCustomTheme() && Platform.isWindows()) {
            // Replace the default item erase painting on Windows
            leftView.getViewer().getTree().removeListener(SWT.EraseItem, leftView.getViewer().getTree().getListeners(SWT.EraseItem)[0]);
            rightView.getViewer().getTree().removeListener(SWT.EraseItem, rightView.getViewer().getTree().getListeners(SWT.EraseItem)[0]);
            leftView.getViewer().getTree().addListener(SWT.EraseItem, createEraseListener());
            rightView.getViewer().getTree().addListener(SWT.EraseItem, createEraseListener());
        }

        linkViews(leftView, rightView);
        linkViews(rightView, leftView);
    }


    @Override
    protected void attachModels() {
        // Creates the column handlers only once, so later calls do nothing. Both handlers share
        // one eight-column ColumnSpec.
        if (leftHandler == null && rightHandler == null) {
            ColumnSpec layout = new ColumnSpec(ColumnSpec.KEY, ColumnSpec.VALUE, ColumnSpec.TYPE, ColumnSpec.NO_DIFF,
                    ColumnSpec.DIFFERING, ColumnSpec.MATCH_FIELDS, ColumnSpec.SOURCE_ONLY,
                    ColumnSpec.TARGET_ONLY);
            leftHandler = new ColumnHandler(leftView, this, layout);
            rightHandler = new ColumnHandler(rightView, this, layout);
            leftView.getViewer().setColumnHandler(leftHandler);
            rightView.getViewer().setColumnHandler(rightHandler);
        }
    }

    @Override
    protected Composite createToolBar() {
        // Progress panel
        toolBarPanel = new Composite(this, SWT.NONE);
        // A four-column strip spanning 21 parent columns: a hidden expand-all toolbar, a hidden
        // progress bar, a progress label, and the total label, which grabs the remaining width and
        // sits at the end.
        toolBarPanel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).span(21, 1).grab(true, false).create());
        toolBarPanel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(4).equalWidth(false).margins(5, 0).spacing(0, 0).extendedMargins(
                3, 3, 2, 2).create());
        toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(toolBarPanel);
        toolBar.setVisible(false);
        ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
        toolItem.setImage(toolImage);
        toolItem.addSelectionListener(new ExpandAllListener(this));

        // Progress bar
        progressBar = new ProgressBar(toolBarPanel, SWT.HORIZONTAL);
        progressBar.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).create());
        progressBar.setVisible(false);
        progressLabel = new Label(toolBarPanel, SWT.NONE);
        progressLabel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).create());
        totalLabel = new CLabel(toolBarPanel, SWT.NONE);
        totalLabel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.END, SWT.CENTER).grab(true, false).create());
        totalLabel.setText("Total number: - ");
        totalLabel.setImage(ImageRegistry.get(ImageKey.Count));
        return toolBarPanel;
    }

    @Override
    void updateLayout() {
        // Returns early if the line layer is gone or the listeners are already attached. Otherwise
        // it adds the line painter and one expand/collapse listener shared by both trees.
        if (SwtUtils.isDisposed(lineLayer) || layoutListenersAdded) {
            return;
        }
        layoutListenersAdded = true;
        lineLayer.addPaintListener(new LineLayerPainter(this));
        // Redraw dots/arrows/lines when tree items expand or collapse
        TreeExpandListener onResize = new TreeExpandListener(this);
        leftView.getViewer().getTreeViewer().addTreeListener(onResize);
        rightView.getViewer().getTreeViewer().addTreeListener(onResize);
    }

    public DocumentKeySet getSourceSelection() {
        return sourceSelection;
    }

    public DocumentKeySet getTargetSelection() {
        return targetSelection;
    }

    public void markSelectedTargets() {
        // Each selected left row's document key is added to targetSelection and removed from
        // sourceSelection. An empty selection changes nothing.
        TreeItem[] selection = this.leftView.getViewer().getTree().getSelection();
        if (selection.length == 0) {
            return;
        }
        for (TreeItem treeItem : selection) {
            RootNode x = ((DocNode) treeItem.getData()).getDocument();
            targetSelection.add(DocumentKey.fromBsonField(x));
            sourceSelection.remove(DocumentKey.fromBsonField(x));
        }
    }

    public void markSelectedSources() {
        // Removes each selected row's key from both sets, so it is marked as neither source nor
        // target.
        TreeItem[] selection = this.leftView.getViewer().getTree().getSelection();
        if (selection.length == 0) {
            return;
        }
        for (TreeItem treeItem : selection) {
            RootNode x = ((DocNode) treeItem.getData()).getDocument();
            sourceSelection.remove(DocumentKey.fromBsonField(x));
            targetSelection.remove(DocumentKey.fromBsonField(x));
        }
    }

    public void markSelectedDiffering() {
        // Adds each selected row's key to sourceSelection and removes it from targetSelection.
        TreeItem[] selection = this.leftView.getViewer().getTree().getSelection();
        if (selection.length == 0) {
            return;
        }
        for (TreeItem treeItem : selection) {
            RootNode x = ((DocNode) treeItem.getData()).getDocument();
            sourceSelection.add(DocumentKey.fromBsonField(x));
            targetSelection.remove(DocumentKey.fromBsonField(x));
        }
    }

    public void drawDots() {
        // Erases the old markers first, then draws a filled dot in black, or white in dark theme,
        // at the middle of each connection. It returns at the first segment lacking an end point,
        // so later segments are not drawn.
        clearLines();
        List<ConnectionLine> lineSegments = collectConnections();
        for (ConnectionLine segment : lineSegments) {
            if (segment.from == null || segment.to == null) {
                return;
            }
            gc.setAntialias(SWT.ON);
            boolean darkMode = ThemeSettings.instance.isDarkTheme();
            gc.setForeground(getDisplay().getSystemColor(darkMode ? SWT.COLOR_WHITE : SWT.COLOR_BLACK));
            gc.setBackground(getDisplay().getSystemColor(darkMode ? SWT.COLOR_WHITE : SWT.COLOR_BLACK));
            drawDot(gc, segment.from.x, segment.from.y, segment.to.x, segment.to.y);
        }
        lineLayer.redraw();
    }

    public void drawArrows() {
        // Same flow as drawDots, but draws a plus-shaped cross at the middle of each connection.
        clearLines();
        List<ConnectionLine> lineSegments = collectConnections();
        for (ConnectionLine segment : lineSegments) {
            if (segment.from == null || segment.to == null) {
                return;
            }
            boolean darkMode = ThemeSettings.instance.isDarkTheme();
            gc.setForeground(getDisplay().getSystemColor(darkMode ? SWT.COLOR_WHITE : SWT.COLOR_BLACK));
            gc.setBackground(getDisplay().getSystemColor(darkMode ? SWT.COLOR_WHITE : SWT.COLOR_BLACK));
            drawCross(gc, segment.from.x, segment.from.y, segment.to.x, segment.to.y);
        }
        lineLayer.redraw();
    }

    public void drawAngledArrows() {
        // Same flow as drawDots, but draws a full arrow from left to right with an 8-pixel head at
        // 40 degrees.
        clearLines();
        List<ConnectionLine> lineSegments = collectConnections();
        for (ConnectionLine segment : lineSegments) {
            if (segment.from == null || segment.to == null) {
                return;
            }
            boolean darkMode = ThemeSettings.instance.isDarkTheme();
            gc.setForeground(getDisplay().getSystemColor(darkMode ? SWT.COLOR_WHITE : SWT.COLOR_BLACK));
            gc.setBackground(getDisplay().getSystemColor(darkMode ? SWT.COLOR_WHITE : SWT.COLOR_BLACK));
            drawAngledArrow(gc, segment.from.x, segment.from.y, segment.to.x, segment.to.y, 8, Math.toRadians(40));
        }
        lineLayer.redraw();
    }

    public void clearLines() {
        // Paints over each current connection with a 15-pixel line in the background colour: the
        // theme's primary background in dark mode, otherwise RGB 240,240,240. Because it
        // recomputes connections from the current selection, it covers markers only at their
        // current positions, and it stops at the first segment missing an end point.
        List<ConnectionLine> lineSegments = collectConnections();
        for (ConnectionLine segment : lineSegments) {
            if (segment.from == null || segment.to == null) {
                break;
            }
            gc.setLineWidth(15);
            boolean darkMode = ThemeSettings.instance.isDarkTheme();
            gc.setForeground(darkMode ? Theme.colorFor("primary-background", new Color(240, 240, 240))
                    : new Color(240, 240, 240));
            gc.setBackground(darkMode ? Theme.colorFor("primary-background", new Color(240, 240, 240))
                    : new Color(240, 240, 240));
            gc.drawLine(segment.from.x, segment.from.y, segment.to.x, segment.to.y);
        }
    }

    /**
     * Centres a cross at the mean of the absolute x values minus 1, one pixel below y1; y2 is not
     * used. For x1 = 10 and x2 = 50, x = 29, giving 8-pixel strokes from 25 to 33.
     */
    final void drawCross(GC g, int x1, int y1, int x2, int y2) {
        g.setLineWidth(2);
        int x = (Math.abs(x1) + Math.abs(x2)) / 2 - 1;
        int y = y1 + 1;
        g.drawLine(x - 4, y, x + 4, y);
        g.drawLine(x, y + 4, x, y - 4);
    }

    /**
     * Places a 4x4 oval, outlined then filled, at the mean of the absolute x values minus 3, one
     * pixel above y1. For x1 = 10 and x2 = 50, its left edge is at x = 27.
     */
    final void drawDot(GC g, int x1, int y1, int x2, int y2) {
        g.setLineWidth(2);
        int x = (Math.abs(x1) + Math.abs(x2)) / 2 - 3;
        int y = y1 - 1;
        g.drawOval(x, y, 4, 4);
        g.fillOval(x, y, 4, 4);
    }

    /**
     * theta is the direction from start to tip. The shaft stops (arrowLength - 2) *
     * cos(arrowAngle) before the tip so it does not poke through the head: 6 * cos 40° ≈ 4.6
     * pixels with the values drawAngledArrows uses. The head is a filled triangle whose back
     * corners lie arrowLength behind the tip, rotated by ±arrowAngle.
     */
    private void drawAngledArrow(GC gc, int x1, int y1, int x2, int y2, double arrowLength, double arrowAngle) {
        gc.setLineWidth(1);
        double theta = Math.atan2(y2 - y1, x2 - x1);
        double subAngleR = (arrowLength - 2) * Math.cos(arrowAngle);
        gc.drawLine(x1, y1, (int) (x2 - subAngleR * Math.cos(theta)), (int) (y2 - subAngleR * Math.sin(theta)));
        Path pathDown = new Path(gc.getDevice());
        pathDown.moveTo((float) (x2 - arrowLength * Math.cos(theta - arrowAngle)),
                (float) (y2 - arrowLength * Math.sin(theta - arrowAngle)));
        pathDown.lineTo(x2, y2);
        pathDown.lineTo((float) (x2 - arrowLength * Math.cos(theta + arrowAngle)),
                (float) (y2 - arrowLength * Math.sin(theta + arrowAngle)));
        pathDown.close();
        // draw arrow head
        gc.fillPath(pathDown);
        // The Path holds a native resource, so it is disposed after each arrow.
        pathDown.dispose();
    }

    /**
     * Builds one segment per selected left row that has a document root with a counterpart in the
     * index of the right tree's top-level items. The segment runs from just inside the left
     * panel's right edge to the right panel's left edge, at the vertical centres of the two rows,
     * expressed in lineLayer coordinates. With no selection, the result is an empty list.
     */
    private List collectConnections() {
        List lineSegments = new ArrayList<>();
        Map nodeD = CounterpartIndex.indexItems(this.rightView.getViewer().getTree().getItems());
        TreeItem[] selection = this.leftView.getViewer().getTree().getSelection();
        if (selection.length == 0) {
            return new ArrayList<>();
        }
        for (TreeItem treeItem : selection) {
            RootNode root = ((DocNode) treeItem.getData()).getDocument();
            if (root == null) {
                continue;
            }
            TreeItem rightRoot = (TreeItem) nodeD.get(root);
            if (rightRoot == null) {
                continue;
            }
            TreeItem parent = treeItem.getParentItem();
            // Climbs to the top-level ancestor, so nested selections connect at their document's
            // root row. parent stays null for a top-level item, whose own bounds are used instead.
            while (parent != null && parent.getParentItem() != null) {
                parent = parent.getParentItem();
            }
            Rectangle leftRowRect = parent != null ? parent.getBounds() : treeItem.getBounds();
            Rectangle rightRowRect = rightRoot.getBounds();
            Rectangle leftRect = this.leftView.getBounds();
            Rectangle rightRect = this.rightView.getBounds();
            // Panel bounds are relative to this composite, so this.toDisplay converts them.
            // Subtracting 2 from x keeps the start point 2 pixels inside the left panel's right
            // edge.
            org.eclipse.swt.graphics.Point position = this.toDisplay(leftRect.x - 2, leftRect.y);
            org.eclipse.swt.graphics.Point leftRightEdge = this.toDisplay(rightRect.x, rightRect.y);
            int y1 = leftRowRect.y + leftRowRect.height / 2;
            int y2 = rightRowRect.y + rightRowRect.height / 2;
            // Row bounds are in each tree's own coordinates, so each tree maps its row centre to
            // display space before lineLayer.toControl converts it back.
            org.eclipse.swt.graphics.Point visibleLeft = this.leftView.getViewer().getTree().toDisplay(0, y1);
            org.eclipse.swt.graphics.Point visibleRight = this.rightView.getViewer().getTree().toDisplay(0, y2);
            org.eclipse.swt.graphics.Point startLeft = this.lineLayer.toControl(position.x + leftRect.width, visibleLeft.y);
            org.eclipse.swt.graphics.Point startRight = this.lineLayer.toControl(leftRightEdge.x, visibleRight.y);
            lineSegments.add(new ConnectionLine(startLeft, startRight));
        }
        return lineSegments;
    }

    /**
     * The count taken from the comparison set at the start of the last non-empty load, not the
     * size of rows.
     */
    public long getTotalCount() {
        return totalCount;
    }

}
