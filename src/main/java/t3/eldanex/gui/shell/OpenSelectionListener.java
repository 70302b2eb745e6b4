/*
 * Runs the owner editor's execute action when the widget is selected, so the selection acts like
 * the execute command.
 */
package t3.eldanex.gui.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenSelectionListener extends SelectionAdapter {
  final ScriptEditor owner;

  OpenSelectionListener(ScriptEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.getActions().getExecute().run();
  }
}
