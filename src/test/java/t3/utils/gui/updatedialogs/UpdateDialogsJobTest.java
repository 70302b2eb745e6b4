/*
 * Drives the update check through the real main window against a local HTTP update service, whose
 * URL goes in through a system property, and records the title of each dialog that opens. The
 * answer helper arms a repeating SWT timer. The timer clicks a named button in each new visible
 * shell, or closes the shell, while the test thread pumps the event loop until a new title is
 * recorded or 60 seconds pass. The tests cover skipping a version, an unreachable service, the
 * check run on opening the window, and a download requested while another is running.
 */
package t3.utils.gui.updatedialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import stubs.UpdateServiceStub;
import t3.utils.online.updates.UpdateManager;
import t3.utils.online.updates.UpdateTrigger;
import t3.utils.preferences.PreferencesManager;
import t3.utils.state.TabContext;

/**
 * Help > Check for Updates asks the update service stand-in and opens the update dialog that fits
 * the answer; the main window's opening checks by itself. What is skipped is kept with the settings.
 */
class UpdateDialogsJobTest {

    /**
     * Each test sets this and stop shuts it down. A test that stops it early sets it to null, so
     * stop does not stop it a second time.
     */
    HttpServer server;
    /**
     * The tests pump this display themselves with readAndDispatch, so they must run on the thread
     * that owns it.
     */
    Display display = Display.getDefault();
    /**
     * Titles of the dialogs the watcher handled, in the order they appeared. Each test's
     * assertions compare against this list.
     */
    List<String> seen = new ArrayList<>();

    @AfterEach
    void stop() {
        if (server != null) {
            server.stop(0);
        }
        // Cleared so that a later test never reads the URL of a server that is gone.
        System.clearProperty(UpdateManager.URL_PROPERTY);
    }

    @Test
    void aSkippedVersionIsNotOfferedAgain() throws Exception {
        // The version is made unique with nanoTime, so a version skipped and stored in the
        // settings by an earlier run cannot match it.
        server = UpdateServiceStub.start(0, "test-" + System.nanoTime());
        // The URL is built from the port the server actually bound.
        System.setProperty(UpdateManager.URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/updates");
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));

        // The first check offers the version and the dialog skips it. The second check is answered
        // by closing and finds nothing to offer, which gives the expected titles in that order.
        checkForUpdates(window, "Skip this version");
        checkForUpdates(window, null);

