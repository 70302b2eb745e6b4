package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Added to the folder of the preview and conflicts panels. Switching to the other panel loads it
 * for the history entry selected in the table, the way selecting an entry loads the visible
 * panel, and updates the toolbar.
 */
class TabSelectionListener extends SelectionAdapter {

    final CollectionHistoryTab owner;

    TabSelectionListener(CollectionHistoryTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Setting the same selection again notifies the table's selection listener, which loads
        // the panel now shown for the selected entry.
        owner.historyViewer.setSelection(owner.historyViewer.getSelection());
        owner.updateToolbarState();
    }
}
