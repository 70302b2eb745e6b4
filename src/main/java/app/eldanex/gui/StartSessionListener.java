/*
 * On selection, forwards to startSession on the connection tree; the listener holds no other
 * state.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StartSessionListener extends SelectionAdapter {
final ConnectionTree controller;
StartSessionListener(ConnectionTree controller) {
this.controller = controller;
}
public void widgetSelected(SelectionEvent e) {
controller.startSession();
}
}
