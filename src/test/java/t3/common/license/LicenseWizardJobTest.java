package t3.common.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.AppInfo;
import t3.eldanex.gui.wizard.LicenseWizard;
import t3.utils.gui.dialogs2.PageContext;
import t3.utils.preferences.AppPreferences;

/**
 * The licence wizard of the start: it opens as one window; closed without going through it, the
 * licence agreement stays as it was and there is no licence to pass the gate.
 */
class LicenseWizardJobTest {

    @Test
    void closingTheWizardLeavesTheLicenceGateShut() {
        Display display = Display.getDefault();
        AppInfo.reloadLicense();
        String version = AppInfo.getInstance().getVersion();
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
        new PageContext(null, new LicenseWizard()).open();
        display.timerExec(-1, closeWizard);
        AppInfo.reloadLicense();

        assertEquals(1, titles.size());
        assertEquals(accepted, AppPreferences.getInstance().isLicenseAccepted(version));
        assertFalse(AppInfo.hasValidLicense());
    }
}
