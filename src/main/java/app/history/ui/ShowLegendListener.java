/*
 * Opens a legend dialog over the conflict dialog's shell, listing the five difference categories
 * the compare view can show.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.compare2.DiffCategory;
import app.compare2.SyncDialog;

class ShowLegendListener extends SelectionAdapter {
    final ConflictResolutionDialog dialog;

    ShowLegendListener(ConflictResolutionDialog resolutionDialog) {
        dialog = resolutionDialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        new SyncDialog(dialog.getShell(), "Legend", DiffCategory.NO_DIFF, DiffCategory.DIFFERING, DiffCategory.MATCH_FIELDS,
                DiffCategory.SOURCE_ONLY, DiffCategory.TARGET_ONLY).open();
    }
}
