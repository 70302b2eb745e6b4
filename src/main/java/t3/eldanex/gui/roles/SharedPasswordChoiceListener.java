package t3.eldanex.gui.roles;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;

/**
 * The "same password for all" choice of the copy password dialog: the shared field takes over
 * (its text becomes every user's pending password) and the fields of the users are disabled.
 */
class SharedPasswordChoiceListener extends SelectionAdapter {

  final CopyPasswordDialog dialog;

  final Button radio;

  final Text sharedText;

  final ToolBar sharedToolBar;

  final ScrolledComposite userFields;

  SharedPasswordChoiceListener(CopyPasswordDialog dialog, Button radio, Text sharedText, ToolBar sharedToolBar,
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
    for (Text field : dialog.passwordFields) {
      if (field != sharedText) {
        field.setEnabled(false);
      }
    }
    userFields.setEnabled(false);
    sharedText.setEnabled(true);
    sharedToolBar.setEnabled(true);
    sharedText.notifyListeners(SWT.Modify, null);
    dialog.updateContinueButton();
  }
}
