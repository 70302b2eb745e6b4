package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Steps the conflict view forward by one page of 50 rows while rows are left, and refreshes the
 * paging buttons.
 */
class NextPageListener extends SelectionAdapter {
    final Label rangeLabel;
    final ToolItem firstItem;
    final ToolItem nextItem;
    final ToolItem prevItem;
    final Composite composite;
    final ConflictResolutionDialog dialog;

    NextPageListener(ConflictResolutionDialog resolutionDialog, Label rangeLabel, ToolItem firstItem,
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
        // pageEnd is the exclusive end of the visible rows: from pageEnd 100 this shows 100 - 150.
        int start = dialog.pageEnd;
        int newEnd = dialog.pageEnd + 50;
        if (start < dialog.resultsPanel.getRowCount()) {
            dialog.resultsPanel.setRowRange(start, newEnd);
            rangeLabel.setText(start + " - " + newEnd);
            rangeLabel.getParent().layout(true);
            dialog.pageEnd = newEnd;
        }

        firstItem.setEnabled(dialog.pageEnd - 50 > 0);
        nextItem.setEnabled(dialog.pageEnd < dialog.resultsPanel.getRowCount());
        prevItem.setEnabled(dialog.pageEnd - 50 >= 50);
        composite.layout(true, true);
    }
}
