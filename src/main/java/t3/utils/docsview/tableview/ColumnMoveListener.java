package t3.utils.docsview.tableview;

import app.utils.pagedtable.TableEventListener;

/**
 * Keeps the stored column order in line with the table: after the user moved a column the new
 * order is stored; after the columns were rebuilt only the layout is reset.
 */
class ColumnMoveListener implements TableEventListener {
    final DocsTableView view;

    ColumnMoveListener(DocsTableView view) {
        this.view = view;
    }

    @Override
    public void onStateChanged(boolean rebuilt) {
        view.updateColumnOrder(rebuilt);
    }
}
