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
    // The MongoDB tools panel is editable only while the global tool settings are not used.
    owner.versionPanel.setEnabled(!owner.useGlobalToolSettingsButton.getSelection());
  }
}
