package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

/**
 * The show/hide toggle of one password field of the copy password dialog: an echo char of '\0'
 * shows the text in clear.
 */
class ShowPasswordListener extends SelectionAdapter {

  final CopyPasswordDialog dialog;

  final Text passwordText;

  final ToolItem toolItem;

  ShowPasswordListener(CopyPasswordDialog dialog, Text passwordText, ToolItem toolItem) {
    this.dialog = dialog;
    this.passwordText = passwordText;
    this.toolItem = toolItem;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (passwordText.getEchoChar() == '\0') {
      passwordText.setEchoChar(dialog.echoChar);
      toolItem.setImage(ImageRegistry.getImage(IconName.ShowPassword));
    } else {
      passwordText.setEchoChar('\0');
      toolItem.setImage(ImageRegistry.getImage(IconName.HidePassword));
    }
  }
}
