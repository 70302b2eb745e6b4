package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener for the masking tool item that passes the panel's shell to its controller.
 */
class OpenMaskingEditorListener extends SelectionAdapter {
    final DataMaskingPanel maskingPanel;

    OpenMaskingEditorListener(DataMaskingPanel maskingPanel) {
        this.maskingPanel = maskingPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Uses the shell given when the panel was built, not the shell of the event's widget.
        maskingPanel.controller.attachShell(maskingPanel.shell);
        // The editor is closed now; the status counts the fields masked there.
        maskingPanel.updateStatusText();
    }
}
