/*
 * Forwards every button selection to the owning MappingActions, which runs its action. The event
 * itself is not read.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonSelectionListener extends SelectionAdapter
{
   final MappingActions owner;

   ButtonSelectionListener(MappingActions mappingEditor)
   {
      this.owner = mappingEditor;
   }

   @Override
   public void widgetSelected(SelectionEvent event)
   {
      owner.runAction();
   }
}
