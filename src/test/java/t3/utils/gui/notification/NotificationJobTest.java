/*
 * Opens the main window and snapshots its shells, so that newShells counts only the visible
 * notification shells opened afterwards. Teardown closes those shells and restores the stored
 * notification delay. The first test checks that two notifications share one shell and that a
 * mouse-up on the link runs its action. The second sets a 500 ms delay and pumps the event loop
 * until the message's shell is gone. The third checks that a second short message adds no Move
 * listener to the main window.
 */
package t3.utils.gui.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import t3.utils.preferences.AppPreferences;
import t3.utils.state.TabContext;

/**
 * Notifications over the main window: they share one window, their link runs their action, and a
 * short message closes itself after the delay set on the preferences' notifications page.
 */
class NotificationJobTest {

    Display display;
    AppWindow window;
    List<Shell> before;
    long delay;

    @BeforeEach
    void openWindow() {
        display = Display.getDefault();
        window = new AppWindowFactory().createWindow(new TabContext("display", display));
        before = List.of(display.getShells());
        // The stored delay is saved so teardown can restore it after the second test changes it.
        delay = AppPreferences.getInstance().getNotificationDelay();
    }

    @AfterEach
    void closeNotifications() {
        // Notification shells left open by a test are closed here, so they do not outlive it.
        for (Shell shell : newShells()) {
            shell.close();
        }
        AppPreferences.getInstance().setNotificationDelay(delay);
    }

    @Test
    void notificationsShareOneWindowAndTheLinkRunsTheAction() {
        List<String> ran = new ArrayList<>();
        NotificationManager.INSTANCE.show(new NotificationData(NotificationType.INFO, "Restart required",
            "A preference changed.", "Restart now", () -> ran.add("restart"), true));
        NotificationManager.INSTANCE.show(new NotificationData(NotificationType.INFO, "Export done", "1 file written."));
        // Two notifications have been shown, but only one new shell exists.
        assertEquals(1, newShells().size());

        Label link = findLabel(newShells().get(0), "Restart now");
        // The link is a Label, so it reacts to a mouse-up event rather than a selection event.
        link.notifyListeners(SWT.MouseUp, new Event());

        assertEquals(List.of("restart"), ran);
        // the dismissible notification is gone, the other one still shows
        assertEquals(1, newShells().size());
    }

    @Test
    void aShortMessageClosesAfterThePreferredDelay() throws InterruptedException {
        AppPreferences.getInstance().setNotificationDelay(500);
        NotificationManager.INSTANCE.showDismissible(window.getShell(), NotificationType.SUCCESS, "Copied");
        assertEquals(1, newShells().size());

        // A one-minute cap ends the loop even if the message never closes.
        long end = System.currentTimeMillis() + 60000;
        while (!newShells().isEmpty() && System.currentTimeMillis() < end) {
            // readAndDispatch returns false when no event is waiting. Sleeping then avoids a busy
            // loop while the close timer runs down.
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        assertTrue(newShells().isEmpty());
    }

    @Test
    void repeatedShortMessagesKeepOneMoveListenerOnTheWindow() {
        NotificationManager.INSTANCE.showDismissible(window.getShell(), NotificationType.SUCCESS, "Copied");
        // The count after the first message is the baseline that the second message must not
        // raise.
        int listeners = window.getShell().getListeners(SWT.Move).length;
        NotificationManager.INSTANCE.showDismissible(window.getShell(), NotificationType.SUCCESS, "Copied again");
        assertEquals(listeners, window.getShell().getListeners(SWT.Move).length);
    }

    List<Shell> newShells() {
        List<Shell> shells = new ArrayList<>();
        for (Shell shell : display.getShells()) {
            // Only undisposed, visible shells opened after the snapshot are counted.
            if (!before.contains(shell) && !shell.isDisposed() && shell.isVisible()) {
                shells.add(shell);
            }
        }
        return shells;
    }

    /**
     * Returns the first label whose text matches exactly in a depth-first walk, or null if there
     * is none.
     */
    static Label findLabel(Control control, String text) {
        if (control instanceof Label && text.equals(((Label) control).getText())) {
            return (Label) control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Label found = findLabel(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
