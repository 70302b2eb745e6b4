/*
 * Forwards any selection on its control to the owning index manager tab's copy-index handler;
 * nothing from the event is read.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyIndexSelectionAdapter extends SelectionAdapter{

    final IndexManagerTab owner;
    CopyIndexSelectionAdapter(IndexManagerTab owner) {this.owner=owner;}

    @Override
    public void widgetSelected(SelectionEvent event){
        owner.onCopyIndex();
    }
}
