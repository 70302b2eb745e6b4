package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Takes the chosen database each time the selection of the list changes.
 */
class TableSelectionListener extends SelectionAdapter
{
   final DatabaseSelectDialog dialog;

   TableSelectionListener(DatabaseSelectDialog dialog)
   {
      this.dialog = dialog;
   }

   @Override
   public void widgetSelected(SelectionEvent e)
   {
      dialog.updateSelection();
   }
}
