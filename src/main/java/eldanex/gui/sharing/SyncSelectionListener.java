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
        // The open sidebar panel is hidden first, then the tab states are rebuilt.
        AppWindow.getInstance().getSidebar().hidePanel();
        AppWindow.getInstance().getSidebar().updateTabs();
    }
}
