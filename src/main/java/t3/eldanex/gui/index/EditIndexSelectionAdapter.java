/*
 * Routes a selection event to the owning tab's edit-index handler; the event's item, position and
 * state are not consulted.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditIndexSelectionAdapter extends SelectionAdapter{
    final IndexManagerTab owner;
    EditIndexSelectionAdapter( IndexManagerTab owner){this.owner=owner;}

    @Override
    public void widgetSelected(SelectionEvent event){
        owner.onEditIndex();
    }
}
