/*
 * Routes a selection on its fixed tree column to the owning index tab's sortByColumn, so that
 * column's header click sorts the tab's tree by it.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

class ColumnSortAdapter4 extends SelectionAdapter {
    final TreeColumn column;
    final IndexManagerTab owner;

    ColumnSortAdapter4(IndexManagerTab owner, TreeColumn column) {
        this.owner = owner;
        this.column = column;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.sortByColumn(this.column);
    }
}
