/*
 * Invokes whatever action the shared holder contains at the moment of selection.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Runs the Runnable stored in a RunnableHolder. */
class RunnableSelectionListener extends SelectionAdapter {
  final RunnableHolder holder;
  
  RunnableSelectionListener(RunnableHolder holder) {
    this.holder = holder;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    // The action is read at click time, so it can be replaced after attachment; null makes the
    // click a no-op.
    if (holder.action != null) {
      holder.action.run();
    }
  }
}
