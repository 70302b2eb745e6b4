package t3.eldanex.gui.roles;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;

/**
 * The "password for each user" choice of the copy password dialog: the fields of the users take
 * over again (their texts become the pending passwords once more) and the shared field is
 * disabled.
 */
class PasswordPerUserChoiceListener extends SelectionAdapter {

  final CopyPasswordDialog dialog;

  final Button radio;

  final Text sharedText;

  final ToolBar sharedToolBar;

  final ScrolledComposite userFields;

  PasswordPerUserChoiceListener(CopyPasswordDialog dialog, Button radio, Text sharedText, ToolBar sharedToolBar,
      ScrolledComposite userFields) {
    this.dialog = dialog;
    this.radio = radio;
    this.sharedText = sharedText;
    this.sharedToolBar = sharedToolBar;
    this.userFields = userFields;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (!radio.getSelection()) {
      return;
    }
    sharedText.setEnabled(false);
    sharedToolBar.setEnabled(false);
    userFields.setEnabled(true);
    for (Text field : dialog.passwordFields) {
      if (field != sharedText) {
        field.setEnabled(true);
        field.notifyListeners(SWT.Modify, null);
      }
    }
    dialog.updateContinueButton();
  }
}
