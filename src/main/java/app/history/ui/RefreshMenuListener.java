/*
 * Context-menu Refresh handler: reaches the tab through the menu listener and reloads everything.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshMenuListener extends SelectionAdapter {
    final HistoryMenuListener menuListener;

    RefreshMenuListener(HistoryMenuListener listener) {
        menuListener = listener;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        menuListener.owner.reloadAll();
    }
}
