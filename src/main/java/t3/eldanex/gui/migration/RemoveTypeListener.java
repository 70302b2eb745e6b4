package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.sqlexport.ExportBinding;

class RemoveTypeListener extends SelectionAdapter
{
   final SqlTypesDialog owner;

   RemoveTypeListener(SqlTypesDialog owner)
   {
      this.owner = owner;
   }

   /**
    * Removes the selected custom type from the profile of the chosen database, then shows the
    * profile's types again.
    */
   @Override
   public void widgetSelected(SelectionEvent e)
   {
      ExportBinding binding = (ExportBinding) owner.typeViewer.getStructuredSelection().getFirstElement();
      if (binding == null || binding.isDefaultType())
         return;

      owner.sqlTypes.get(owner.sqlDatabaseCombo.getSelectedValue()).removeCustomObject(binding);
      owner.typeViewer.setInput(owner.sqlTypes.get(owner.sqlDatabaseCombo.getSelectedValue()).getAllObjects().toArray());
      owner.updateButtons();
   }
}
