package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu action that takes the selected units out of the export task of the menu's page.
 */
class AggregationOperator extends SelectionAdapter {
  final UnitContextMenuListener owner;

  AggregationOperator(UnitContextMenuListener menuListener) {
    this.owner = menuListener;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.page.removeSelectedUnits();
  }
}
