/*
 * Stacks a tree view, a table view and a JSON panel in one container and shows exactly one of them
 * through a StackLayout, forwarding document changes, edits and selection queries to them. One of
 * the init methods must run before most other calls, because it builds the child views and picks
 * the first one on top; until then the view fields are null. Document setters push the document to
 * the tree and table at once but to the JSON panel only while it is on top, and showJsonView loads
 * it on switching. Queries go to whichever view is stackLayout.topControl, and each view switch
 * tells the shared DocsActions and the registered Runnable listeners.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nullable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.banner.MessageId;
import app.utils.DocumentContext;
import t3.utils.views.ViewLayout;
import app.utils.document.DocNode;
import app.utils.document.RichDocument;
import app.utils.document.RootNode;
import app.utils.document.TopLevelNode;
import t3.utils.export.ExportFormat;
import app.utils.gui.ToolPanel;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Shows the same documents in a tree, table or JSON view, one at a time.
 */
public class ResultsView extends Composite {
    protected DocumentContext dataContext;

    /**
     * Passed to every child view at construction and told to update states and controls after each
     * switch; reassigning it through setViewState does not reach the child views, which were built
     * with the earlier value.
     */
    protected DocsActions viewState;
    protected DocsViewType documentModel;
    protected Composite viewContainer = null;
    protected StackLayout stackLayout = null;

    /**
     * Null until setDocument runs; showJsonView checks for that before loading the JSON panel.
     */
    protected RichDocument document = null;
    protected TreeView treeView;
    protected DocsTableHost tableView;
    protected DataPanel jsonView;

    /**
     * Set by initViews; initWithFormat and initTreeView always store true, only
     * initTreeViewWithFlag passes the caller's value.
     */
    private boolean multiline;

    protected FocusListener focusListener = null;

    /**
     * Skips a view that is null or disposed, so this is harmless before init or after disposal;
     * the JSON panel is not touched.
     */
    public void setEditable(boolean update) {
        DocsTableHost table = getTableView();
        if (!SwtUtils.isNullOrDisposed(table)) {
            table.setEditable(update);
        }
        TreeView tree = getTreeView();
        if (!SwtUtils.isNullOrDisposed(tree)) {
            tree.setEditable(update);
        }
    }

    /**
     * Raw list holding only Runnables added by addViewSwitchListener; fireViewSwitched casts each
     * element back.
     */
    private List viewSwitchListeners = new LinkedList();

    public void addViewSwitchListener(Runnable r) {
        viewSwitchListeners.add(r);
    }

    /**
     * Builds no widgets; an init method has to follow before the views exist.
     */
    public ResultsView(Composite parent, DocsViewType docsModel, DocsActions viewManager, DocumentContext context) {
        super(parent, SWT.NONE);
        this.viewState = viewManager;
        this.documentModel = docsModel;
        this.dataContext = context;
    }

    /**
     * Order matters: this composite gets its grid layout, then the container gets the StackLayout,
     * and only then are the children created inside the container so the stack can switch between
     * them.
     */
    private void initViews(boolean loadData, boolean isReadonly, boolean multiline, boolean hideToolbar,
                           ViewLayout activeView) {
        setLayout(GridLayoutBuilder.create().build());
        viewContainer = new Composite(this, SWT.NONE);
        viewContainer.setLayoutData(GridDataBuilder.create().margins(4, 4).span(1, 1).fill(true, true).build());
        stackLayout = new StackLayout();
        viewContainer.setLayout(stackLayout);

        // createTreeView and createTableView also assign their fields themselves, so the
        // assignment here stores the same object.
        treeView = createTreeView(viewContainer, loadData, isReadonly, hideToolbar);
        this.multiline = multiline;
        tableView = createTableView(viewContainer, loadData, isReadonly, multiline, hideToolbar);
        jsonView = createJsonView(viewContainer);

        // Tags the tree widget and the JSON editor's text widget with fixed component id strings
        // under one shared data key.
        treeView.getTree().setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_RESULTS_TREE_VIEW_TREE");
        jsonView.getToolPanel().getEditor().getTextWidget().setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_RESULTS_JSON_VIEW_EDITOR");

        // Any layout value other than table or JSON, including TREE_VIEW, puts the tree on top.
        switch (activeView) {
            case TABLE_VIEW:
                stackLayout.topControl = tableView;
                break;
            case JSON_VIEW:
                stackLayout.topControl = jsonView;
                break;
            case TREE_VIEW:
            default:
                stackLayout.topControl = treeView;
                break;
        }
    }

