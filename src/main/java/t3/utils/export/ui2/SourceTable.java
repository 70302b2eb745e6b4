package t3.utils.export.ui2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * The source table of the JSON import: one row per JSON source with its target database and
 * collection and its insertion mode. The collection and the insertion mode are edited in place;
 * delete removes the selected rows.
 */
class SourceTable extends Composite {

    final TableViewer viewer;
    /** Runs after a row was edited. */
    final Runnable onUpdate;
    private final List<ImportSource> sources;

    /**
     * @param sources the rows, shown as they are: the table is refreshed after the list changes
     * @param onRemove runs when delete is pressed
     */
    SourceTable(Composite parent, List<ImportSource> sources, Runnable onUpdate, Runnable onRemove) {
        super(parent, SWT.NONE);
        this.sources = sources;
        this.onUpdate = onUpdate;
        TableColumnLayout layout = new TableColumnLayout();
        setLayout(layout);
        viewer = new TableViewer(this, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);

        addColumn(layout, "JSON source", 3, source -> source.getSource().toDisplayString());
        addColumn(layout, "Target database", 2, ImportSource::getDatabase);
        TableViewerColumn collection = addColumn(layout, "Target collection", 2, ImportSource::getCollectionName);
        collection.setEditingSupport(new CollectionNameEditing(this));
        TableViewerColumn mode = addColumn(layout, "Insertion mode", 2,
                source -> source.getInsertionMode() == null ? "" : source.getInsertionMode().toLongDescription());
        mode.setEditingSupport(new InsertionModeEditing(this));

        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setInput(sources);
        viewer.getTable().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.DEL) {
                    onRemove.run();
                }
            }
        });
    }

    private TableViewerColumn addColumn(TableColumnLayout layout, String title, int weight,
                                       java.util.function.Function<ImportSource, String> text) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        layout.setColumnData(column.getColumn(), new ColumnWeightData(weight));
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                String value = text.apply((ImportSource) element);
                return value == null ? "" : value;
            }
        });
        return column;
    }

    void refresh() {
        viewer.refresh();
    }

    void addSelectionChangedListener(ISelectionChangedListener listener) {
        viewer.addSelectionChangedListener(listener);
    }

    /**
     * The positions of the selected rows in the source list, in the table's order.
     */
    List<Integer> getSelectedIndices() {
        List<Integer> indices = new ArrayList<>();
        for (Object selected : ((IStructuredSelection) viewer.getSelection()).toList()) {
            indices.add(sources.indexOf(selected));
        }
        return indices;
    }

    List<Integer> getSelectedItems() {
        return getSelectedIndices();
    }

    /**
     * Focus goes to the table itself, so its listeners are added there.
     */
    @Override
    public void addFocusListener(FocusListener listener) {
        viewer.getTable().addFocusListener(listener);
    }
}
