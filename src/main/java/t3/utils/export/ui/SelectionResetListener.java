/*
 * Once the reset option is selected, switches the owner's export options from custom to default,
 * schedules a new preview and reports the change through updateRunnable; deselecting does nothing.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionResetListener extends SelectionAdapter {
    final ExportSettingsTab owner;

    SelectionResetListener(ExportSettingsTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (owner.resetButton.getSelection()) {
            owner.exportOptions.setUseCustom(false);
            owner.exportOptions.setUseDefault(true);
            owner.schedulePreviewUpdate();
            owner.updateRunnable.run();
        }
    }
}
