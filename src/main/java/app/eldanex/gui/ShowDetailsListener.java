/*
 * On selection, calls showDetails on the connection tree the listener was built with.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowDetailsListener extends SelectionAdapter {
final ConnectionTree controller;
ShowDetailsListener(ConnectionTree controller) {
this.controller = controller;
}
public void widgetSelected(SelectionEvent e) {
controller.showDetails();
}
}
