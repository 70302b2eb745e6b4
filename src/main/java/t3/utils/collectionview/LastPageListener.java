package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the last page of the results read so far.
 */
class LastPageListener extends SelectionAdapter {

    final AbstractCollectionTab owner;

    LastPageListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.showLastPage();
    }
}
