package t3.eldanex.gui.roles;

import java.util.Optional;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * The password field of one copied user: its text becomes the user's pending password.
 */
class UserPasswordListener implements ModifyListener {

  final CopyPasswordDialog dialog;

  final UserCopyState user;

  final Text passwordText;

  UserPasswordListener(CopyPasswordDialog dialog, UserCopyState user, Text passwordText) {
    this.dialog = dialog;
    this.user = user;
    this.passwordText = passwordText;
  }

  @Override
  public void modifyText(ModifyEvent e) {
    user.pendingPassword = Optional.of(passwordText.getText());
    dialog.updateContinueButton();
  }
}
