/*
 * Calls stop on the owner ScriptEditor whenever the listened widget is selected; the event is not
 * read.
 */
package t3.eldanex.gui.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StopSelectionListener extends SelectionAdapter {
  final ScriptEditor owner;

  StopSelectionListener(ScriptEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.stop();
  }
}
