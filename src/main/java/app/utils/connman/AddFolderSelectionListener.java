/*
 * Button listener that forwards each selection to the owning connection manager dialog's
 * addConnectionFolder, keeping no state of its own.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddFolderSelectionListener extends SelectionAdapter
{
  final ConnectionManagerDialog owner;

  AddFolderSelectionListener(ConnectionManagerDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    owner.addConnectionFolder();
  }
}
