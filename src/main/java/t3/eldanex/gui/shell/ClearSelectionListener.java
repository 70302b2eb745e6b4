/*
 * Reacts to a widget selection by clearing the settings held by its SqlMigrationAction owner,
 * without reading the event.
 */
package t3.eldanex.gui.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSelectionListener extends SelectionAdapter {
  final SqlMigrationAction owner;

  ClearSelectionListener(SqlMigrationAction owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.settings.clear();
  }
}
