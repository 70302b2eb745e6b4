package t3.eldanex.gui.migration;

import java.util.UUID;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.sqlexport.ExportBinding;
import app.utils.sqlexport.ExportProfile;
import app.veltavio.tosql.SqlObject;
import app.veltavio.tosql.SqlType;

/**
 * Adds a custom SQL type (for text values at first) to the profile of the chosen database and
 * starts editing its SQL type text.
 */
class AddCustomTypeListener extends SelectionAdapter
{
   final SqlTypesDialog owner;

   AddCustomTypeListener(SqlTypesDialog owner)
   {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e)
   {
      ExportProfile profile = owner.sqlTypes.get(owner.sqlDatabaseCombo.getSelectedValue());
      ExportBinding binding = new ExportBinding(new SqlObject(SqlType.TEXT), UUID.randomUUID(), false);
      profile.addCustomObject(binding);
      owner.customTypes.add(binding);
      owner.typeViewer.setInput(profile.getAllObjects().toArray());
      owner.typeViewer.editElement(binding, 2);
      owner.updateButtons();
   }
}
