/*
 * Selecting the PATH lookup radio disables the custom path text field and its file picker.
 */
package t3.utils.connman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PathOptionListener extends SelectionAdapter {

  final IntelliShellPreferencesPanel panel;

  PathOptionListener(IntelliShellPreferencesPanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    panel.setCustomPathEnabled(false);
  }
}
