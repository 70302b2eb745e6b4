/*
 * Selection listener that forwards each selection to removeSelected on the given
 * CollectionHistoryTab, leaving all removal logic to that tab.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectedListener extends SelectionAdapter {

    final CollectionHistoryTab view;

    RemoveSelectedListener(CollectionHistoryTab view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.removeSelected();
    }
}
