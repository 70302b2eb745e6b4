/*
 * Forwards a selection on its widget to the owning RolesAction, which opens its column selector.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ColumnSelectListener extends SelectionAdapter {

  final RolesAction owner;

  ColumnSelectListener(RolesAction owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.openColumnSelector();
  }

}
