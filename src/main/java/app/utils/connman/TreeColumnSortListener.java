/*
 * Handles a click on a tree column header. It makes that column the sort key and shows the
 * sorter's direction on the header, then redraws the viewer and saves the sort state.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

class TreeColumnSortListener extends SelectionAdapter {

  final ConnectionColumn sortField;
  final TreeColumn sortColumn;
  final ConnectionTreePanel view;

  TreeColumnSortListener(final ConnectionTreePanel view, final ConnectionColumn sortField, final TreeColumn sortColumn) {
    this.view = view;
    this.sortField = sortField;
    this.sortColumn = sortColumn;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {
    view.sorter.setSortField(sortField);
    view.tree.setSortColumn(sortColumn);
    view.tree.setSortDirection(view.sorter.getSortDirection());
    // The refresh runs after the sorter and header are updated, so the rows are reordered by the
    // new key.
    view.viewer.refresh();
    view.saveSortState();
  }
}
