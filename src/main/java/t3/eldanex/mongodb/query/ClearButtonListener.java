package t3.eldanex.mongodb.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Clear" of the root group: clears the query, projection and sort of the builder.
 */
class ClearButtonListener extends SelectionAdapter {
  final QueryGroup group;
  final QueryCallbacks callbacks;

  ClearButtonListener(QueryGroup group, QueryCallbacks callbacks) {
    this.group = group;
    this.callbacks = callbacks;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    callbacks.clearAll();
  }
}
