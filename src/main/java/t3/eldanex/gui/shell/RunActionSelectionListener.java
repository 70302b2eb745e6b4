/*
 * On widget selection, runs the owner AggregationOperator's run action; the owner must have that
 * action set before the first click.
 */
package t3.eldanex.gui.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunActionSelectionListener extends SelectionAdapter {
  final AggregationOperator owner;

  RunActionSelectionListener(AggregationOperator owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.runAction.run();
  }
}