    /**
     * @param activeViewLayout the view layout initially shown
     */
    public void initWithFormat(boolean loadData, boolean isReadOnly, boolean hideToolbar, ViewLayout activeViewLayout, ExportFormat exportFormat) {
        // Always builds the table as multiline.
        initViews(loadData, isReadOnly, true, hideToolbar, activeViewLayout);
        jsonView.setExportFormat(exportFormat);
        // Only pure multiline JSON also switches the panel to the pure JSON format; every other
        // format just sets the export format.
        if (exportFormat == ExportFormat.JSON_PURE_MULTILINE) {
            applyJsonFormatOption(MessageId.PURE_JSON_FORMAT_SELECTED, DataPanel.PURE_JSON_FORMAT);
        }

        Logger.debug("init with " + exportFormat);
    }

    public void initTreeView(boolean loadData, boolean isReadOnly, boolean hideToolbar) {
        initViews(loadData, isReadOnly, true, hideToolbar, ViewLayout.TREE_VIEW);
    }

    public void initTreeViewWithFlag(boolean loadData, boolean isReadOnly, boolean hideToolbar, boolean multiline) {
        initViews(loadData, isReadOnly, multiline, hideToolbar, ViewLayout.TREE_VIEW);
    }

    /**
     * Does not call the superclass, so this composite itself stays enabled; only the three child
     * views change.
     */
    @Override
    public void setEnabled(boolean enabled) {
        treeView.setEnabled(enabled);
        tableView.setEnabled(enabled);
        jsonView.setEnabled(enabled);
    }

    /**
     * Returns the view it assigned, so a subclass that overrides this must return the view it
     * wants stored.
     */
    protected TreeView createTreeView(Composite container, boolean loadData, boolean isReadonly, boolean hideToolbar) {
        treeView = new TreeView(container, documentModel, viewState, dataContext, loadData, isReadonly, hideToolbar);
        return treeView;
    }

    protected DocsTableHost createTableView(Composite container, boolean loadData, boolean isReadonly, boolean multiline, boolean hideToolbar) {
        tableView = new DocsTableHost(container, documentModel, viewState, dataContext, loadData, isReadonly, multiline, hideToolbar);
        return tableView;
    }

    /**
     * The JSON panel takes none of the load, read-only or toolbar flags the other two views get.
     */
    protected DataPanel createJsonView(Composite container) {
        return new DataPanel(container, SWT.NONE, viewState, dataContext);
    }

    public DocsActions getViewState() {
        return viewState;
    }

    public void setViewState(DocsActions viewState) {
        this.viewState = viewState;
    }

    public RichDocument getDocument() {
        return document;
    }

    /**
     * Kept in a field and passed to all three views; calling it before init fails on the null
     * views.
     */
    public void setFocusListener(FocusListener listener) {
        this.focusListener = listener;
        this.treeView.setFocusListener(listener);
        this.tableView.setFocusListener(listener);
        jsonView.setFocusListener(listener);
    }

    public void setDocument(RichDocument document) {
        this.document = document;
        this.treeView.setDocument(document);
        // If the first entry is a top-level node (as the tree shows only its root), the table gets
        // only that node; otherwise it gets the whole document.
        if (this.document.getEntry(0) instanceof TopLevelNode) {
            this.tableView.setDocument((DocNode) this.document.getEntry(0));
        } else {
            this.tableView.setDocument(document);
        }

        // The hidden JSON panel is skipped here and gets the document in showJsonView instead.
        if (isJsonViewShown()) {
            this.jsonView.setDocument(document, false);
        }
    }

    public void setSelectedSection(DocNode section) {
        this.tableView.setSelectedSection(section);
    }

    public TreeView getTreeView() {
        return treeView;
    }

    public DocsTableHost getTableView() {
        return tableView;
    }

    public DataPanel getJsonView() {
        return jsonView;
    }

    /**
     * A disposed view counts as not shown, so after disposal every isXShown returns false and the
     * getters below fall back to their defaults.
     */
    public boolean isTreeViewShown() {
        if (treeView.isDisposed()) {
            return false;
        }
        return stackLayout.topControl == treeView;
    }

    public boolean isTableViewShown() {
        if (tableView.isDisposed()) {
            return false;
        }
        return stackLayout.topControl == tableView;
    }

    public boolean isJsonViewShown() {
        if (jsonView.isDisposed()) {
            return false;
        }
        return stackLayout.topControl == jsonView;
    }

