/*
 * Labels SelectableColumn rows by column name, and shows a prompt to pick a column while the name
 * is still null.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.model.SelectableColumn;

class ColumnSelectLabelProvider extends ColumnLabelProvider {

  final RolesAction owner;

  ColumnSelectLabelProvider(RolesAction owner) {
    this.owner = owner;
  }

  @Override
  public String getText(Object element) {
    SelectableColumn column = (SelectableColumn) element;
    String columnName = column.getColumnName();
    return (columnName != null) ? columnName : "(click here to select column)";
  }
}
