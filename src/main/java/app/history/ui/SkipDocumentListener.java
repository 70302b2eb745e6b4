package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Wired to "Skip document": the selected conflicting documents are restored neither as
 * overwrites nor as new documents. The compare view draws dots instead of arrows and takes the
 * selected keys out of both of its sets.
 */
class SkipDocumentListener extends SelectionAdapter {

    final ConflictResolutionDialog dialog;

    SkipDocumentListener(ConflictResolutionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.resultsPanel.drawDots();
        dialog.resultsPanel.markSelectedSources();
    }
}
