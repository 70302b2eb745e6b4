/*
 * Keeps the mongorc path field and picker toolbar in step with the checkbox. It then refreshes the
 * picker icon, which on Linux is greyed while the toolbar is disabled.
 */
package t3.utils.connman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

class MongorcToggleListener extends SelectionAdapter {

  final ToolItem toolItem;
  final IntelliShellPreferencesPanel panel;

  MongorcToggleListener(IntelliShellPreferencesPanel panel, ToolItem toolItem) {
    this.panel = panel;
    this.toolItem = toolItem;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    final var needsPath = panel.mongorcCheckbox.getSelection();
    panel.mongorcPathText.setEnabled(needsPath);
    panel.mongorcToolBar.setEnabled(needsPath);
    panel.updatePickerIcon(toolItem);
  }
}
