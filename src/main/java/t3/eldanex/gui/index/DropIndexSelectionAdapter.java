/*
 * Routes a selection event to the owning index manager tab's drop-index handler, ignoring every
 * detail of the event itself.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DropIndexSelectionAdapter extends SelectionAdapter{

    final IndexManagerTab owner;

    DropIndexSelectionAdapter(IndexManagerTab owner){this.owner=owner;}

    @Override
    public void widgetSelected(SelectionEvent event){
        owner.onDropIndex();
    }
}
