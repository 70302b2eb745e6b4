/*
 * Asks the owning CollectionTreePanel to remove a collection each time its widget is selected,
 * ignoring the event's details.
 */
package t3.utils.export.columns;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarActionAdapter extends SelectionAdapter {
    final CollectionTreePanel owner;

    ToolbarActionAdapter(CollectionTreePanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.removeCollection();
    }
}
