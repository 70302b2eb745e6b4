/*
 * Links the override checkbox to its text field. Selecting enables the field and copies its
 * current text into the settings' override path; clearing disables it and sets the path to null.
 * The preview and owner are then refreshed.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;

class QueryFieldsToggleListener extends SelectionAdapter {
    final ExportSettingsPanel owner;

    QueryFieldsToggleListener(ExportSettingsPanel panel) {
        this.owner = panel;
    }

    @Override
    public void widgetSelected(org.eclipse.swt.events.SelectionEvent event) {
        boolean enabled = owner.overrideCheckBox.getSelection();
        owner.overrideText.setEnabled(enabled);
        if (enabled) {
            // The text is read only at toggle time; later typing must be picked up elsewhere.
            owner.settingsHolder.getSettings().overridePath = owner.overrideText.getText();
        } else {
            owner.settingsHolder.getSettings().overridePath = null;
        }
        owner.schedulePreviewUpdate();
        owner.updateRunnable.run();
    }
}
