/*
 * Inline text editing of the column name for typed field mappings in the mapping tree. Other nodes
 * and ignored mappings cannot be edited.
 */
package t3.eldanex.gui.migration;

import java.util.Objects;

import org.eclipse.jface.viewers.TreeViewer;

import app.utils.TextUtils;
import app.utils.sqlexport.mongomappings.TypedFieldMapping;
import t3.utils.swt.TextEditingSupport;

class TreeValueEditingSupport extends TextEditingSupport
{
   public TreeValueEditingSupport(TreeViewer mappingTreeViewer)
   {
      super(mappingTreeViewer);
   }

   @Override
   protected boolean canEdit(Object element)
   {
      if (element instanceof TypedFieldMapping)
         return !((TypedFieldMapping)element).isIgnored();

      return false;
   }

   @Override
   protected Object getValue(Object element)
   {
      TypedFieldMapping mapping = (TypedFieldMapping)element;

      return mapping.getColumnName();
   }

   @Override
   protected void setValue(Object element, Object value)
   {
      TypedFieldMapping mapping = (TypedFieldMapping)element;

      // Non-string values are dropped, and an unchanged name is not written back, so committing
      // the same text leaves the mapping untouched.
      if (value instanceof String)
         if (!Objects.equals(value, mapping.getColumnName()))
            mapping.setColumnName(TextUtils.asString(value));
   }

}
