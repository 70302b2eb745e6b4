/*
 * Listener of a history table column: a click on it sorts the rows by how many documents each
 * action changed.
 */
package app.history.ui;

import java.util.Comparator;

import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Sorts the history by the document count.
 */
class CountSortListener extends SelectionAdapter {
  final CollectionHistoryTab owner;
  final TableViewerColumn column;

  CountSortListener(CollectionHistoryTab owner, TableViewerColumn column) {
    this.owner = owner;
    this.column = column;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Rows are cast to HistoryRow and compared by getCount.
    owner.sortByColumn(column, Comparator.comparing(row -> ((HistoryRow) row).entry.getCount()));
  }
}
