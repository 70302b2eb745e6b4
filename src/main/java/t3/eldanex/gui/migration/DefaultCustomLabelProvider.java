/*
 * Column label provider that prints Default or Custom depending on whether an export binding uses
 * its default type, and an empty string for any other element.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.sqlexport.ExportBinding;

class DefaultCustomLabelProvider extends ColumnLabelProvider {
  final SqlTypesDialog dialog;

  DefaultCustomLabelProvider(SqlTypesDialog typesDialog) {
    dialog = typesDialog;
  }

  public String getText(Object element) {
    if (!(element instanceof ExportBinding)) {
      return "";
    } 
    if (((ExportBinding) element).isDefaultType()) {
      return "Default";
    } 
    return "Custom";
  }
}
