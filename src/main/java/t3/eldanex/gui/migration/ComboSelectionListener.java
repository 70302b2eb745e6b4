/*
 * Keeps the script pane's selected table in step with a combo, then refreshes the pane's table and
 * its mappings.
 */
package t3.eldanex.gui.migration;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import app.utils.sqlexport.SqlTable;

class ComboSelectionListener extends SelectionAdapter
{
   final Combo combo;
   final List types;
   final SqlScriptPane owner;

   ComboSelectionListener(SqlScriptPane mappingEditor, Combo regularCollection, List tableList)
   {
      this.owner = mappingEditor;
      this.combo = regularCollection;
      this.types = tableList;
   }

   @Override
   public void widgetSelected(SelectionEvent event)
   {
      // Index i in the combo picks element i of the list, so both must hold the same entries in
      // the same order.
      int selectionIndex = combo.getSelectionIndex();
      owner.selectedTable = (SqlTable)types.get(selectionIndex);
      // The table is assigned before both refreshes, since they read it.
      owner.refreshTable();
      owner.refreshMappings();
   }
}
