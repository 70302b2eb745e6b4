package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

/**
 * Switches the AWS secret access key field between masked and clear text.
 */
class AwsSecretToggleListener extends SelectionAdapter {
    final AuthenticationPanel owner;
    final ToolItem toggleItem;

    AwsSecretToggleListener(AuthenticationPanel owner, ToolItem toggleItem) {
        this.owner = owner;
        this.toggleItem = toggleItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (owner.awsSecretKeyField.getEchoChar() == '\u0000') {
            owner.awsSecretKeyField.setEchoChar(owner.maskChar);
            toggleItem.setImage(ImageRegistry.get(IconName.ShowPassword));
        } else {
            owner.awsSecretKeyField.setEchoChar('\u0000');
            toggleItem.setImage(ImageRegistry.get(IconName.HidePassword));
        }
    }
}
