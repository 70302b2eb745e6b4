/*
 * Selection listener that empties the operations view held by the given operations pane each time
 * the attached widget is selected.
 */
package eldanex.gui.sharing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearButtonListener extends SelectionAdapter {
  final OperationsPane operations;

  ClearButtonListener(OperationsPane operationsPane) {
    operations = operationsPane;
  }

  public void widgetSelected(SelectionEvent e) {
    operations.operationsView.clear();
  }

}
