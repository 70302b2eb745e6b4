/*
 * Lets a selectable widget trigger removal in the connection manager dialog, turning each
 * selection into a call to removeSelected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectionAdapter extends SelectionAdapter {

  final ConnectionManagerDialog target;

  RemoveSelectionAdapter(ConnectionManagerDialog target) {
    super();
    this.target = target;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    target.removeSelected();
  }
}