        assertEquals(List.of("Update Available", "No update available"), seen);
    }

    @Test
    void anUnreachableServiceIsReported() throws Exception {
        server = UpdateServiceStub.start(0, "test-" + System.nanoTime());
        System.setProperty(UpdateManager.URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/updates");
        // The server is stopped before any check, so nothing listens on the configured port.
        // Setting it to null keeps stop from stopping it again.
        server.stop(0);
        server = null;
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));

        checkForUpdates(window, null);

        assertEquals(List.of("Failed to reach update server"), seen);
    }

    @Test
    void openingTheWindowFetchesANewerVersionAndOffersIt() throws Exception {
        String version = "test-" + System.nanoTime();
        server = UpdateServiceStub.start(0, version);
        System.setProperty(UpdateManager.URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/updates");
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));

        // Opening the window starts its own check. The offered update is skipped, and the skipped
        // version is then read back from the Updates settings store.
        answer(window::open, "Skip this version");
        window.getShell().dispose();

        assertEquals(List.of("Update Ready"), seen);
        assertEquals(version, PreferencesManager.getInstance().getStore("Updates").get("skippedVersion"));
    }

    @Test
    void aDownloadAskedForWhileOneRunsReturnsAtOnceAndIsNotRepeated() throws Exception {
        String version = "test-" + System.nanoTime();
        // Every installer request is held open until this latch is released, so the first download
        // stays in progress.
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger downloads = new AtomicInteger();
        // Incremented only after the response is closed, so it counts installer requests that have
        // been completed.
        AtomicInteger served = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets the metadata request and any further request be served while an
        // installer request is blocked on the latch.
        server.setExecutor(Executors.newCachedThreadPool());
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/updates";
        server.createContext("/updates", exchange -> {
            boolean installer = exchange.getRequestURI().getPath().endsWith("/installer");
            if (installer) {
                downloads.incrementAndGet();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // The metadata reply offers the unique version and points its download at the
            // installer path under the same context.
            byte[] body = (installer ? "#!/bin/sh\n" : "{\"version\":\"" + version + "\",\"download\":\"" + url + "/installer\"}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            if (installer) {
                served.incrementAndGet();
            }
        });
        server.start();
        System.setProperty(UpdateManager.URL_PROPERTY, url);
        // The automatic check runs on its own thread. The loop below waits until that check's
        // download has reached the server and is blocked on the latch.
        new Thread(UpdateManager.getInstance()::performAutomaticUpdateCheck).start();
        while (downloads.get() == 0) {
            Thread.sleep(10);
        }

        // This is requested while the first download is blocked. The call returns before the latch
        // is released, so served is still zero.
        UpdateManager.getInstance().downloadUpdates("743", new String[]{"-q"}, false, UpdateTrigger.MANUAL);
        assertEquals(0, served.get());
        // Releasing the latch lets the first download finish and its dialog is skipped. The final
        // assertions show that only one installer request was ever made.
        answer(release::countDown, "Skip this version");

        assertEquals(List.of("Update Ready"), seen);
        assertEquals(1, downloads.get());
    }

    /** Selects the menu entry and waits for the dialog it opens (see {@link #answer}). */
    void checkForUpdates(AppWindow window, String answer) throws InterruptedException {
        // The label keeps the mnemonic ampersand because findItem compares against getText
        // exactly.
        answer(() -> findItem(window.getShell().getMenuBar(), "Check for &Updates...").notifyListeners(SWT.Selection, new Event()), answer);
    }

    /**
     * Runs the action and waits for the dialog it opens; the dialog is answered with the button of
     * that text, or closed.
     */
    void answer(Runnable action, String answer) throws InterruptedException {
        // Shells that exist before the action are marked as handled, so only dialogs opened by the
        // action are answered.
        List<Shell> handled = new ArrayList<>(List.of(display.getShells()));
        // The wait below ends as soon as seen grows past this size, that is, after one new dialog.
        int count = seen.size();
        Runnable watcher = new Runnable() {
            public void run() {
                // re-armed first: the dialogs wait in their own loops
                display.timerExec(200, this);
                for (Shell dialog : display.getShells()) {
                    // A shell is handled only once. Shells that are disposed or not yet visible
                    // are left for a later tick.
                    if (!handled.contains(dialog) && !dialog.isDisposed() && dialog.isVisible()) {
                        handled.add(dialog);
                        seen.add(dialog.getText());
                        // A null answer, or a dialog that has no button with that text, closes the
                        // shell instead.
                        Button button = answer == null ? null : findButton(dialog, answer);
                        if (button != null) {
                            button.notifyListeners(SWT.Selection, new Event());
                        } else {
                            dialog.close();
                        }
                    }
                }
            }
        };
        // The watcher is armed before the action runs, because the action may open a dialog that
        // runs its own event loop and does not return until answered.
        display.timerExec(200, watcher);
        action.run();
        long end = System.currentTimeMillis() + 60000;
        // The loop waits for one new title, giving up after 60 seconds. When readAndDispatch
        // returns false there is no pending work, so the thread sleeps briefly.
        while (seen.size() == count && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        // A negative delay cancels the pending timer, so the watcher stops re-arming itself once
        // the wait is over.
        display.timerExec(-1, watcher);
    }

    /**
     * Searches the menu and its cascades depth-first and returns the first item whose text matches
     * exactly, or null if none does.
     */
    static MenuItem findItem(Menu menu, String text) {
        for (MenuItem item : menu.getItems()) {
            if (text.equals(item.getText())) {
                return item;
            }
            if (item.getMenu() != null) {
                MenuItem found = findItem(item.getMenu(), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Searches the control tree depth-first and returns the first button whose text matches
     * exactly, or null if none does.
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
