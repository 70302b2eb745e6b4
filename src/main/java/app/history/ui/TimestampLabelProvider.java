/*
 * Column label provider that shows a history entry's total length, formatted through TextUtils.
 */
package app.history.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.TextUtils;

class TimestampLabelProvider extends ColumnLabelProvider {
    final CollectionHistoryTab owner;

    TimestampLabelProvider(CollectionHistoryTab tab) {
        owner = tab;
    }

    @Override
    public String getText(Object cell) {
        HistoryRow entry = (HistoryRow) cell;
        return TextUtils.format(Long.valueOf(entry.entry.getTotalLength()));
    }
}
