/*
 * Calls refresh on the owning CollectionTreePanel each time its widget is selected, ignoring the
 * event's details.
 */
package t3.utils.export.columns;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarRefreshAdapter extends SelectionAdapter {
    final CollectionTreePanel owner;

    ToolbarRefreshAdapter(CollectionTreePanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refresh();
    }
}
