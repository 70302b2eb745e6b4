/*
 * Overwrites the sort editor's text with an ascending sort on _id. It then calls
 * refreshEditorsState and refresh on the owning tab, in that order.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SortIdAscListener extends SelectionAdapter {

    final AbstractCollectionTab owner;

    SortIdAscListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.sortEditor.getPanel().getEditorPane().getTextWidget().setText("{_id: 1}");
        owner.refreshEditorsState();
        owner.refresh();
    }
}
