package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Writes a field panel's controls back into its mapping when a selection changes.
 */
class FieldRefreshListener extends SelectionAdapter {

  final LabeledField panel;

  FieldRefreshListener(LabeledField panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    panel.refreshField();
  }
}
