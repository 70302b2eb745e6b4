package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.dataio.ExportPlaceholder;

/**
 * Inserts the DATE export placeholder into the owning field on each selection.
 */
class DateInsertListener extends SelectionAdapter {

    final PlaceholderTextField handlers;

    DateInsertListener(PlaceholderTextField handlers) {
        this.handlers = handlers;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.handlers.insertKey(ExportPlaceholder.DATE);
    }
}
