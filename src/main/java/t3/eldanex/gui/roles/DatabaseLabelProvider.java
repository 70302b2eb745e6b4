/*
 * Shows a Role's database name in a table column, and empty text for null, for anything that is
 * not a Role, or for a Role with no database.
 */
package t3.eldanex.gui.roles;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.permission.Role;

class DatabaseLabelProvider extends ColumnLabelProvider {

  final UserRolesDialog dialog;

  DatabaseLabelProvider(UserRolesDialog dialog) {

    this.dialog = dialog;
  }

  @Override
  public String getText(Object element) {
    if (element == null || !(element instanceof Role)) {
      return "";
    }

    String database = ((Role) element).getDatabase();
    return database == null ? "" : database;
  }
}
