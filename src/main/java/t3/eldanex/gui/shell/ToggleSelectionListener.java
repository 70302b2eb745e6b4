/*
 * Copies the tool item's checked state into the owner's settings enabled flag, then runs the
 * owner's change listener. The flag is set first so the listener sees the new state.
 */
package t3.eldanex.gui.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

class ToggleSelectionListener extends SelectionAdapter {
  final SqlMigrationAction owner;
  final ToolItem toolItem;

  ToggleSelectionListener(SqlMigrationAction owner, ToolItem item) {
    this.owner = owner;
    toolItem = item;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    boolean flag = toolItem.getSelection();
    owner.settings.setEnabled(flag);
    owner.changeListener.run();
  }
}
