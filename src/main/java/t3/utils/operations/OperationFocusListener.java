package t3.utils.operations;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.eldanex.gui.AppWindow;

/**
 * Focus on the panel's toolbar or view makes the panel's shell the window's active shell, as
 * activating its tab does.
 */
class OperationFocusListener extends FocusAdapter {
    final OperationsPanel operationsPanel;
    final AppWindow appWindow;

    OperationFocusListener(OperationsPanel operationsPanel, AppWindow appWindow) {
        super();
        this.operationsPanel = operationsPanel;
        this.appWindow = appWindow;
    }

    @Override
    public void focusGained(final FocusEvent event) {
        operationsPanel.activate();
    }
}