    /**
     * Runs listeners in the order they were added; an exception from one propagates and the later
     * ones do not run.
     */
    private void fireViewSwitched() {
        viewSwitchListeners.forEach(r -> ((Runnable) r).run());
    }

    /**
     * Already on top returns early, so no state update or listener call happens twice;
     * layout(true) is what makes the stack swap visible.
     */
    public void showTreeView() {
        if (isTreeViewShown()) {
            return;
        }
        stackLayout.topControl = treeView;
        treeView.getTree().setFocus();
        viewContainer.layout(true);
        viewState.updateStates();
        viewState.updateControls();
        fireViewSwitched();
    }

    /**
     * Unlike the tree, the table is not given focus on switching.
     */
    public void showTableView() {
        if (isTableViewShown()) {
            return;
        }
        stackLayout.topControl = tableView;
        viewContainer.layout(true);
        viewState.updateStates();
        viewState.updateControls();
        fireViewSwitched();
    }

    public void showJsonView() {
        if (isJsonViewShown()) {
            return;
        }
        // Loads the JSON panel before it goes on top, since setDocument and replaceDocument skip
        // it while hidden.
        if (document != null) { // see also setDocument
            jsonView.setDocument(document, true);
        }

        stackLayout.topControl = jsonView;
        viewContainer.layout(true);
        viewState.updateStates();
        viewState.updateControls();
        fireViewSwitched();
    }

    /**
     * Checks tree, table, then JSON; null when no view is on top or the one on top is disposed.
     */
    @Nullable
    public final ViewMode getActiveViewType() {
        if (isTreeViewShown()) {
            return ViewMode.TREE;
        }
        if (isTableViewShown()) {
            return ViewMode.TABLE;
        }
        if (isJsonViewShown()) {
            return ViewMode.JSON;
        }
        return null;
    }

    @Nullable
    public ToolPanel getActiveView() {
        if (isTreeViewShown()) {
            return treeView;
        }
        if (isTableViewShown()) {
            return tableView;
        }
        if (isJsonViewShown()) {
            return jsonView.getToolPanel();
        }
        return null;
    }

    /**
     * The busy flag is set only when autoRefresh is true and the panel is open, otherwise it is
     * cleared.
     */
    public void refreshActiveView(boolean autoRefresh) {
        ToolPanel toolPanel = getActiveView();
        if (toolPanel != null) {
            toolPanel.refreshView();
            toolPanel.setBusy(autoRefresh && toolPanel.isOpen());
        }
    }

    /**
     * indexOf returns a negative index when the old root is absent; then a warning is shown and no
     * view changes.
     */
    public void replaceDocument(RootNode previous, RootNode node) {
        int i = this.document.indexOf(previous);
        if (i < 0) {
            DialogUtils.showWarning(getShell(), "Refresh View",
                    "Couldn't find previously read document to refresh.\n" +
                            "Consider manually refreshing the current view to see updates.");
            return;
        }
        Logger.debug("Replacing document at " + i);
        // For example, previous found at index 3 means entry 3 becomes node, then tree, table and
        // (if shown) JSON follow.
        this.document.set(i, node);

        treeView.replaceDocument(previous, node);
        tableView.replaceRoot(node);
        if (isJsonViewShown()) {
            jsonView.replaceDocument(document, node);
        }
    }

    /** Shows the error of an operation on the results; the message, when given, comes first. */
    public void showError(String title, String message, Throwable error) {
        DialogUtils.showError(getShell(), title, message, error);
    }

    public void updateSection(DocNode section) {
        treeView.updateSection(section);
        tableView.updateSection(section);
    }

    /**
     * Only the table receives the update hint; the tree just refreshes the section.
     */
    public void updateSectionWith(DocNode section, SectionUpdate updateHint) {
        treeView.refreshSection(section);
        tableView.updateSectionWith(section, updateHint);
    }

    /**
     * The JSON view, when shown, is rebuilt from the whole document.
     */
    public void updateDocument(RootNode path) {
        // A null path is passed on to the tree and table as is; only the JSON panel's root update
        // is skipped for it.
        treeView.updateDocument(path);
        tableView.updateDocument(path);
        if (isJsonViewShown()) {
            this.jsonView.setDocument(document, true);
            if (path != null) {
                jsonView.updateRoot(path);
            }
        }
    }

    /**
     * The JSON view yields null here; getActiveSection below does ask it.
     */
    public DocNode getSelectedSection() {
        DocNode section = null;
        if (isTreeViewShown()) {
            section = treeView.getSelectedSection();
        } else if (isTableViewShown()) {
            section = tableView.getSelectedSection();
        }
        return section;
    }

