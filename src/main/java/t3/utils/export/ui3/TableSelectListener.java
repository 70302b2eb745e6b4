/*
 * Listener for the select-table link that calls ColumnActions.onAdd on selection; the event itself
 * is not inspected.
 */
package t3.utils.export.ui3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TableSelectListener extends SelectionAdapter {
    final ColumnActions actions;
    final TableSelector selector;

    TableSelectListener(TableSelector selector, ColumnActions actions) {
        this.selector = selector;
        this.actions = actions;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        actions.onAdd();
    }
}
