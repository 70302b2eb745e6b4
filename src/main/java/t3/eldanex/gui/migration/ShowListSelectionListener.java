/*
 * Selection listener that asks the export tab's state to open the currently selected export units
 * each time the widget is selected.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowListSelectionListener extends SelectionAdapter {
  final MigrationToSqlTab2 migrationTab;
  final ExportTab exportTab;

  ShowListSelectionListener(ExportTab tab, MigrationToSqlTab2 migration) {
    exportTab = tab;
    migrationTab = migration;
  }

  public void widgetSelected(SelectionEvent e) {
    exportTab.state.openSelectedUnits();
  }

}
