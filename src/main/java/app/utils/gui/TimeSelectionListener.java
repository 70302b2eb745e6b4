/*
 * Inserts the TIME placeholder into the PlaceholderTextField each time the bound widget is
 * selected.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.dataio.ExportPlaceholder;

class TimeSelectionListener extends SelectionAdapter {

    final PlaceholderTextField handlers;

    TimeSelectionListener(PlaceholderTextField handlers) {
        this.handlers = handlers;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.handlers.insertKey(ExportPlaceholder.TIME);
    }
}
