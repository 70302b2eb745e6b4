/*
 * A double-click handler for the dialog's table: it has the dialog sync the selection from the
 * table, then tells the dialog's controller to confirm, always in that order.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Table;

/**
 * A double click on a row confirms it.
 */
class TableMouseListener extends MouseAdapter {

    final FindQueryDialog dialog;
    final Table table;

    TableMouseListener(FindQueryDialog dialog, Table table) {
        this.dialog = dialog;
        this.table = table;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        dialog.syncSelection(table);
        dialog.controller.confirmSelection();
    }
}
