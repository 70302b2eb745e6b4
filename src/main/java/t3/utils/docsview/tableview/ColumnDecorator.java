package t3.utils.docsview.tableview;

import app.utils.docsview.DocsTableViewState;
import app.utils.pagedtable.ActivationListener;
import app.utils.pagedtable.ColumnDefinition;

/**
 * A hidden column keeps a narrow, empty header; clicking that header shows the column again in
 * its place.
 */
class ColumnDecorator implements ActivationListener {
    final DocsTableView view;
    final DocsTableViewState tablePrefs;
    final DocsField field;
    final ColumnDefinition column;

    ColumnDecorator(DocsTableView view, DocsTableViewState tablePrefs, DocsField field, ColumnDefinition column) {
        this.view = view;
        this.tablePrefs = tablePrefs;
        this.field = field;
        this.column = column;
    }

    @Override
    public void onActivate() {
        if (tablePrefs.isHidden(field)) {
            view.toggleColumn(column, field);
        }
    }
}
