/*
 * Listener for the unset link that calls ColumnActions.onRemove on selection; the event itself is
 * not inspected.
 */
package t3.utils.export.ui3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UnsetTableListener extends SelectionAdapter {
    final ColumnActions actions;
    final TableSelector selector;

    UnsetTableListener(TableSelector selector, ColumnActions actions) {
        this.selector = selector;
        this.actions = actions;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        actions.onRemove();
    }
}
