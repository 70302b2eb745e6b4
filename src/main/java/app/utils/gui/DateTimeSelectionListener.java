/*
 * Inserts the DATETIME placeholder into the PlaceholderTextField each time the bound widget is
 * selected.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.dataio.ExportPlaceholder;

class DateTimeSelectionListener extends SelectionAdapter {

    final PlaceholderTextField handler;

    DateTimeSelectionListener(PlaceholderTextField handler) {
        this.handler = handler;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.handler.insertKey(ExportPlaceholder.DATETIME);
    }
}
