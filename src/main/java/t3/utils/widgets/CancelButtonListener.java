package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The cancel button of a {@link ProgressPanel}: runs the panel's cancel action.
 */
class CancelButtonListener extends SelectionAdapter {
    final ProgressPanel panel;
    final Runnable onCancel;

    CancelButtonListener(ProgressPanel panel, Runnable onCancel) {
        this.panel = panel;
        this.onCancel = onCancel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        onCancel.run();
    }
}
