/*
 * Binds one server description to a selection handler: when the widget is selected, it asks the
 * application window behind the connection tree to open that connection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.model.ServerDescription;

class AppWindowConnectionListener extends SelectionAdapter {
final ServerDescription connection;
final ConnectionTree controller;
AppWindowConnectionListener(ConnectionTree controller, ServerDescription connection) {
this.controller = controller;
this.connection = connection;
}
public void widgetSelected(SelectionEvent e) {
controller.appWindow.openConnection(connection);
}
}
