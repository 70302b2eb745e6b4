/*
 * On selection, opens the connection manager through the application window reached via the
 * holder's panel field.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionManagerListener extends SelectionAdapter {
final ConnectionListOwner holder;
ConnectionManagerListener(ConnectionListOwner holder) {
this.holder = holder;
}
public void widgetSelected(SelectionEvent e) {
holder.panel.appWindow.openConnectionManager();
}
}
