/*
 * Copies the owner's text field into owner.settings.text on each modification, keeping the setting
 * in step with what is typed.
 */
package t3.utils.export.columns;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class SettingsTextListener implements ModifyListener {
    final OptionsPanel owner;

    SettingsTextListener(OptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        owner.settings.text = owner.textField.getText();
    }
}
