/*
 * Tests the start-up licence wizard in two ways. In the first, the wizard is opened blocking while
 * a timer records and closes every new shell; the test then checks that the stored licence
 * acceptance is unchanged and that there is no valid licence. In the second, the licence client's
 * URL property points at a local stub service; the wizard opens without blocking, is moved to its
 * account check page, and the display is pumped until it reaches the finish page. The property and
 * the stub are restored and stopped in finally.
 */
package t3.common.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import app.utils.AppInfo;
import stubs.LicenseServiceStub;
import t3.common.license.client.LicenseClient;
import t3.eldanex.gui.wizard.LicenseWizard;
import t3.utils.gui.dialogs2.PageContext;
import t3.utils.preferences.AppPreferences;

/**
 * The licence wizard of the start: it opens as one window; closed without going through it, the
 * licence agreement stays as it was and there is no licence to pass the gate. Its sign-in goes to
 * the account service, whose refusal shows.
 */
class LicenseWizardJobTest {

    @Test
    void closingTheWizardLeavesTheLicenceGateShut() {
        Display display = Display.getDefault();
        AppInfo.reloadLicense();
        String version = AppInfo.getInstance().getVersion();
        // Kept so the test can show afterwards that closing the wizard did not change the
        // acceptance for this version.
        boolean accepted = AppPreferences.getInstance().isLicenseAccepted(version);
        List<String> titles = new ArrayList<>();
        List<Shell> before = List.of(display.getShells());
        Runnable closeWizard = new Runnable() {
            public void run() {
                for (Shell wizard : display.getShells()) {
                    if (!before.contains(wizard) && !wizard.isDisposed()) {
                        titles.add(wizard.getText());
                        wizard.close();
                    }
                }
                display.timerExec(200, this);
            }
        };
        display.timerExec(200, closeWizard);
        // Blocks until the timer closes the wizard's shell.
        new PageContext(null, new LicenseWizard()).open();
        display.timerExec(-1, closeWizard);
        AppInfo.reloadLicense();

        // Exactly one new shell must have appeared, which is what opening as one window means
        // here.
        assertEquals(1, titles.size());
        assertEquals(accepted, AppPreferences.getInstance().isLicenseAccepted(version));
        assertFalse(AppInfo.hasValidLicense());
    }

    @Test
    void theSignInPageAsksTheAccountServiceAndShowsItsRefusal() throws Exception {
        HttpServer service = LicenseServiceStub.start(0);
        String url = System.getProperty(LicenseClient.URL_PROPERTY);
        System.setProperty(LicenseClient.URL_PROPERTY, "http://127.0.0.1:" + service.getAddress().getPort() + "/");
        Display display = Display.getDefault();
        LicenseWizard wizard = new LicenseWizard();
        PageContext dialog = new PageContext(null, wizard);
        // Non-blocking, so open() returns and the test can switch pages itself.
        dialog.setBlockOnOpen(false);
        try {
            dialog.open();
            // Next from the intro page, which starts the activation
            dialog.showPage(wizard.entryPage);
            dialog.showPage(wizard.accountCheckPage);
            // Events are dispatched until the finish page is current, for at most 60 seconds;
            // sleeping 20 ms when no event is waiting avoids a busy loop.
            for (long end = System.currentTimeMillis() + 60000; dialog.getCurrentPage() != wizard.finishPage
                    && System.currentTimeMillis() < end;) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(20);
                }
            }
            assertSame(wizard.finishPage, dialog.getCurrentPage());
            assertFalse(AppInfo.hasValidLicense());
        } finally {
            dialog.getShell().close();
            service.stop(0);
            // Puts the property back as it was, or clears it, so later tests reach the normal
            // service URL.
            if (url == null) {
                System.clearProperty(LicenseClient.URL_PROPERTY);
            } else {
                System.setProperty(LicenseClient.URL_PROPERTY, url);
            }
        }
    }
}
