/*
 * Selection listener that opens a SyncDialog titled "Legend" on the view's shell. It passes five
 * diff categories in order: no diff, differing, match fields, source only and target only.
 */
package app.diff.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.compare2.DiffCategory;
import app.compare2.SyncDialog;

class LegendListener extends SelectionAdapter {
    final CompareView view;

    LegendListener(CompareView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        new SyncDialog(view.getShell(), "Legend",
                DiffCategory.NO_DIFF, DiffCategory.DIFFERING, DiffCategory.MATCH_FIELDS, DiffCategory.SOURCE_ONLY, DiffCategory.TARGET_ONLY
        ).open();
    }

}
