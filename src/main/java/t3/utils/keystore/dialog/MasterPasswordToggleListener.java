/*
 * Shows or masks the master password field of a PasswordPromptDialog. When its echo char is '\0'
 * (text visible), a click applies the dialog's mask char and sets the ShowPassword icon; otherwise
 * it clears the mask and sets HidePassword. The tool item is passed in because the dialog keeps no
 * field for it.
 */
package t3.utils.keystore.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

class MasterPasswordToggleListener extends SelectionAdapter {
    final ToolItem toggleItem;
    final PasswordPromptDialog dialog;

    MasterPasswordToggleListener(PasswordPromptDialog dialog, ToolItem toggleItem) {
        this.dialog = dialog;
        this.toggleItem = toggleItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (dialog.passwordText.getEchoChar() == '\0') {
            dialog.passwordText.setEchoChar(dialog.maskChar);
            toggleItem.setImage(ImageRegistry.get(IconName.ShowPassword));
        } else {
            dialog.passwordText.setEchoChar('\0');
            toggleItem.setImage(ImageRegistry.get(IconName.HidePassword));
        }
    }

}
