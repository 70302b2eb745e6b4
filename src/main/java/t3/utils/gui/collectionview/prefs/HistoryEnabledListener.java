/*
 * Keeps the collection-history panel's history-enabled setting in step with its checkbox.
 */
package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HistoryEnabledListener extends SelectionAdapter {
    final CollectionHistoryPanel owner;

    HistoryEnabledListener(CollectionHistoryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Reads the checkbox state after the toggle and hands it to the panel.
        owner.setHistoryEnabled(owner.historyCheckbox.getSelection());
    }
}
