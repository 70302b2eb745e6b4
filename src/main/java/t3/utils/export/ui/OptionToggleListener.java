/*
 * On each selection, copies the owner's flag checkbox state into the held settings, then schedules
 * a preview update and runs the owner's update callback.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;

class OptionToggleListener extends SelectionAdapter {
    final ExportSettingsPanel owner;

    OptionToggleListener(ExportSettingsPanel panel) {
        this.owner = panel;
    }

    @Override
    public void widgetSelected(org.eclipse.swt.events.SelectionEvent event) {
        owner.settingsHolder.getSettings().flag = owner.flagCheckBox.getSelection();
        owner.schedulePreviewUpdate();
        owner.updateRunnable.run();
    }
}
