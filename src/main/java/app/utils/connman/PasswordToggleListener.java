package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

class PasswordToggleListener extends SelectionAdapter {

  final ToolItem toggleItem;
  final AuthenticationPanel owner;

  PasswordToggleListener(AuthenticationPanel owner, ToolItem toggleItem) {
    super();
    this.owner = owner;
    this.toggleItem = toggleItem;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (owner.ldapPasswordField.getEchoChar() == '\u0000') {
      owner.ldapPasswordField.setEchoChar(owner.maskChar);
      toggleItem.setImage(ImageRegistry.get(IconName.ShowPassword));
    } else {
      owner.ldapPasswordField.setEchoChar('\u0000');
      toggleItem.setImage(ImageRegistry.get(IconName.HidePassword));
    }
  }
}
