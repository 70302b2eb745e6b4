/*
 * Handles the previous-page tool item of the conflict dialog. It moves the compare view's row
 * window back one page of 50, updates the range label and dialog.pageEnd, and then recomputes the
 * first, next and previous buttons.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

class PreviousPageListener extends SelectionAdapter {
    final Label rangeLabel;
    final ToolItem firstItem;
    final ToolItem nextItem;
    final ToolItem prevItem;
    final Composite composite;
    final ConflictResolutionDialog dialog;

    PreviousPageListener(ConflictResolutionDialog resolutionDialog, Label rangeLabel, ToolItem firstItem,
            ToolItem nextItem, ToolItem prevItem, Composite composite) {
        dialog = resolutionDialog;
        this.rangeLabel = rangeLabel;
        this.firstItem = firstItem;
        this.nextItem = nextItem;
        this.prevItem = prevItem;
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // step the visible range back by one page of 50 rows
        int start = dialog.pageEnd - 50 - 50;
        int newEnd = dialog.pageEnd - 50;
        // A negative start means the window is already at the first page. For example, with
        // pageEnd 50, start is -50 and nothing changes. With pageEnd 150, the window becomes 50 to
        // 100 and pageEnd becomes 100.
        if (start >= 0) {
            dialog.resultsPanel.setRowRange(start, newEnd);
            rangeLabel.setText(start + " - " + newEnd);
            rangeLabel.getParent().layout(true);
            dialog.pageEnd = newEnd;
        }

        // These use the same formulas the dialog applies at creation. With pageEnd 100, first is
        // enabled (50 > 0) and previous is enabled (50 >= 50); with pageEnd 50 both are disabled.
        firstItem.setEnabled(dialog.pageEnd - 50 > 0);
        nextItem.setEnabled(dialog.pageEnd < dialog.resultsPanel.getRowCount());
        prevItem.setEnabled(dialog.pageEnd - 50 >= 50);
        composite.layout(true, true);
    }
}
