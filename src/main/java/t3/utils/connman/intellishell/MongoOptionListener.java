/*
 * Responds to the legacy bundled shell radio. It disables the custom path controls and, only when
 * the radio became selected rather than deselected, refreshes that shell's version label in the
 * background.
 */
package t3.utils.connman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MongoOptionListener extends SelectionAdapter {
  final IntelliShellPreferencesPanel panel;

  MongoOptionListener(IntelliShellPreferencesPanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    panel.setCustomPathEnabled(false);
    if (panel.mongoButton.getSelection()) {
      panel.refreshMongoVersionAsync();
    }
  }
}
