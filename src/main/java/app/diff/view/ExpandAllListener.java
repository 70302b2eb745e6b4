/*
 * Expands both sides, then wipes the marks between the trees, since the rows have moved and the
 * marks no longer line up.
 */
package app.diff.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Expands every document of both trees.
 */
class ExpandAllListener extends SelectionAdapter {
    final CompareView view;

    ExpandAllListener(CompareView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        view.leftView.expandAll();
        view.rightView.expandAll();
        view.clearLines();
    }
}
