/*
 * Toggles the credentials panel's password field between the hide and show echo characters and
 * swaps the toolbar item's icon to match.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

class PasswordEchoToggleListener extends SelectionAdapter {
    final char hideChar;
    final char showChar;
    final ToolItem toggleItem;
    final CredentialsPanel owner;

    PasswordEchoToggleListener(CredentialsPanel owner, char hideChar, char showChar, ToolItem toggleItem) {
        this.owner = owner;
        this.hideChar = hideChar;
        this.showChar = showChar;
        this.toggleItem = toggleItem;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Only an exact hideChar counts as hidden and switches to showChar with the ShowPassword
        // icon. Any other echo character, showChar included, is switched to hideChar with the
        // HidePassword icon.
        if (this.owner.passwordText.getEchoChar() == this.hideChar) {
            this.owner.passwordText.setEchoChar(this.showChar);
            this.toggleItem.setImage(ImageRegistry.getImage(IconName.ShowPassword));
            return;
        }

        this.owner.passwordText.setEchoChar(this.hideChar);
        this.toggleItem.setImage(ImageRegistry.getImage(IconName.HidePassword));
    }
}
