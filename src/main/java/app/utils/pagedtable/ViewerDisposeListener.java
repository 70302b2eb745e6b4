/*
 * When the watched widget is disposed, calls dispose on each TableEventListener in the owner's
 * listeners collection, in that collection's iteration order.
 */
package app.utils.pagedtable;

import java.util.function.Consumer;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class ViewerDisposeListener implements DisposeListener {
    final TableColumnViewer owner;
    ViewerDisposeListener(TableColumnViewer v) {
        owner = v;
    }
    @Override
    public void widgetDisposed(DisposeEvent e) {
        owner.listeners.forEach((Consumer<TableEventListener>) listener -> listener.dispose());
    }
}
