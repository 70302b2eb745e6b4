/*
 * Forwards a click on one tree column's header to the owning index tab, which sorts by that
 * column; each adapter instance is bound to one column.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

class ColumnSortAdapter1 extends SelectionAdapter {
    final TreeColumn column;
    final IndexManagerTab owner;

    ColumnSortAdapter1(IndexManagerTab owner, TreeColumn column) {
        this.owner = owner;
        this.column = column;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.sortByColumn(this.column);
    }
}
