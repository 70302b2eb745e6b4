/*
 * Forwards a widget selection to the execute method of the action held by its ToolBarMouseHandler
 * owner, ignoring the event details.
 */
package t3.eldanex.gui.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteSelectionListener extends SelectionAdapter {
  final ToolBarMouseHandler owner;

  ExecuteSelectionListener(ToolBarMouseHandler owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.action.execute();
  }
}
