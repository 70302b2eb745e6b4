package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleEnabledListener extends SelectionAdapter
{
  final ConnectionDialog owner;

  ToggleEnabledListener(ConnectionDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // The timeout panel is editable only while the global advanced settings button is unselected.
    owner.timeoutPanel.setEnabled(!owner.useGlobalAdvancedButton.getSelection());
  }
}
