package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

/**
 * Switches the Kerberos password field between masked and clear text.
 */
class KerberosPasswordToggleListener extends SelectionAdapter {
    final AuthenticationPanel owner;
    final ToolItem toggleItem;

    KerberosPasswordToggleListener(AuthenticationPanel owner, ToolItem toggleItem) {
        this.owner = owner;
        this.toggleItem = toggleItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (owner.kerberosPasswordField.getEchoChar() == '\u0000') {
            owner.kerberosPasswordField.setEchoChar(owner.maskChar);
            toggleItem.setImage(ImageRegistry.get(IconName.ShowPassword));
        } else {
            owner.kerberosPasswordField.setEchoChar('\u0000');
            toggleItem.setImage(ImageRegistry.get(IconName.HidePassword));
        }
    }
}
