/*
 * Sorts on header click: each selection of the bound tree column calls the owning tab's
 * sortByColumn with that same column, so the tab decides order and direction.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

class ColumnSortAdapter2 extends SelectionAdapter {
    final TreeColumn column;
    final IndexManagerTab owner;

    ColumnSortAdapter2(IndexManagerTab owner, TreeColumn column) {
        this.owner = owner;
        this.column = column;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.sortByColumn(this.column);
    }
}
