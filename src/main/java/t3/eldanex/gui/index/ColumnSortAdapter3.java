/*
 * Header click handler tying one TreeColumn to the owning IndexManagerTab; selecting the column
 * passes it to the tab's sortByColumn, and the event itself is ignored.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

class ColumnSortAdapter3 extends SelectionAdapter {
    final TreeColumn column;
    final IndexManagerTab owner;

    ColumnSortAdapter3(IndexManagerTab owner, TreeColumn column) {
        this.owner = owner;
        this.column = column;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.sortByColumn(this.column);
    }
}
