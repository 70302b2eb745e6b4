/*
 * Per-document "insert as new" action: asks the compare view to draw its arrows and then to mark
 * the selected target documents.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InsertAsNewListener extends SelectionAdapter {
    final ConflictResolutionDialog dialog;

    InsertAsNewListener(ConflictResolutionDialog resolutionDialog) {
        dialog = resolutionDialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.resultsPanel.drawArrows();
        dialog.resultsPanel.markSelectedTargets();
    }
}
