package t3.eldanex.gui.roles;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Shown in the copy users dialog for a user whose name is taken in the target database: opens
 * the user of that name there for editing.
 */
class DuplicateUserPanel extends Composite {

  final CopyUsersDialog rolePanel;

  DuplicateUserPanel(Composite parent, CopyUsersDialog rolePanel, UserCopyState user) {
    super(parent, SWT.NONE);
    this.rolePanel = rolePanel;
    setLayout(GridLayoutBuilder.create().numColumns(1).build());
    Button edit = new Button(this, SWT.PUSH);
    edit.setText("Edit the user " + user.getUser().getName() + " of " + rolePanel.database + "...");
    edit.addSelectionListener(new OpenDialogSelectionListener(this, user));
  }
}
