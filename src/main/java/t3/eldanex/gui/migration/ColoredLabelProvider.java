/*
 * Base class for export-unit column labels that dims the text of unchecked units. The dimmed color
 * is derived from the unit table's own foreground, and subclasses supply the text.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import app.utils.gui.ColorUtils;
import app.utils.sqlexport.ExportUnit;

abstract class ColoredLabelProvider extends ColumnLabelProvider
{

   final ExportTab owner;

   ColoredLabelProvider(ExportTab dataPanel)
   {
      this.owner = dataPanel;
   }

   @Override
   public Color getForeground(Object element)
   {
      ExportUnit item = (ExportUnit)element;

      if (!item.isChecked())
      {
         Color foreground = owner.state.unitViewer.getTable().getForeground();
         return ColorUtils.fade(foreground, 100);
      }

      // Returning null lets the viewer use its default foreground for checked units.
      return null;
   }
}
