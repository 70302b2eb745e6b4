/*
 * Passes each double-click on the table, unchanged, to every TableEventListener in the viewer's
 * listeners, in their iteration order.
 */
package app.utils.pagedtable;

import java.util.function.Consumer;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickForwarder extends MouseAdapter {

    final TableColumnViewer columnViewer;

    DoubleClickForwarder(TableColumnViewer columnViewer) {
        this.columnViewer = columnViewer;
    }

    @Override
    public void mouseDoubleClick(MouseEvent event) {
        columnViewer.listeners.forEach((Consumer<TableEventListener>) listener -> {
            listener.mouseDoubleClicked(event);
        });
    }
}
