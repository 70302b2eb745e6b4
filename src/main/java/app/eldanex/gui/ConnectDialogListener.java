/*
 * On selection, asks the application window, reached through the holder's panel, to open a new
 * connection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectDialogListener extends SelectionAdapter {
final ConnectionListOwner holder;
ConnectDialogListener(ConnectionListOwner holder) {
this.holder = holder;
}
public void widgetSelected(SelectionEvent e) {
holder.panel.appWindow.openNewConnection();
}
}
