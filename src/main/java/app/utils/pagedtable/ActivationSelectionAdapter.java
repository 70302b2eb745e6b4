/*
 * Turns a column selection made without Ctrl into activation: it queues, via asyncExec on the
 * current display, a pass that calls onActivate on each ActivationListener that the column
 * definition's visitCells supplies.
 */
package app.utils.pagedtable;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class ActivationSelectionAdapter extends SelectionAdapter {
    final ColumnDefinition item;
    final TableColumnViewer columnViewer;

    ActivationSelectionAdapter(TableColumnViewer columnViewer, ColumnDefinition item) {
        this.columnViewer = columnViewer;
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Selections with Ctrl held fall through and do nothing; Display.getCurrent is non-null
        // only on the UI thread, where SWT delivers this event.
        if ((event.stateMask & SWT.CTRL) == 0) {
            Display.getCurrent().asyncExec(() -> {
                this.item.visitCells((Consumer<ActivationListener>) (listener) -> {
                    listener.onActivate();
                });
            });
            return;
        }

    }
}
