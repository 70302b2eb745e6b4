package app.utils.pagedtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Erase listener of the table: a selected row gets the selection background across the whole
 * width of the table, also right of the last column.
 */
class ItemEventHandler implements Listener {
    final TableColumnViewer viewer;

    ItemEventHandler(TableColumnViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void handleEvent(Event event) {
        if ((event.detail & SWT.SELECTED) == 0) {
            return;
        }
        GC gc = event.gc;
        Color previous = gc.getBackground();
        gc.setBackground(event.display.getSystemColor(SWT.COLOR_LIST_SELECTION));
        gc.fillRectangle(0, event.y, viewer.table.getClientArea().width, event.height);
        gc.setBackground(previous);
    }
}
