/*
 * On selection, opens a fixed privacy-policy web address with the system's default handler through
 * SWT's Program.launch.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class PrivacyPolicyListener extends SelectionAdapter {
    final SettingsParent parentDialog;
    PrivacyPolicyListener(final SettingsParent parentDialog) {
        this.parentDialog = parentDialog;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        Program.launch("http://acme-widgets.example/privacy-policy");
    }
}
