/*
 * Hands a click on its widget to the history tab's emptyHistory, which does the work; the listener
 * keeps no state.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Empties the history of the collection.
 */
class EmptyHistoryListener extends SelectionAdapter {
  final CollectionHistoryTab owner;

  EmptyHistoryListener(CollectionHistoryTab owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.emptyHistory();
  }
}
