package app.diff.view;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;

import app.utils.docsview.DocumentLabelProvider;
import app.utils.docsview.DocumentTreeContentProvider;
import app.utils.docsview.NodePager;
import app.utils.docsview.TableSortMode;
import app.utils.docsview.TreeView;
import app.utils.document.DocNode;
import t3.utils.format.DocumentFormatter;
import t3.utils.widgets.GridDataBuilder;

/**
 * The tree of one side of the compare view: the documents of the page with their fields in a key,
 * a value and a type column, the rows coloured by the column handler.
 */
class CompareTreeViewer {

    private final Tree tree;
    private final TreeViewer treeViewer;
    private final TreeViewerColumn keyColumn;
    private final TreeViewerColumn valueColumn;
    private final TreeViewerColumn typeColumn;
    private final DocumentFormatter formatter;
    private final DocumentTreeContentProvider contentProvider = new DocumentTreeContentProvider();
    private final List<Consumer<DocNode>> selectionCallbacks = new ArrayList<>();
    private ColumnHandler columnHandler;
    private boolean editable;

    CompareTreeViewer(Composite parent, DocumentFormatter formatter) {
        this.formatter = formatter;
        tree = new Tree(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        tree.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        treeViewer = new TreeViewer(tree);
        keyColumn = createColumn(200);
        valueColumn = createColumn(250);
        typeColumn = createColumn(90);
    }

    private TreeViewerColumn createColumn(int width) {
        TreeViewerColumn column = new TreeViewerColumn(treeViewer, SWT.LEFT);
        column.getColumn().setWidth(width);
        column.getColumn().setMoveable(false);
        return column;
    }

    TreeViewerColumn getKeyColumn() {
        return keyColumn;
    }

    TreeViewerColumn getValueColumn() {
        return valueColumn;
    }

    TreeViewerColumn getTypeColumn() {
        return typeColumn;
    }

    Tree getTree() {
        return tree;
    }

    TreeViewer getTreeViewer() {
        return treeViewer;
    }

    void setColumnHandler(ColumnHandler columnHandler) {
        this.columnHandler = columnHandler;
        columnHandler.createHeaderMenu(tree);
        treeViewer.refresh();
    }

    /** Told the node of the first selected row whenever the selection changes. */
    void addSelectionCallback(Consumer<DocNode> callback) {
        selectionCallbacks.add(callback);
    }

    /** Whether the user may change the documents shown; the compare trees are read only. */
    void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** Natural keeps the order of the documents, Alphabetical sorts the fields by name. */
    void setSortMode(TableSortMode mode) {
        treeViewer.setComparator(mode == TableSortMode.Alphabetical ? new TreeView.FieldNameComparator() : null);
    }

    /** Shows only the fields that the predicate keeps; null shows all. */
    void setFilter(java.util.function.Predicate filter) {
        contentProvider.setFilter(filter);
        treeViewer.refresh();
    }

    void setFlat(boolean flat) {
        contentProvider.setFlat(flat);
    }

    /**
     * Sets the content and label providers and the row painting; the documents come with
     * {@link #setInput(Object)}.
     */
    void initialize() {
        treeViewer.setContentProvider(contentProvider);
        keyColumn.setLabelProvider(new KeyLabelProvider());
        valueColumn.setLabelProvider(new RowLabelProvider() {
            @Override
            public String getText(Object element) {
                return element instanceof DocNode && !((DocNode) element).isContainer()
                        ? formatter.formatValue(((DocNode) element).getValue()) : "";
            }
        });
        typeColumn.setLabelProvider(new RowLabelProvider() {
            @Override
            public String getText(Object element) {
                return element instanceof DocNode && ((DocNode) element).getType() != null
                        ? ((DocNode) element).getType().getDescription() : "";
            }
        });
        tree.addListener(SWT.EraseItem, this::paintRow);
        treeViewer.addSelectionChangedListener(event -> {
            Object first = ((IStructuredSelection) event.getSelection()).getFirstElement();
            if (first instanceof DocNode) {
                selectionCallbacks.forEach(callback -> callback.accept((DocNode) first));
            }
        });
        NodePager.openOnDoubleClick(treeViewer);
    }

    void setInput(Object input) {
        treeViewer.setInput(input);
    }

    /** Paints the background of an unselected row in the colour of its difference. */
    private void paintRow(Event event) {
        if ((event.detail & SWT.SELECTED) != 0 || columnHandler == null || !(event.item.getData() instanceof DocNode)) {
            return;
        }
        Color background = columnHandler.getBackground((DocNode) event.item.getData());
        if (background != null) {
            event.gc.setBackground(background);
            event.gc.fillRectangle(event.x, event.y, event.width, event.height);
            event.detail &= ~SWT.BACKGROUND;
        }
    }

    /** The colours of the rows, from the column handler. */
    private class RowLabelProvider extends ColumnLabelProvider {
        @Override
        public Color getForeground(Object element) {
            return columnHandler != null && element instanceof DocNode ? columnHandler.getForeground((DocNode) element) : null;
        }
    }

    /** The field name and its type icon. */
    private class KeyLabelProvider extends RowLabelProvider {
        @Override
        public String getText(Object element) {
            return element instanceof DocNode ? ((DocNode) element).getName() : String.valueOf(element);
        }

        @Override
        public Image getImage(Object element) {
            return element instanceof DocNode ? DocumentLabelProvider.getTypeImage(((DocNode) element).getType()) : null;
        }
    }
}