    /**
     * Returns a new empty list when no view is on top.
     */
    public List getSelectedItems() {
        if (isTreeViewShown()) {
            return treeView.getSelectedItems();
        }
        if (isTableViewShown()) {
            return tableView.getSelectedItems();
        }
        if (isJsonViewShown()) {
            return jsonView.getSelectedItems();
        }
        return new ArrayList();
    }

    public DocNode getActiveSection() {
        DocNode section = null;
        if (isTreeViewShown()) {
            section = treeView.getSelectedSection();
        } else if (isTableViewShown()) {
            section = tableView.getActiveSection();
        } else if (isJsonViewShown()) {
            section = jsonView.getSelectedDocument();
        }
        return section;
    }

    /**
     * Outside the JSON view the document is derived from the selected section, and is null when
     * nothing is selected.
     */
    public RootNode getSelectedDocument() {
        if (isJsonViewShown()) {
            return jsonView.getSelectedDocument();
        }
        DocNode section = getSelectedSection();
        return section != null ? section.getDocument() : null;
    }

    public List getSelectedNodes() {
        if (isTreeViewShown()) {
            return treeView.getSelectedNodes();
        }
        if (isTableViewShown()) {
            return tableView.getSelectedNodes();
        }
        if (isJsonViewShown()) {
            return jsonView.getSelectedNodes();
        }
        return new ArrayList();
    }

    public List getSelectedElements() {
        if (isTreeViewShown()) {
            return treeView.getSelectedElements();
        }
        if (isTableViewShown()) {
            return tableView.getSelectedElements();
        }
        if (isJsonViewShown()) {
            return jsonView.getSelectedElements();
        }
        return new ArrayList();
    }

    /**
     * The fallback 0 cannot be told apart from a real first index.
     */
    public int getSelectedIndex() {
        if (isTreeViewShown()) {
            return treeView.getSelectedIndex();
        }
        if (isTableViewShown()) {
            return tableView.getSelectedIndex();
        }
        if (isJsonViewShown()) {
            return jsonView.getSelectedIndex();
        }
        return 0;
    }

    /**
     * With no view on top, a fresh context built from viewState is returned.
     */
    public FieldContext getSelectionState() {
        if (isTreeViewShown()) {
            return treeView.getSelectionState();
        }
        if (isTableViewShown()) {
            return tableView.getSelectionState();
        }
        if (isJsonViewShown()) {
            return jsonView.getSelectionState();
        }
        return new FieldContext(viewState);
    }

    public void selectSection(DocNode section) {
        if (isTreeViewShown()) {
            treeView.selectSection(section);
        } else if (isTableViewShown()) {
            tableView.selectSection(section);
        } else if (isJsonViewShown()) {
            // In the JSON view, selecting a section means updating the root of the document that
            // contains it.
            jsonView.updateRoot(FieldContext.documentOf(section));
        }
    }

    /**
     * Only the tree view uses the item list; the table falls back to selecting just the section,
     * and the JSON view to putting the caret in its document.
     */
    public void selectSections(DocNode section, List items) {
        if (isTreeViewShown()) {
            treeView.selectSections(section, items);
        } else {
            selectSection(section);
        }
    }

    /**
     * Goes to the table whichever view is on top.
     */
    public void setSearchText(String text) {
        tableView.setSearchText(text);
    }

    /**
     * True when all child views are loaded.
     */
    public boolean isLoaded() {
        // Requires all three views, not just the one shown, to report loaded.
        return treeView.isLoaded() && tableView.isLoaded() && jsonView.isLoaded();
    }

    /**
     * Tree and JSON focus targets are checked for null or disposal first.
     */
    public void focusActiveView() {
        if (isTreeViewShown()) {
            if (!SwtUtils.isNullOrDisposed(treeView.getTree())) {
                treeView.getTree().setFocus();
            }
        } else if (isTableViewShown()) {
            tableView.setFocus();
        } else if (isJsonViewShown() && !SwtUtils.isNullOrDisposed(jsonView.getToolPanel())) {
            jsonView.getToolPanel().setFocus();
        }
    }

    /**
     * False until an init method has run.
     */
    public boolean isMultiline() {
        return multiline;
    }

    /**
     * Forwarded to the JSON panel even while it is hidden.
     */
    public void applyJsonFormatOption(MessageId command, String format) {
        jsonView.applyJsonFormatOption(command, format);
    }

    public void selectJsonFormat(MessageId command) {
        jsonView.selectJsonFormat(command);
    }

}
