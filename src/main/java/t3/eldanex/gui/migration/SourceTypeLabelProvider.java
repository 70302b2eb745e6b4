package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.sqlexport.ExportBinding;

/**
 * Source Type column of the SQL types dialog: the kind of MongoDB value the type is for.
 */
class SourceTypeLabelProvider extends ColumnLabelProvider
{
   final SqlTypesDialog owner;

   SourceTypeLabelProvider(SqlTypesDialog owner)
   {
      this.owner = owner;
   }

   @Override
   public String getText(Object element)
   {
      // Rows that are not bindings stay blank.
      if (!(element instanceof ExportBinding))
         return "";

      return ((ExportBinding) element).getObject().getSqlType().name();
   }
}
