/*
 * Re-evaluates the collection view page's label state whenever the attached control is selected.
 */
package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {

    final CollectionViewPage owner;

    RefreshListener(CollectionViewPage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateLabelsState();
    }
}
