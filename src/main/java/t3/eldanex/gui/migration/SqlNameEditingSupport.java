/*
 * Text editing for the export-unit name column. It makes the same alternate-or-primary choice as
 * the name label, so the field being edited is the one shown.
 */
package t3.eldanex.gui.migration;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.TableViewer;

import app.utils.sqlexport.ExportUnit;
import t3.utils.swt.TextEditingSupport;

class SqlNameEditingSupport extends TextEditingSupport
{
   final ExportTab owner;

   SqlNameEditingSupport(ExportTab dataPanel, TableViewer tableViewer)
   {
      super(tableViewer);
      this.owner = dataPanel;
   }

   @Override
   protected void setValue(Object element, Object value)
   {
      ExportUnit item = (ExportUnit)element;

      // String.valueOf turns a null value into the text "null", not into null.
      String stringValue = String.valueOf(value);

      if (owner.state.job.usesAlternateNames())
         item.setAlternateName(stringValue);
      else
         item.setPrimaryName(stringValue);

      // The row is redrawn after the change is stored, so the update shows the new name.
      owner.state.markDirty();

      owner.state.unitViewer.update(item, null);
   }

   @Override
   protected Object getValue(Object element)
   {
      ExportUnit item = (ExportUnit)element;
      // The editor opens with the name trimmed and with null shown as empty text.
      if (owner.state.job.usesAlternateNames())
         return StringUtils.trimToEmpty(item.getAlternateName());
      else
         return StringUtils.trimToEmpty(item.getPrimaryName());
   }

}
