/*
 * Selection listener that applies its copy mode each time the widget is selected, ignoring the
 * event details.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowSelectionListener extends SelectionAdapter {
  final CopyMode mode;

  ShowSelectionListener(CopyMode mode) {
    this.mode = mode;
  }

  public void widgetSelected(SelectionEvent e) {
    mode.apply();
  }

}
