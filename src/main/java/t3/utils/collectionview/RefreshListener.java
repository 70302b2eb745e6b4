/*
 * On selection, asks the owning collection tab to refresh. The event is not read, and unlike the
 * other listeners it does not change the focused tab.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {

    final AbstractCollectionTab owner;

    RefreshListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refresh();
    }
}
