/*
 * Opens either the preferences dialog or, in fallback mode, the proxy settings dialog. The static
 * activeDialog field makes sure that at most one of them is open through this class. It also lets
 * a repeated request bring the open dialog to the front instead of stacking another.
 */
package t3.utils.gui.diagnostics;

import org.eclipse.swt.widgets.Shell;

import t3.eldanex.mongodb.app.AppMode;
import t3.utils.gui.license.profile.PreferenceCategory;
import t3.utils.widgets.SwtUtils;

public class DialogLauncher {

    private DialogLauncher() {
    }

    private static DialogHandle activeDialog;

    public static void showDialog(Shell parent) {
        if (AppMode.isFallbackMode()) {
            showFallbackDialog(parent);
        } else {
            showDialogFor(parent, (PreferenceCategory) null);
        }
    }

    // Only one dialog is open at a time; a second request activates the open one.
    private static void openDialog(Shell parent, DialogHandle dialog) {
        if (activeDialog != null) {
            activeDialog.getShell().setActive();
            return;
        }

        // When SwtUtils.isUnavailable reports the parent, nothing opens and activeDialog stays
        // null.
        if (SwtUtils.isUnavailable(parent)) {
            return;
        }

        // activeDialog is set before create and open, and is cleared in the finally block once
        // open returns or throws, so the next request can open a fresh dialog.
        activeDialog = dialog;
        activeDialog.create();

        try {
            activeDialog.open();
        } finally {
            activeDialog = null;
        }
    }

    public static void showDialogFor(Shell parent, PreferenceCategory category) {
        openDialog(parent, new PreferencesDialog(parent, category));
    }

    public static void showFallbackDialog(Shell parent) {
        openDialog(parent, new ProxySettingsDialog(parent));
    }
}
