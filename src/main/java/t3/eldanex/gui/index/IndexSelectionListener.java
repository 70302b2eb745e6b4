/*
 * Handles the background checkbox: its selection is copied into the dialog's working index, and
 * the OK button state is then refreshed.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexSelectionListener extends SelectionAdapter {
    final IndexDialog view;

    IndexSelectionListener(IndexDialog view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.view.workingIndex.setBackground(this.view.backgroundButton.getSelection());
        // While the dialog initializes, this step is skipped; otherwise OK stays enabled once
        // enabled, because the current state is OR-ed with isModified().
        if (!this.view.initializing) {
            this.view.okButton.setEnabled(this.view.okButton.getEnabled() || this.view.isModified());
        }
        this.view.updateOkButton();
    }
}
