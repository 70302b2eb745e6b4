/*
 * Selection handler that asks the editor to run its redo action whenever the bound widget is
 * selected.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
    final ReschemaEditor host;

    RefreshSelectionListener(ReschemaEditor host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.redo();
    }
}
