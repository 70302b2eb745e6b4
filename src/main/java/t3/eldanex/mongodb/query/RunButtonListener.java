package t3.eldanex.mongodb.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Run" of the root group: runs the query of the collection tab.
 */
class RunButtonListener extends SelectionAdapter {
  final QueryGroup group;
  final QueryCallbacks callbacks;

  RunButtonListener(QueryGroup group, QueryCallbacks callbacks) {
    this.group = group;
    this.callbacks = callbacks;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    callbacks.runQuery();
  }
}
