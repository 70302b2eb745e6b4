package app.utils.docsview;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.pmw.tinylog.Logger;

import app.utils.DocumentQuery;
import app.utils.connman.OpenConnection;
import app.utils.gui.ElapsedTimeClock;
import t3.utils.format.DocumentFormatter;
import t3.utils.stream.CommandBuilder;
import t3.utils.timing.Timers;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.document.CollectionNode;
import app.utils.document.DocNode;
import app.utils.document.RootNode;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.collectionview.FindPanelHost;
import t3.utils.export.ComparePresenter;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A grid of documents that the caller hands over (rather than reads from a collection): a toolbar
 * with the find item over a tree of the documents. The tab that holds the grid shows as pending
 * until the rows are loaded.
 */
public class DocsTreeModel extends Composite {

    protected final DocsViewMode docsViewMode;
    protected final FindPanelHost findHost;
    private final int pageSize;
    private final TreeViewer viewer;
    private final DocumentTreeContentProvider contentProvider = new DocumentTreeContentProvider();
    /** What each row is labelled with: the field's name, its path, or its value. */
    private LabelMode labelMode = LabelMode.FIELD;
    private ContainerTabItem callbacks;
    private ComparePresenter presenter;
    private List<DocNode> rows = new ArrayList<>();

    /**
     * @param mode     TABLE shows the fields of each document flat, the other modes as a tree
     * @param pageSize the number of documents shown at most
     */
    public DocsTreeModel(Composite parent, DocsViewMode docsViewMode, FindPanelHost findHost, ViewMode mode, int pageSize) {
        super(parent, SWT.NONE);
        this.docsViewMode = docsViewMode;
        this.findHost = findHost;
        this.pageSize = pageSize;
        setLayout(GridLayoutBuilder.create().numColumns(1).margin(0, 0).spacing(0, 0).build());

        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        toolBar.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.TOP).grab(true, false).build());
        createToolItem(toolBar);

        viewer = new TreeViewer(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.getTree().setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        contentProvider.setFlat(mode == ViewMode.TABLE);
        viewer.setContentProvider(contentProvider);
        viewer.setLabelProvider(new ModeLabelProvider(this));
        viewer.addSelectionChangedListener(e -> onSelect());
        NodePager.openOnDoubleClick(viewer);
        createLabelMenu();
    }

    /** The tab that holds the grid; it shows as pending while the rows are not loaded. */
    public void setCallbacks(ContainerTabItem callbacks) {
        this.callbacks = callbacks;
    }

    /** Shows the documents (the first pageSize of them) and tells the presenter. */
    public void setRows(List rows) {
        this.rows = new ArrayList<>(rows.subList(0, Math.min(pageSize, rows.size())));
        viewer.setInput(new ArrayList<>(this.rows));
        if (autoScroll && !this.rows.isEmpty()) {
            viewer.reveal(this.rows.get(this.rows.size() - 1));
        }
        if (presenter != null) {
            presenter.refresh();
        }
    }

    /** Marks the rows as loaded (or still loading) on the tab that holds the grid. */
    public void setLoaded(boolean loaded) {
        if (callbacks != null && !callbacks.isDisposed()) {
            callbacks.setPending(!loaded);
        }
    }

    /** The presenter that shows this grid's rows elsewhere; it is told when they change. */
    public void attachPresenter(ComparePresenter presenter) {
        this.presenter = presenter;
    }

    /** Adds the find item to the toolbar: it selects the fields whose value holds a text. */
    public ToolItem createToolItem(ToolBar parent) {
        ToolItem item = new ToolItem(parent, SWT.PUSH);
        item.setText("Find");
        item.setImage(ImageRegistry.get(IconName.Search));
        item.addSelectionListener(new RunActionListener(this));
        return item;
    }

    /**
     * The context menu of the rows: the tree of the fields' names, their paths or their values.
     */
    private void createLabelMenu() {
        Menu menu = new Menu(viewer.getTree());
        MenuItem tree = new MenuItem(menu, SWT.PUSH);
        tree.setText("Tree view");
        tree.addSelectionListener(new TreeViewSelectionListener(this));
        MenuItem paths = new MenuItem(menu, SWT.PUSH);
        paths.setText("Show field paths");
        paths.addSelectionListener(new FieldPathSelectionListener(this));
        MenuItem values = new MenuItem(menu, SWT.PUSH);
        values.setText("Show values");
        values.addSelectionListener(new ValueSelectionListener(this));
        viewer.getTree().setMenu(menu);
    }

    /** Selects (and reveals) every field of the shown documents whose value contains the text. */
    void findValue(String text) {
        List<DocNode> found = new ArrayList<>();
        rows.forEach(row -> collectMatches(row, text, found));
        viewer.setSelection(new StructuredSelection(found), true);
    }

    private static void collectMatches(DocNode node, String text, List<DocNode> found) {
        if (node instanceof CollectionNode) {
            for (Object child : ((CollectionNode) node).getChildren()) {
                collectMatches((DocNode) child, text, found);
            }
        } else if (node.getValue() != null && String.valueOf(node.getValue()).contains(text)) {
            found.add(node);
        }
    }

    // ------------------------------------------------------------ the results of a running job
    // The map-reduce editor's job tab shows its inline results here: a clock and a message while
    // the job runs, then the documents the job returned.

    /** Whether {@link #close()} asks before the grid goes. */
    protected boolean confirm;
    private ElapsedTimeClock spinner;
    private TimerTask spinnerTask;
    private Label messageLabel;
    private String caption = "";
    /** Whether a row shows its value's line breaks (otherwise it shows the value on one line). */
    private boolean wordWrap = true;
    /** Whether the last row is revealed each time the rows change. */
    private boolean autoScroll;
    /** Where the documents come from when no collection is named: a server's host, or a name. */
    private String sourceName;
    private int sourceType = -1;
    private OpenConnection connection;
    private String databaseName;
    private String collectionName;

    /** The clock shown above the documents while the job runs; made on first use. */
    public ElapsedTimeClock getSpinner() {
        if (spinner == null) {
            spinner = new ElapsedTimeClock(this, SWT.NONE).build();
            spinner.setLayoutData(GridDataBuilder.create().grab(true, false).build());
            spinner.moveAbove(viewer.getTree());
        }
        return spinner;
    }

    /** The task that moves the clock on; it is stopped when the results are shown. */
    public void setSpinnerTask(TimerTask spinnerTask) {
        this.spinnerTask = spinnerTask;
    }

    /**
     * Shows the message above the documents.
     *
     * @param busy  whether the clock shows beside it
     * @param error whether it is shown as an error
     */
    public void showMessage(String message, boolean busy, boolean error) {
        if (messageLabel == null) {
            messageLabel = new Label(this, SWT.WRAP);
            messageLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
            messageLabel.moveAbove(viewer.getTree());
        }
        messageLabel.setText(message);
        messageLabel.setForeground(error ? getDisplay().getSystemColor(SWT.COLOR_RED) : null);
        getSpinner().setVisible(busy);
        layout(true, true);
    }

    /** An embedded grid (one part of another tab) closes without asking. */
    public void setEmbedded(boolean embedded) {
        this.confirm = !embedded;
    }

    /** A locked grid takes no input (while the job runs). */
    public void setLocked(boolean locked) {
        viewer.getTree().setEnabled(!locked);
    }

    /** The text that names the documents in the message line (see {@link #refreshView()}). */
    public void setCaption(String caption) {
        this.caption = caption;
    }

    /** Whether a row shows its value's line breaks, or the value on one line. */
    public void setWordWrap(boolean wordWrap) {
        this.wordWrap = wordWrap;
        viewer.refresh();
    }

    /** Whether the last row is revealed each time the rows change. */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    /** The query or script that gave the documents; the grid shows it as its tooltip. */
    public void setQueryText(String queryText) {
        viewer.getTree().setToolTipText(queryText);
    }

    /** Where the documents come from when no collection is named (a server's host, or a name). */
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /** The number that goes with the source name (a server's port). */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /** The connection, database and collection the documents come from, for the message line. */
    public void setConnection(OpenConnection connection) {
        this.connection = connection;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    /** Shows the documents: org.bson documents (a job's) or document trees (parsed shell output). */
    public void setDocuments(List documents) {
        DocumentQuery query = new DocumentQuery();
        for (Object document : documents) {
            RootNode root = document instanceof RootNode ? (RootNode) document : CommandBuilder.fromDocument((Document) document);
            // each row is labelled as the collection tab labels it, e.g. "(1) {_id : 7}"
            root.setLabel("(" + (query.size() + 1) + ")"
                    + (root.hasField("_id") ? " {_id : " + new DocumentFormatter().format(root.getKeyedChild()) + "}" : ""));
            query.add(root);
        }
        applyQuery(query, true);
    }

    /**
     * Shows the documents of the result and its summary (count, and the duration when one was
     * measured) in the message line.
     *
     * @param submit whether the grid is marked loaded
     */
    public void applyQuery(DocumentQuery query, boolean submit) {
        setRows(query.getDocuments());
        String source = sourceName == null ? "" : " (" + sourceName + (sourceType < 0 ? "" : ":" + sourceType) + ")";
        showMessage(caption + source + ": " + query.size() + " documents"
                + (query.getDuration().isZero() ? "" : ", " + query.getDuration().toMillis() + " ms"), false, false);
        if (submit) {
            setLoaded(true);
        }
    }

    /**
     * The job is over: the clock stops, the grid takes input again and the message line names the
     * documents and where they come from.
     */
    public void refreshView() {
        Timers.stop(spinnerTask);
        setLocked(false);
        String source = collectionName == null ? "" : " (" + databaseName + "." + collectionName
                + (connection == null ? "" : " on " + connection.getDisplayName()) + ")";
        showMessage(caption + source + ": " + rows.size() + " documents", false, false);
        viewer.refresh();
    }

    /** A row was selected: the grid takes the focus. */
    public void onSelect() {
        viewer.getTree().setFocus();
    }

    /** Saves the documents shown to a JSON file, one document a line. */
    public void exportDocuments() {
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        dialog.setFilterExtensions(new String[] { "*.json" });
        String file = dialog.open();
        if (file == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (DocNode row : rows) {
            text.append(CommandBuilder.toDocument(row).toJson()).append(System.lineSeparator());
        }
        try {
            Files.writeString(Paths.get(file), text);
        } catch (IOException e) {
            Logger.error(e, "Couldn't export documents");
            MessageDialog.openError(getShell(), "Export", "Couldn't export documents: " + e.getMessage());
        }
    }

    /** Closes the grid. */
    public void close() {
        if (confirm && !MessageDialog.openQuestion(getShell(), "Close", "Close the grid?")) {
            return;
        }
        dispose();
    }

    /** Shows the documents as a tree of the fields' names again (after a flat view or other labels). */
    public void showTreeView() {
        contentProvider.setFlat(false);
        labelMode = LabelMode.FIELD;
        viewer.refresh();
    }

    /** Labels the rows with the fields' names, their paths or their values. */
    public void setLabelMode(LabelMode labelMode) {
        this.labelMode = labelMode;
        viewer.refresh();
    }

    /** Labels a row by the grid's label mode: "name: value", "path: value" or the value alone. */
    static class ModeLabelProvider extends DocumentLabelProvider {
        final DocsTreeModel grid;

        ModeLabelProvider(DocsTreeModel grid) {
            this.grid = grid;
        }

        @Override
        public String getText(Object element) {
            String text = labelOf(element);
            return grid.wordWrap || text == null ? text : text.replaceAll("\\R", " ");
        }

        private String labelOf(Object element) {
            if (element instanceof RootNode && !StringUtils.isEmpty(((RootNode) element).getLabel())) {
                return ((RootNode) element).getLabel();
            }
            if (!(element instanceof DocNode) || element instanceof CollectionNode) {
                return super.getText(element);
            }
            DocNode node = (DocNode) element;
            switch (grid.labelMode) {
                case FIELD_PATH:
                    // the elements of a printed array hang under an array with no name, which adds no step
                    return StringUtils.removeStart(node.getPath(), ".") + ": " + node.getValue();
                case VALUE:
                    return String.valueOf(node.getValue());
                default:
                    return super.getText(element) + ": " + node.getValue();
            }
        }
    }

    /** The find item's action: asks for the text to find and selects the fields that hold it. */
    void runAction() {
        InputDialog dialog = new InputDialog(getShell(), "Find", "Find the fields whose value contains:", "", null);
        if (dialog.open() == Window.OK && !dialog.getValue().isEmpty()) {
            findValue(dialog.getValue());
        }
    }
}
