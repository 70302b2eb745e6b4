/*
 * Forwards a selection event to the owning ReschemaEditor's redo(), with no checks or state of its
 * own.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RedoListener extends SelectionAdapter {
  final ReschemaEditor unitTab;

  RedoListener(ReschemaEditor unitTab) {
    this.unitTab = unitTab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    unitTab.redo();
  }
}
