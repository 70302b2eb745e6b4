/*
 * Reveal toggle for the first new-password field. An echo char of '\0' means the text is visible,
 * so a click masks it with the fields' mask char and shows the ShowPassword icon; otherwise it
 * reveals the text and shows HidePassword.
 */
package t3.utils.keystore.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

class NewPasswordToggleListener extends SelectionAdapter {
    final NewPasswordFields fields;

    NewPasswordToggleListener(NewPasswordFields fields) {
        this.fields = fields;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        if (fields.passwordText.getEchoChar() == '\0') {
            fields.passwordText.setEchoChar(fields.maskChar);
            fields.passwordToggleItem.setImage(ImageRegistry.get(IconName.ShowPassword));
        } else {
            fields.passwordText.setEchoChar('\0');
            fields.passwordToggleItem.setImage(ImageRegistry.get(IconName.HidePassword));
        }

    }
}
