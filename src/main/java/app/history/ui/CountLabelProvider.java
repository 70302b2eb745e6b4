package app.history.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * The Count column: how many documents the action changed.
 */
class CountLabelProvider extends ColumnLabelProvider {
    final CollectionHistoryTab owner;

    CountLabelProvider(CollectionHistoryTab tab) {
        owner = tab;
    }

    @Override
    public String getText(Object cell) {
        return String.valueOf(((HistoryRow) cell).entry.getCount());
    }
}
