package eldanex.gui.sharing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;

class SyncSelectionListener extends SelectionAdapter {

    final OperationsPane controller;

    SyncSelectionListener(final OperationsPane controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // The operations leave the sidebar for a tab of their own.
        AppWindow.getInstance().getSidebar().popOutOperations();
    }
}
