/*
 * Forwards a selection event to the host's addNewStage, always passing true.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddStageListener extends SelectionAdapter {
  final AggregationHost host;

  AddStageListener(AggregationHost host) {
    this.host = host;
  }

  @Override
  public void widgetSelected(SelectionEvent sel) {
    host.addNewStage(true);
  }
}
