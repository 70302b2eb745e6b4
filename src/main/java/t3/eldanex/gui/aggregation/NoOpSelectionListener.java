package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** A selection listener that does nothing. */
class NoOpSelectionListener extends SelectionAdapter {
  @Override
  public void widgetSelected(SelectionEvent e) {
  }
}
