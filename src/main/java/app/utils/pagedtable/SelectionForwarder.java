package app.utils.pagedtable;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the table's default selection (Enter on a row) to every registered listener as onEnter.
 */
class SelectionForwarder extends SelectionAdapter {
    final TableColumnViewer columnViewer;

    SelectionForwarder(TableColumnViewer columnViewer) {
        this.columnViewer = columnViewer;
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent event) {
        columnViewer.listeners.forEach((Consumer<TableEventListener>) TableEventListener::onEnter);
    }
}
