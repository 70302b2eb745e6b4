/*
 * Text for the SQL type column of the mapping tree. Typed field mappings that are not ignored show
 * their bound SQL type, rendered for the format of their own table's database profile. Ignored
 * mappings and all other nodes show empty text.
 */
package t3.eldanex.gui.migration;

import java.util.function.BiFunction;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import convert.veltavio.SqlFormat;
import app.utils.sqlexport.ExportBinding;
import app.utils.sqlexport.mongomappings.TypedFieldMapping;

class SqlTypeLabelProvider extends ColumnLabelProvider
{
   final BiFunction colorFunction;
   final MappingTreeViewer owner;

   SqlTypeLabelProvider(MappingTreeViewer mappingTreeViewer, BiFunction colorFunction)
   {
      this.owner = mappingTreeViewer;
      this.colorFunction = colorFunction;
   }

   @Override
   public String getText(Object element)
   {
      String text = "";
      if (element instanceof TypedFieldMapping)
      {
         TypedFieldMapping mapping = (TypedFieldMapping)element;

         if (mapping.isIgnored())
            return "";

         // The format comes from the mapping's own table, so each table's types render in that
         // database's format.
         SqlFormat sqlFormat = mapping.getTable().getDatabase().getProfile().getSqlFormat();

         ExportBinding binding = mapping.getTypeObject();
         text = binding.getObject().getSqlType().toNativeDisplayString(sqlFormat, binding.getObject());
      }
      return text;
   }

   @Override
   public Color getForeground(Object element)
   {
      return (Color)colorFunction.apply(element, super.getForeground(element));
   }
}
