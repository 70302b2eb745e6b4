/*
 * Runs the panel model's action handler, passing the panel itself, when the header toolbar button
 * is pressed.
 */
package t3.utils.gui.license;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolItemSelectionListener extends SelectionAdapter {
  final LicenseNoticePanel panel;

  ToolItemSelectionListener(LicenseNoticePanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    panel.model.action.handler.accept(panel);
  }
}
