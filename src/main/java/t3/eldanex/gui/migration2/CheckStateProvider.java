/*
 * Drives the checkboxes of a viewer of MigrationUnit rows: a box is checked exactly when the unit
 * is included in the job, and boxes are never shown grayed.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ICheckStateProvider;

import t3.utils.sqlmigration.MigrationUnit;

class CheckStateProvider implements ICheckStateProvider {

  final MainTab host;
  final MigrationFromSqlTab editor;

  CheckStateProvider(MainTab host, MigrationFromSqlTab editor) {
    this.host = host;
    this.editor = editor;

  }

  @Override
  public boolean isChecked(Object element) {
    return ((MigrationUnit) element).isIncludedInJob();
  }

  @Override
  public boolean isGrayed(Object element) {
    return false;
  }

}
