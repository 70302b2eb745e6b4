/*
 * Cancel handler that ends the whole process with status 0 at once, so performFinish never runs
 * and license acceptance is not saved.
 */
package t3.eldanex.gui.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelListener extends SelectionAdapter {
    final LicenseWizard wizard;

    CancelListener(LicenseWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        System.exit(0);
    }
}
