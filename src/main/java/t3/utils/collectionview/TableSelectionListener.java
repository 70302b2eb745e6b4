package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;

/**
 * A row picked in the table becomes the controller's selection; Enter on a row confirms it.
 */
class TableSelectionListener extends SelectionAdapter {

    final FindQueryDialog dialog;
    final Table table;

    TableSelectionListener(FindQueryDialog dialog, Table table) {
        this.dialog = dialog;
        this.table = table;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.syncSelection(table);
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        dialog.syncSelection(table);
        dialog.controller.confirmSelection();
    }
}
