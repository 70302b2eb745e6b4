/*
 * Keeps the dialog's disableCursorTimeout flag in step with its checkbox.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisableCursorTimeoutListener extends SelectionAdapter {
    final ExportOptionsDialog settings;

    DisableCursorTimeoutListener(ExportOptionsDialog settings) {
        this.settings = settings;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The checkbox is read when the event arrives, so the flag takes the state that the click
        // left.
        settings.disableCursorTimeout = settings.disableCursorTimeoutCheckbox.getSelection();
    }
}
