/*
 * Registered as the table's focus listener, it relays each focus gain or loss to the viewer's own
 * listeners list. Those listeners then hear the table's focus without being added to the widget.
 */
package app.utils.pagedtable;

import java.util.function.Consumer;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

/**
 * Passes the table's focus events to every registered listener, in list order.
 */
class TableFocusForwarder implements FocusListener {
    final TableColumnViewer columnViewer;

    TableFocusForwarder(TableColumnViewer columnViewer) {
        this.columnViewer = columnViewer;
    }

    @Override
    public void focusGained(FocusEvent event) {
        // The same event object goes to every listener.
        columnViewer.listeners.forEach((Consumer<TableEventListener>) listener -> listener.focusGained(event));
    }

    @Override
    public void focusLost(FocusEvent event) {
        columnViewer.listeners.forEach((Consumer<TableEventListener>) listener -> listener.focusLost(event));
    }
}
