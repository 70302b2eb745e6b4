package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the given action when the tool item is pressed, e.g. opening the colour menu of the
 * connection dialog.
 */
class ToolItemSelectionListener extends SelectionAdapter {
    final ConnectionDialog dialog;
    final Runnable action;

    ToolItemSelectionListener(ConnectionDialog dialog, Runnable action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        action.run();
    }
}
