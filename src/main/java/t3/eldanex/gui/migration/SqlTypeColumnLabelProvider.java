/*
 * Text for the SQL type column of the types dialog. Custom entries show their custom value
 * verbatim; other entries show the SQL type rendered for the database currently chosen in the
 * dialog's combo. Rows that are not bindings show empty text.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import convert.veltavio.SqlFormat;
import app.utils.sqlexport.ExportBinding;

class SqlTypeColumnLabelProvider extends ColumnLabelProvider
{

   final SqlTypesDialog owner;

   SqlTypeColumnLabelProvider(SqlTypesDialog sqlTypesDialog)
   {
      owner = sqlTypesDialog;
   }

   @Override
   public String getText(Object element)
   {
      if (!(element instanceof ExportBinding))
         return "";

      ExportBinding binding = (ExportBinding)element;

      if (binding.getObject().isCustom())
         return binding.getObject().getCustomValue();
      else
         return binding.getObject().getSqlType().toNativeDisplayString(owner.sqlDatabaseCombo.getSelectedValue());
   }

}
