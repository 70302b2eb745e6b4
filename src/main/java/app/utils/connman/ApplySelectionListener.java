package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Any selection calls the owner's addConnectionFolder. The event details are ignored.
 */
class ApplySelectionListener extends SelectionAdapter
{
  final ConnectionManagerDialog owner;

  ApplySelectionListener(ConnectionManagerDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    owner.addConnectionFolder();
  }
}
