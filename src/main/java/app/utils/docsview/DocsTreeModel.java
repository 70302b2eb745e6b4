package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.document.CollectionNode;
import app.utils.document.DocNode;
import t3.utils.aq.tabfolder.ButtonCallbacks;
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
    private ButtonCallbacks callbacks;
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
        DocumentTreeContentProvider contentProvider = new DocumentTreeContentProvider();
        contentProvider.setFlat(mode == ViewMode.TABLE);
        viewer.setContentProvider(contentProvider);
        viewer.setLabelProvider(new DocumentLabelProvider());
    }

    /** The tab that holds the grid; it shows as pending while the rows are not loaded. */
    public void setCallbacks(ButtonCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** Shows the documents (the first pageSize of them) and tells the presenter. */
    public void setRows(List rows) {
        this.rows = new ArrayList<>(rows.subList(0, Math.min(pageSize, rows.size())));
        viewer.setInput(new ArrayList<>(this.rows));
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
        item.addSelectionListener(new FindListener(this));
        return item;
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

    /** Asks for the text to find and selects the fields that hold it. */
    static class FindListener extends SelectionAdapter {
        final DocsTreeModel grid;

        FindListener(DocsTreeModel grid) {
            this.grid = grid;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            InputDialog dialog = new InputDialog(grid.getShell(), "Find", "Find the fields whose value contains:", "", null);
            if (dialog.open() == Window.OK && !dialog.getValue().isEmpty()) {
                grid.findValue(dialog.getValue());
            }
        }
    }
}
