/*
 * Sends each key press to every TableEventListener's keyPressed; for the left and right arrow keys
 * it then also calls onEnter on each listener.
 */
package app.utils.pagedtable;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyForwarder extends KeyAdapter {
    final TableColumnViewer columnViewer;

    KeyForwarder(TableColumnViewer columnViewer) {
        this.columnViewer = columnViewer;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        this.columnViewer.listeners.forEach((Consumer<TableEventListener>) listener -> listener.keyPressed(event));
        // All other keys reach only keyPressed.
        if (event.keyCode == SWT.ARROW_LEFT || event.keyCode == SWT.ARROW_RIGHT) {
            this.columnViewer.listeners.forEach((Consumer<TableEventListener>) TableEventListener::onEnter);
            return;
        }

    }
}
