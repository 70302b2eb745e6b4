/*
 * Reads the condensed toggle's current state and pushes it to the mapping view before refreshing
 * the editor, so the refresh already sees the new mode.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxSelectionListener extends SelectionAdapter
{
   final MappingEditor owner;

   CheckboxSelectionListener(MappingEditor mappingEditor)
   {
      owner = mappingEditor;
   }

   @Override
   public void widgetSelected(SelectionEvent event)
   {
      boolean condensedMode = owner.condensedButton.getSelection();
      owner.mappingView.setCondensed(condensedMode);
      owner.refreshView();
   }
}
