/*
 * Responds to the bundled mongosh radio. It disables the custom path controls and, only when the
 * radio is now selected, reloads its version label on a background thread.
 */
package t3.utils.connman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MongoshOptionListener extends SelectionAdapter {

  final IntelliShellPreferencesPanel panel;

  MongoshOptionListener(IntelliShellPreferencesPanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    panel.setCustomPathEnabled(false);
    if (panel.mongoshButton.getSelection()) {
      panel.refreshMongoshVersionAsync();
    }
  }
}
