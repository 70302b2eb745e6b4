/*
 * On selection, shows the given shell view in its docs panel, then logs an analytics event for
 * opening an IntelliShell query-code tab with the current connection name.
 */
package t3.eldanex.gui.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.querycode.TabKind;
import t3.utils.analytics.Analytics;

class IntelliShellLogSelectionListener extends SelectionAdapter {
  final ShellView shell;

  IntelliShellLogSelectionListener(ShellView shell) {
    this.shell = shell;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    shell.docsPanel.showShell(shell);
    Analytics.INSTANCE.logOpenedQueryCodeTab (TabKind.INTELLI_SHELL.getTabName(), AppWindow.getInstance().getConnectionName());
  }
}
