/*
 * Adds one unit targeting the customers collection to a new SQL migration tab and checks that its
 * check mark follows the included flag, that the collection name editing support writes a valid
 * name to both the unit and the table row, and that a refused name opens an error dialog and
 * leaves the name unchanged.
 */
package t3.eldanex.gui.migration2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.sqlmigration.MigrationUnit;
import t3.utils.state.TabContext;

/**
 * The import units table of the SQL to MongoDB migration: check marks and the target collection
 * edited in place, which refuses invalid collection names.
 */
class UnitTableTest {

  @Test
  void targetCollectionIsEditedInPlaceAndInvalidNamesAreRefused() {
    Display display = Display.getDefault();
    AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
    ContainerTabFolder folder = window.getTabManager().getActiveFolder();
    ContainerTabItem item = window.getTabManager().addTab(folder, true);
    MigrationFromSqlTab tab = MigrationFromSqlTab.createForUuid(folder, item, null, null);
    MigrationUnit unit = new MigrationUnit();
    unit.setTargetCollection("customers");
    tab.currentJob.addUnit(unit);
    tab.unitTable.refresh();
    // A new unit is included and therefore checked; clearing the flag shows in the table only
    // after refresh.
    assertTrue(tab.unitTable.getChecked(unit));
    unit.setIncludedInJob(false);
    tab.unitTable.refresh();
    assertFalse(tab.unitTable.getChecked(unit));

    // The editing support needs the MainTab, found two parents above the table.
    MainTab main = (MainTab) tab.unitTable.getTable().getParent().getParent();
    CollectionNameEditingSupport support = new CollectionNameEditingSupport(main, tab.unitTable, tab);
    support.setValue(unit, "clients");
    assertEquals("clients", unit.getTargetCollection());
    // Column 2 of the unit's row shows the new target collection.
    assertEquals("clients", tab.unitTable.getTable().getItem(0).getText(2));

    // The error message is closed as soon as it opens.
    String[] shown = new String[1];
    // setValue stays inside the error dialog's event loop, so this runnable polls every 100 ms,
    // records the dialog's title and closes it, letting setValue return.
    Runnable close = new Runnable() {
      @Override
      public void run() {
        for (Shell s : display.getShells()) {
          if ("Invalid Collection Name".equals(s.getText())) {
            shown[0] = s.getText();
            s.close();
            return;
          }
        }
        display.timerExec(100, this);
      }
    };
    display.timerExec(100, close);
    // a$b is refused, so the unit keeps clients.
    support.setValue(unit, "a$b");
    // A delay of -1 cancels the poll in case it is still pending.
    display.timerExec(-1, close);
    assertEquals("Invalid Collection Name", shown[0]);
    assertEquals("clients", unit.getTargetCollection());
  }
}
