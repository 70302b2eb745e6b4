/*
 * Selection listener that calls collapseAll on the view held by its column handler whenever its
 * widget is selected, then logs a debug message.
 */
package app.diff.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

class CollapseAllListener extends SelectionAdapter {
    final ColumnHandler handler;

    CollapseAllListener(ColumnHandler handler) {
        this.handler = handler;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        handler.view.collapseAll();
        Logger.debug("All collapsed");
    }

}
