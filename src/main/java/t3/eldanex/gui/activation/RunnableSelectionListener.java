/*
 * Adapts a Runnable to an SWT selection listener: each widget selection runs the action once and
 * ignores the event details.
 */
package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {
    final Runnable action;
    final AbstractWizardPage page;

    RunnableSelectionListener(AbstractWizardPage page, Runnable action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        action.run();
    }
}
