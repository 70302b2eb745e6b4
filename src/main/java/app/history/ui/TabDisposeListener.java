package app.history.ui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * When the history tab's item is closed, the tab's content goes with it.
 */
class TabDisposeListener implements DisposeListener {
  final CollectionHistoryTab owner;

  TabDisposeListener(CollectionHistoryTab owner) {
    this.owner = owner;
  }

  @Override
  public void widgetDisposed(DisposeEvent e) {
    if (!owner.isDisposed()) {
      owner.dispose();
    }
  }
}
