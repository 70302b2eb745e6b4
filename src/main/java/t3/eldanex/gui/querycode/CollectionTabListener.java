/*
 * Handles a click on the Collection Tab button: it runs the owner's refresh hook, then sends the
 * query on only for MongoDB Shell with a find query.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.query.FindQuery;

class CollectionTabListener extends SelectionAdapter {
    final QueryCodeWidget owner;

    CollectionTabListener(QueryCodeWidget owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        owner.refreshCode();
        if (owner.isMongoShellSelected() && owner.source instanceof FindQuery) {
            owner.sendToCollectionTab();
        }
    }
}
