package t3.eldanex.gui.roles;

import java.util.Optional;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * The shared password field of the copy password dialog: its text becomes the pending password
 * of every copied user.
 */
class SharedPasswordListener implements ModifyListener {

  final CopyPasswordDialog dialog;

  final Text passwordText;

  SharedPasswordListener(CopyPasswordDialog dialog, Text passwordText) {
    this.dialog = dialog;
    this.passwordText = passwordText;
  }

  @Override
  public void modifyText(ModifyEvent e) {
    for (Object user : dialog.getUsers()) {
      ((UserCopyState) user).pendingPassword = Optional.of(passwordText.getText());
    }
    dialog.updateContinueButton();
  }
}
