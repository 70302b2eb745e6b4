/*
 * On selection, passes the panel's selected node to loadChildren and then calls addCollection, in
 * that order, so adding runs after the children are loaded.
 */
package t3.utils.export.columns;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarSelectionAdapter extends SelectionAdapter {
    final CollectionTreePanel owner;

    ToolbarSelectionAdapter(CollectionTreePanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.loadChildren(owner.getSelectedNode());
        owner.addCollection();
    }
}
