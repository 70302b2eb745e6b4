/*
 * Cancel-button listener that completes the owning progress indicator whenever the button is
 * selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelSelectionListener extends SelectionAdapter
{
  final ProgressIndicator owner;

  CancelSelectionListener(ProgressIndicator owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    owner.complete();
  }
}
