/*
 * Reads the checked state of the menu item that fired, builds one filter from it and gives the
 * same filter to the viewers of both sides, then wipes the marks between the trees because the
 * rows have moved.
 */
package app.diff.view;

import java.util.function.Predicate;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.document.DiffStatus;
import app.utils.document.DocNode;

/**
 * "Show differing fields only": both trees hide the fields that are the same on both sides.
 */
class DifferingOnlyListener extends SelectionAdapter {
    final CompareView view;

    DifferingOnlyListener(CompareView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        boolean differingOnly = ((MenuItem) selectionEvent.widget).getSelection();
        // Anything that is not a DocNode always passes, so only nodes whose match mode is
        // IDENTICAL are hidden; unchecked yields null, which shows everything again.
        Predicate<Object> filter = differingOnly
                ? element -> !(element instanceof DocNode) || ((DocNode) element).getMatchMode() != DiffStatus.IDENTICAL
                : null;
        view.leftView.getViewer().setFilter(filter);
        view.rightView.getViewer().setFilter(filter);
        view.clearLines();
    }
}
