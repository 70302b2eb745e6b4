/*
 * Turns each selection of the widget it is attached to into a call to the stored import action's
 * apply method, ignoring the event itself.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CallbackSelectionAdapter extends SelectionAdapter {

  final ConnectionImportAction callback;

  CallbackSelectionAdapter(ConnectionImportAction callback) {
    super();
    this.callback = callback;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    callback.apply();
  }
}
