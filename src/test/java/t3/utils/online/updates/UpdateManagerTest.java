/*
 * Runs the update check against a local HTTP update service whose URL is set through
 * UpdateManager.URL_PROPERTY. One test spends the remind-me-later allowance, then skips the
 * offered version so that the next check reports nothing. The other shows that no offered version
 * makes check return false and that a stopped server makes it throw IOException.
 */
package t3.utils.online.updates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.UpdateServiceStub;

/**
 * The update check against the update service stand-in, and the reminder and skip rules of the
 * update dialogs.
 */
class UpdateManagerTest {

    private HttpServer server;

    private void startService(String offeredVersion) throws IOException {
        // The URL is built from the port the server actually bound.
        server = UpdateServiceStub.start(0, offeredVersion);
        System.setProperty(UpdateManager.URL_PROPERTY,
            "http://127.0.0.1:" + server.getAddress().getPort() + "/updates");
    }

    @AfterEach
    void stop() {
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty(UpdateManager.URL_PROPERTY);
    }

    @Test
    void offeredVersionCanBePutOffThreeTimesThenSkipped() throws Exception {
        // The version is made unique so that a skip stored in the settings by an earlier run
        // cannot hide it.
        String version = "test-" + System.nanoTime();
        startService(version);
        UpdateManager manager = UpdateManager.getInstance();

        // After a check that finds the version, the allowance starts at the full limit.
        assertTrue(manager.check());
        assertEquals(UpdateManager.REMIND_ME_LATER_LIMIT, manager.getRemindMeLaterCount());
        // A choice from a dialog that allows skipping does not count; a counted one does.
        manager.remindMeLater(true);
        manager.remindMeLater(false);
        manager.remindMeOnNextStart(false);
        // Of the three calls, only the two passed false lowered the count. remindMeLater(true)
        // left it unchanged, so the count is the limit minus 2.
        assertEquals(UpdateManager.REMIND_ME_LATER_LIMIT - 2, manager.getRemindMeLaterCount());
        manager.remindMeLater(false);
        manager.remindMeLater(false);
        assertEquals(0, manager.getRemindMeLaterCount());

        manager.skipThisVersion();
        assertFalse(manager.check());
    }

    @Test
    void noNewerVersionAndUnreachableService() throws Exception {
        startService(null);
        assertFalse(UpdateManager.getInstance().check());

        // The port is kept so the URL can still point at it after the server stops, when nothing
        // listens there.
        int port = server.getAddress().getPort();
        server.stop(0);
        server = null;
        System.setProperty(UpdateManager.URL_PROPERTY, "http://127.0.0.1:" + port + "/updates");
        // An unreachable service surfaces as an IOException, not as a false result.
        assertThrows(IOException.class, () -> UpdateManager.getInstance().check());
    }
}
