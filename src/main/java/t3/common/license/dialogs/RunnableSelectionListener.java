/*
 * Adapts a Runnable to SWT selection events: each selection of the link it is attached to runs the
 * given action.
 */
package t3.common.license.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {

    final Runnable action;
    final EmailVerificationDialog dialog;

    RunnableSelectionListener(EmailVerificationDialog dialog, Runnable action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        action.run();
    }
}
