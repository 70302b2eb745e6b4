package t3.utils.collectionview;

import java.util.List;

import org.eclipse.swt.widgets.Table;

/**
 * Fills the dialog's table with each new list of results.
 */
class ResultsTableListener implements FindQueryController.ResultsListener {

    final FindQueryDialog dialog;
    final Table table;

    ResultsTableListener(FindQueryDialog dialog, Table table) {
        this.dialog = dialog;
        this.table = table;
    }

    @Override
    public void resultsChanged(List results) {
        dialog.populateTable(results, table);
    }
}
