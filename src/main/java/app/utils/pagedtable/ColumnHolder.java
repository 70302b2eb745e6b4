/*
 * Groups an SWT column with its JFace viewer column, its column definition and label provider, and
 * the selection and resize adapters attached to it.
 */
package app.utils.pagedtable;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.TableColumn;

class ColumnHolder {
    public final TableColumn column;
    public ColumnDefinition item;
    public final TableViewerColumn viewerColumn;
    public CellLabelProvider labelProvider;
    public int index;
    /**
     * Fixed at construction, while index is a public field that can be reassigned, so the two can
     * differ once columns move.
     */
    public final int initialIndex;
    public SelectionAdapter selectionAdapter;
    public ControlAdapter controlAdapter;
    final TableColumnViewer table;

    public ColumnHolder(TableColumnViewer table, ColumnDefinition item, TableViewerColumn viewerColumn, int index) {
        this.table = table;
        this.item = item;
        this.viewerColumn = viewerColumn;
        this.column = viewerColumn.getColumn();
        this.index = index;
        this.initialIndex = index;
    }
}
