/*
 * Toggles whether the confirmation field of a NewPasswordFields shows its text. An echo char of
 * '\0' means the text is visible, so a click masks it with the shared mask char; otherwise the
 * mask is cleared. The icon shows ShowPassword while masked and HidePassword while revealed.
 */
package t3.utils.keystore.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

class ConfirmPasswordToggleListener extends SelectionAdapter {
    final NewPasswordFields fields;

    ConfirmPasswordToggleListener(NewPasswordFields fields) {
        this.fields = fields;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        if (fields.confirmPasswordText.getEchoChar() == '\0') {
            fields.confirmPasswordText.setEchoChar(fields.maskChar);
            fields.confirmToggleItem.setImage(ImageRegistry.get(IconName.ShowPassword));
        } else {
            fields.confirmPasswordText.setEchoChar('\0');
            fields.confirmToggleItem.setImage(ImageRegistry.get(IconName.HidePassword));
        }
    }
}
