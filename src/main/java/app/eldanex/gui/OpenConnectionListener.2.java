package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.model.ServerDescription;

/**
 * The server description is fixed at construction, so each listener opens its own server.
 */
class OpenConnectionListener extends SelectionAdapter {
    
    final ControllerHost mainWindow;
    final ServerDescription session;

    OpenConnectionListener(ControllerHost window, ServerDescription aSession) {
        mainWindow = window;
        session = aSession;
    }

    public void widgetSelected(SelectionEvent evt) {
        mainWindow.appWindow.openSession(session);
    }
}
