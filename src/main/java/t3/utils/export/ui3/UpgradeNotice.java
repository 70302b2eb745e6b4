/*
 * Puts an upgrade prompt for a named feature into the parent as a bordered status indicator with
 * links. When the license manager reports disabled, the text offers a free trial as well as a
 * purchase. Choosing the trial resets the tampered flag, reloads the license and refreshes the
 * main window, then runs the caller's callback.
 */
package t3.utils.export.ui3;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.common.license.LicenseManager;
import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.ApplicationLinks;
import app.utils.Edition;
import app.utils.gui.StatusIndicator;
import t3.utils.gui.images.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.SwtUtils;

public class UpgradeNotice {
    private final LicenseManager license = new LicenseManager();

    public UpgradeNotice(Composite parent, String feature, Runnable doAfterTrialActivated) {
        String text =
            "Upgrade to Acme Workbench " + Edition.CORE.displayString() + ", " + Edition.PRO.displayString() + " or " + Edition.ENTERPRISE.displayString() +
            " and " + feature + ". ";
        if (license.isDisabled()) {
            text += "<a>Enable your free trial</a> or <a>purchase a license of Acme Workbench</a>.";
        } else {
            text += "<a>Purchase a license of Acme Workbench</a>.";
        }

        StatusIndicator notice = new StatusIndicator(parent, text, IconName.Info, (SelectionEvent e) -> {
            // Only the exact text "Enable your free trial" starts the trial; any other link, in
            // either purchase wording, opens the purchase address with the system handler.
            if (e.text.equals("Enable your free trial")) {
                activateTrial();
                doAfterTrialActivated.run();
            } else {
                Program.launch(ApplicationLinks.PURCHASE.getUrl());
            }
        }, SWT.NONE);

        notice.addPaintListener(e -> {
            // The border uses the theme's "smooth-border" color, with the system gray as a
            // fallback.
            SwtUtils.drawBorder(e.gc, notice, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), true, true, true, true);
        });
    }

    private void activateTrial() {
        license.setTampered(false);
        AppInfo.reloadLicense();
        AppWindow.getInstance().refresh();
    }
}
