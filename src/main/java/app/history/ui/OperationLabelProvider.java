/*
 * Column label provider that names a history entry's operation. Delete and Update get their own
 * words; any other value shows "Not Defined".
 */
package app.history.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class OperationLabelProvider extends ColumnLabelProvider {
    final CollectionHistoryTab owner;

    OperationLabelProvider(CollectionHistoryTab tab) {
        owner = tab;
    }

    @Override
    public String getText(Object cell) {
        HistoryRow entry = (HistoryRow) cell;
        String op = "Not Defined";
        // A switch on an enum throws NullPointerException when getMeta returns null, so the
        // default text covers only non-null values other than these two.
        switch (entry.entry.getMeta()) {
            case Delete:
                op = "Delete";
                break;
            case Update:
                op = "Update";
        }

        return op;
    }
}
