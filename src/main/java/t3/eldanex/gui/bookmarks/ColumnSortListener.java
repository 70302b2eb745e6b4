package t3.eldanex.gui.bookmarks;

import java.util.function.BiFunction;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Sorts the bookmark tree by a column when its header is clicked; a second click on the same
 * column reverses the order.
 */
class ColumnSortListener extends SelectionAdapter {

    final BookmarkTreePanel panel;
    final BiFunction comparison;
    final TreeColumn column;

    ColumnSortListener(BookmarkTreePanel panel, BiFunction comparison, TreeColumn column) {
        this.panel = panel;
        this.comparison = comparison;
        this.column = column;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.sorter.setSortFunction(comparison);
        panel.applySort(column);
    }
}
