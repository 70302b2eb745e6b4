/*
 * Selection listener for the context menu's Configure item; it reaches the presenter through the
 * parent ContextMenuListener's owner and calls configureSelected.
 */
package app.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConfigureMenuListener extends SelectionAdapter {

    final ContextMenuListener parent;
    ConfigureMenuListener(ContextMenuListener parent) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        parent.owner.configureSelected();
    }
}
