/*
 * Selection listener that tells the export tab's state to delete the currently selected export
 * units each time the widget is selected.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteSelectionListener extends SelectionAdapter {
  final MigrationToSqlTab2 migrationTab;
  final ExportTab exportTab;

  ExecuteSelectionListener(ExportTab tab, MigrationToSqlTab2 migration) {
    exportTab = tab;
    migrationTab = migration;
  }

  public void widgetSelected(SelectionEvent e) {
    exportTab.state.deleteSelectedUnits();
  }

}
