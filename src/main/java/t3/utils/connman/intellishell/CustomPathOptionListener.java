/*
 * Handles a click on the custom path radio button by enabling the panel's path text field and its
 * file-picker toolbar.
 */
package t3.utils.connman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CustomPathOptionListener extends SelectionAdapter {
  final IntelliShellPreferencesPanel panel;

  CustomPathOptionListener(IntelliShellPreferencesPanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    panel.setCustomPathEnabled(true);
  }
}
