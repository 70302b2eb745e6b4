/*
 * Points the licence client at a port where nothing listens, opens the preferences on the network
 * page, and presses the connectivity test from a repeating display timer while
 * DialogLauncher.showDialogFor blocks. The task presses the button once. When the failure dialog
 * appears, it records that dialog's title, suffixed if the report button is missing, along with
 * any cut controls under it, then closes the dialog. Only after that does it close the
 * preferences, so the call returns. An expected list holding just the title means the report
 * button exists, no control is cut and no other dialog appeared.
 */
package t3.utils.gui.diagnostics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import t3.common.license.client.LicenseClient;
import t3.utils.gui.dialogs.CutControls;
import t3.utils.gui.license.profile.PreferenceCategory;
import t3.utils.state.TabContext;

/**
 * The network page of the preferences tests the connection to the licence service; when nothing
 * answers, the connectivity failure dialog opens with its report button, every control whole.
 */
class ConnectivityJobTest {

    @AfterEach
    void clearServiceAddress() {
        System.clearProperty(LicenseClient.URL_PROPERTY);
    }

    @Test
    void aFailedConnectivityTestOffersTheTroubleshootingReport() throws Exception {
        int port;
        // Binding port 0 yields a free port, and closing the socket at the end of the try leaves
        // that port unused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // nothing listens there any more
        System.setProperty(LicenseClient.URL_PROPERTY, "http://127.0.0.1:" + port + "/");

        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<Shell> before = List.of(display.getShells());
        List<String> seen = new ArrayList<>();
        Runnable answer = new Runnable() {
            // This flag makes the button get pressed only on the first pass that sees the
            // preferences.
            boolean pressed;

            public void run() {
                // re-armed first: the button opens dialogs that wait in their own loops
                display.timerExec(300, this);
                for (Shell dialog : display.getShells()) {
                    if (before.contains(dialog) || dialog.isDisposed() || !dialog.isVisible()) {
                        continue;
                    }
                    // Shells titled "Test connectivity" fall through every branch below, so they
                    // are neither recorded nor closed.
                    String title = dialog.getText();
                    if (title.equals("Preferences")) {
                        if (!pressed) {
                            pressed = true;
                            findButton(dialog, "Test connectivity").notifyListeners(SWT.Selection, new Event());
                        } else if (seen.contains("Connectivity failure")) {
                            dialog.close();
                        }
                    } else if (title.equals("Connectivity failure")) {
                        seen.add(findButton(dialog, "Generate report") != null ? title : title + " without report");
                        // Each cut control adds one entry, so any cut control makes the final list
                        // longer than one.
                        seen.addAll(CutControls.under(dialog));
                        dialog.close();
                    } else if (!title.equals("Test connectivity")) {
                        // anything else is unexpected: recorded and closed
                        seen.add(title);
                        dialog.close();
                    }
                }
            }
        };
        // The first pass runs after 2000 ms, once the dialog has had time to open.
        display.timerExec(2000, answer);
        DialogLauncher.showDialogFor(window.getShell(), PreferenceCategory.NETWORK);
        // A negative delay cancels the timer after the dialog has closed.
        display.timerExec(-1, answer);

        assertEquals(List.of("Connectivity failure"), seen);
    }

    /**
     * Returns the first button whose label matches exactly in a depth-first walk, or null if there
     * is none.
     */
    static Button findButton(Control control, String text) {
        if (control instanceof Button && text.equals(((Button) control).getText())) {
            return (Button) control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Button found = findButton(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
