package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu action that takes the selected units out of the export task of the menu's page.
 */
class RemoveUnitsListener extends SelectionAdapter {
  final UnitContextMenuListener owner;

  RemoveUnitsListener(UnitContextMenuListener menuListener) {
    this.owner = menuListener;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.page.removeSelectedUnits();
  }
}
