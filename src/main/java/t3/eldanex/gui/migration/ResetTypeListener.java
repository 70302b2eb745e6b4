package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.sqlexport.ExportBinding;

class ResetTypeListener extends SelectionAdapter
{
   final SqlTypesDialog owner;

   ResetTypeListener(SqlTypesDialog owner)
   {
      this.owner = owner;
   }

   /**
    * Drops the custom SQL type text of the selected type, so the database's default type name is
    * used again.
    */
   @Override
   public void widgetSelected(SelectionEvent e)
   {
      ExportBinding binding = (ExportBinding) owner.typeViewer.getStructuredSelection().getFirstElement();
      if (binding == null)
         return;

      binding.getObject().resetCustomValue();
      owner.typeViewer.refresh();
      owner.updateButtons();
   }
}
