package t3.utils.docsview.tableview;

import app.utils.docsview.DocsTableViewState;
import app.utils.pagedtable.ActivationListener;
import app.utils.pagedtable.ColumnDefinition;

/**
 * Keeps the column of a hidden field narrow: when the column is left, it goes back to the width of
 * hidden columns.
 */
class HiddenColumnWidthListener implements ActivationListener {
    final DocsTableView view;
    final ColumnDefinition column;
    final DocsTableViewState tablePrefs;
    final DocsField field;
    final int hiddenWidth;

    HiddenColumnWidthListener(DocsTableView view, ColumnDefinition column, DocsTableViewState tablePrefs, DocsField field,
            int hiddenWidth) {
        this.view = view;
        this.column = column;
        this.tablePrefs = tablePrefs;
        this.field = field;
        this.hiddenWidth = hiddenWidth;
    }

    @Override
    public void onDeactivate() {
        if (tablePrefs.isHidden(field)) {
            column.setWidth(hiddenWidth);
        }
    }
}
