/*
 * Checkbox editing for the export-unit table. When a row's checkbox value is applied, the unit is
 * passed to renameUnit on the shared tab state, its row is redrawn, and the state is flagged as
 * changed.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnViewer;

import app.utils.sqlexport.ExportUnit;
import t3.utils.swt.CheckboxEditingSupport;

class ApplyTypeEditingSupport extends CheckboxEditingSupport
{
   final ExportTab owner;

   ApplyTypeEditingSupport(ExportTab dataPanel, ColumnViewer columnViewer)
   {
      super(columnViewer);

      this.owner = dataPanel;
   }

   @Override
   protected void applyValue(Object element)
   {
      ExportUnit item = (ExportUnit)element;

      owner.state.renameUnit(item);

      // update viewer
      owner.state.unitViewer.update(item, null);
      owner.state.markDirty();
   }

}
