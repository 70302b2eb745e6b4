/*
 * Overwrites the sort editor's text with a descending sort on _id. Editor state is then refreshed
 * before the owning tab refreshes its results.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SortIdDescListener extends SelectionAdapter {

    final AbstractCollectionTab owner;

    SortIdDescListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.sortEditor.getPanel().getEditorPane().getTextWidget().setText("{_id: -1}");
        owner.refreshEditorsState();
        owner.refresh();
    }
}
