package t3.eldanex.gui.roles;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.connman.OpenConnection;
import t3.utils.auth.AuthManager;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.permission.Account;
import t3.utils.permission.Role;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Copies users to another database. Each user is checked against the target database first: a
 * user of the same name there, or a role of the user that the target lacks, is shown with the
 * user; the copy can get another name, leave the user's roles out, or the user can be taken out of
 * the copy. Copy asks for the passwords (they can't be read back from the server) and creates the
 * users; the users that fail stay in the list.
 */
public class CopyUsersDialog extends Dialog {

  final AuthManager roleService;

  final OpenConnection connection;

  /** The database the users are copied to. */
  final String database;

  /** The users still to copy. */
  final List<Account> accounts;

  org.eclipse.swt.widgets.List userList;

  /** The UserCopyState of each line of userList, in its order. */
  List items = new ArrayList();

  UserCopyState selectedUser;

  Text nameField;

  Button rolesCheck;

  Label problemLabel;

  /** The way to the user of the same name in the target database, while one is shown. */
  DuplicateUserPanel duplicatePanel;

  public CopyUsersDialog(Shell parent, AuthManager roleService, OpenConnection connection, String database,
      List<Account> accounts) {
    super(parent);
    this.roleService = roleService;
    this.connection = connection;
    this.database = database;
    this.accounts = new ArrayList<>(accounts);
    setShellStyle(getShellStyle() | SWT.RESIZE);
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText("Copy Users to " + database);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    area.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).build());

    userList = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
    userList.setLayoutData(GridDataBuilder.create().fill(true, true).hint(180, 200).build());
    userList.addSelectionListener(new UserSelectionListener(this));

    Composite detail = new Composite(area, SWT.NONE);
    detail.setLayoutData(GridDataBuilder.create().fill(true, true).build());
    detail.setLayout(GridLayoutBuilder.create().numColumns(2).build());
    new Label(detail, SWT.NONE).setText("Name of the copy:");
    nameField = new Text(detail, SWT.BORDER);
    nameField.setLayoutData(GridDataBuilder.create().fill(true, false).hint(150, SWT.DEFAULT).build());
    nameField.addModifyListener(e -> apply());
    rolesCheck = new Button(detail, SWT.CHECK);
    rolesCheck.setText("Copy the user's roles");
    rolesCheck.setLayoutData(GridDataBuilder.create().span(2, 1).build());
    rolesCheck.addListener(SWT.Selection, e -> apply());
    problemLabel = new Label(detail, SWT.WRAP);
    problemLabel.setLayoutData(GridDataBuilder.create().fill(true, false).span(2, 1).hint(250, SWT.DEFAULT).build());

    refresh();
    return area;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.RETRY_ID, "Check Again", false)
        .addSelectionListener(new ReloadSelectionListener(this));
    createButton(parent, IDialogConstants.SKIP_ID, "Leave Out", false)
        .addSelectionListener(new DeleteSelectionListener(this));
    createButton(parent, IDialogConstants.PROCEED_ID, "Copy", true)
        .addSelectionListener(new CancelAndCopySelectionListener(this));
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
  }

  /** Deselects the line of the list; the shown user stays. */
  void clearSelection() {
    userList.deselectAll();
  }

  /** Keeps the edits of the shown user: the name of its copy and whether its roles go along. */
  void apply() {
    if (selectedUser == null) {
      return;
    }
    String name = nameField.getText().trim();
    selectedUser.pendingName = name.isEmpty() || name.equals(selectedUser.getUser().getName())
        ? Optional.empty() : Optional.of(name);
    selectedUser.rolesSelected = rolesCheck.getSelection();
  }

  /** Takes the shown user out of the copy. */
  void delete() {
    if (selectedUser == null) {
      return;
    }
    accounts.remove(selectedUser.getUser());
    selectedUser = null;
    refresh();
  }

  /**
   * Checks each user again against the users and roles of the target database, with the name and
   * roles choice given for its copy.
   */
  void refresh() {
    List<String> names = new ArrayList<>();
    List<Role> roles = new ArrayList<>();
    try {
      for (Object user : roleService.listUsers(connection, database)) {
        names.add(((Account) user).getName());
      }
      roles.addAll(roleService.getRoles(connection, database, true, false));
    } catch (RuntimeException e) {
      Logger.warn(e, "Could not read the users and roles of " + database);
      DialogUtils.showError(getShell(), "Copy Users", "Couldn't read the users and roles of " + database, e);
    }
    List previous = items;
    items = new ArrayList();
    userList.removeAll();
    for (Account account : accounts) {
      UserCopyState state = new UserCopyState(this, account);
      previous.stream().filter(p -> ((UserCopyState) p).getUser() == account).findFirst().ifPresent(p -> {
        state.pendingName = ((UserCopyState) p).pendingName;
        state.rolesSelected = ((UserCopyState) p).rolesSelected;
      });
      if (names.contains(state.pendingName.orElse(account.getName()))) {
        state.addError(UserError.DUPLICATE_NAME);
      }
      for (Object role : account.getRoles()) {
        Role r = (Role) role;
        if (roles.stream().anyMatch(t -> t.getName().equals(r.getName()))) {
          state.addRoles(List.of(r));
        } else if (state.rolesSelected) {
          state.addError(UserError.NON_EXISTING_ROLE);
        }
      }
      items.add(state);
      userList.add(account.getName() + (state.hasErrors() ? "  (!)" : ""));
      if (selectedUser != null && selectedUser.getUser() == account) {
        selectedUser = state;
      }
    }
    updateView();
  }

  /** Shows the name, the roles choice and the problems of the selected user. */
  void updateView() {
    boolean shown = selectedUser != null;
    nameField.setEnabled(shown);
    rolesCheck.setEnabled(shown);
    if (!shown) {
      problemLabel.setText("");
      if (duplicatePanel != null) {
        duplicatePanel.dispose();
        duplicatePanel = null;
      }
      return;
    }
    rolesCheck.setSelection(selectedUser.rolesSelected);
    nameField.setText((String) selectedUser.pendingName.orElse(selectedUser.getUser().getName()));
    List<String> problems = new ArrayList<>();
    if (selectedUser.hasDuplicateNameError()) {
      problems.add("A user of this name exists in " + database + ".");
    }
    if (selectedUser.hasNonExistingRoleError()) {
      problems.add("Some of the user's roles don't exist in " + database + ".");
    }
    problemLabel.setText(String.join("\n", problems));
    if (duplicatePanel != null) {
      duplicatePanel.dispose();
      duplicatePanel = null;
    }
    if (selectedUser.hasDuplicateNameError()) {
      duplicatePanel = new DuplicateUserPanel(problemLabel.getParent(), this, selectedUser);
      duplicatePanel.setLayoutData(GridDataBuilder.create().span(2, 1).build());
    }
    problemLabel.getParent().layout();
  }

  /**
   * Creates the users that have no problem left in the target database, with the passwords typed
   * in CopyPasswordDialog; closes when every user is copied.
   */
  void copyUsers() {
    refresh();
    List ready = (List) items.stream().filter(s -> !((UserCopyState) s).hasErrors()).collect(Collectors.toList());
    if (ready.isEmpty()) {
      DialogUtils.showInfo(getShell(), "Copy Users", "Every user has a problem to solve first.");
      return;
    }
    CopyPasswordDialog passwords = new CopyPasswordDialog(getShell());
    passwords.setUsers(ready);
    if (passwords.open() != Window.OK) {
      return;
    }
    List<String> failed = new ArrayList<>();
    Exception lastError = null;
    for (Object item : ready) {
      UserCopyState state = (UserCopyState) item;
      Account copy = state.getUser().copy();
      copy.setName((String) state.pendingName.orElse(copy.getName()));
      copy.setDatabase(database);
      copy.setDescription((String) state.pendingPassword.orElse(null));
      copy.setRoles(state.rolesSelected ? state.getRoles() : new ArrayList());
      try {
        roleService.createUser(connection, database, copy);
        accounts.remove(state.getUser());
      } catch (RuntimeException e) {
        Logger.warn(e, "Could not copy the user " + copy.getName());
        failed.add(copy.getName());
        lastError = e;
      }
    }
    if (!failed.isEmpty()) {
      DialogUtils.showError(getShell(), "Copy Users", "Couldn't copy " + String.join(", ", failed) + " to " + database, lastError);
    }
    if (accounts.isEmpty()) {
      close();
    } else {
      selectedUser = null;
      refresh();
    }
  }
}
