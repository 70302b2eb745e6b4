/*
 * Selection handler that holds only its owning collection tab. Each selection makes exactly one
 * call on that tab, and the event data is ignored.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearQueryListener extends SelectionAdapter {

    final AbstractCollectionTab owner;

    ClearQueryListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    /**
     * The clear action is passed on to resetQueryEditors.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.resetQueryEditors();
    }
}
