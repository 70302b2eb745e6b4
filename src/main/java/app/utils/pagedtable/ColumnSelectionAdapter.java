/*
 * A click on a column header hands that column to the sort controller's toggleSort; the event
 * widget must be a TableColumn or the cast fails.
 */
package app.utils.pagedtable;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

class ColumnSelectionAdapter extends SelectionAdapter {
    final TableSortController sortController;

    ColumnSelectionAdapter(TableSortController controller) {
        this.sortController = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.sortController.toggleSort((TableColumn) e.widget);
    }
}
