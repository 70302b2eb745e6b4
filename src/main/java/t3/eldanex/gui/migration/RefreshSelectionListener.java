package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
  final MigrationToSqlTab2 migrationTab;
  final ExportTab exportTab;

  RefreshSelectionListener(ExportTab tab, MigrationToSqlTab2 migration) {
    exportTab = tab;
    migrationTab = migration;
  }

  /**
   * On selection, adds export units for collections picked from the source connection.
   */
  public void widgetSelected(SelectionEvent e) {
    exportTab.state.addUnits();
  }

}
