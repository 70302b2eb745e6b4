/*
 * Shows the users of one database, read through roleService.listUsers into a multi-select table,
 * and beside them the roles of the user when exactly one is selected. Buttons reach the dialog's
 * methods through UserActionListener, whose int action code picks one of these: adding or editing
 * in AccountDialog, dropping asynchronously, refreshing, or setting a password. The copy button
 * opens CopyUsersDialog for the typed target database. The viewers and text fields are built in
 * createDialogArea, which ends by calling refresh, so every other method needs the dialog area to
 * exist first.
 */
package t3.eldanex.gui.roles;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.Platform;
import app.utils.connman.OpenConnection;
import t3.utils.auth.AuthManager;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.permission.Account;
import t3.utils.permission.Role;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

/**
 * The users of one database (usersInfo) and the roles of the selected user. Users are added and
 * edited (name, password, granted roles) with AccountDialog, given a new password, dropped with
 * dropUser, and copied to another database (CopyUsersDialog).
 */
public class UserRolesDialog extends Dialog {

  /**
   * Reads and writes of users go through this service; AccountDialog and CopyUsersDialog are given
   * it too.
   */
  final AuthManager roleService;

  final OpenConnection connection;

  final String database;

  /** The mask of the password field; '\0' shows the password in clear. */
  final char echoChar;

  /**
   * The users table itself; the drop failure callback checks whether it is disposed, since the
   * dialog may be closed before that callback runs.
   */
  Table table;

  TableViewer userViewer;

  TableViewer roleViewer;

  Text targetDatabaseField;

  Text passwordField;

  /**
   * Raw list of Account objects and the input of userViewer; refresh replaces it, with an empty
   * list on a read failure, so it is never null.
   */
  List users = new ArrayList();

  public UserRolesDialog(Shell parent, OpenConnection connection, String database, AuthManager roleService) {
    super(parent);
    this.connection = connection;
    this.database = database;
    this.roleService = roleService;
    // The same echo characters as CopyPasswordDialog.
    echoChar = Platform.isMac() || Platform.isWindows() ? '\u25CF' : '*';
    // Resizable shell, so both tables can grow with the window.
    setShellStyle(getShellStyle() | SWT.RESIZE);
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText("Users of " + database);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    // Three columns: the users table, the roles table and a column of buttons; the three labels
    // that follow fill the header row.
    area.setLayout(GridLayoutBuilder.create().numColumns(3).equalWidth(false).build());

    new Label(area, SWT.NONE).setText("Users");
    new Label(area, SWT.NONE).setText("Roles of the selected user");
    // Empty cell above the buttons, so both tables start in the second row.
    new Label(area, SWT.NONE);

    // MULTI selection lets several users be dropped or copied at once; editing, the roles display
    // and setting a password act only when exactly one is selected.
    userViewer = new TableViewer(area, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
    table = userViewer.getTable();
    table.setLayoutData(GridDataBuilder.create().fill(true, true).hint(200, 250).build());
    userViewer.setContentProvider(ArrayContentProvider.getInstance());
    userViewer.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        return ((Account) element).getName();
      }
    });
    // Any change of the selection updates the roles table.
    userViewer.addSelectionChangedListener(e -> showRolesOfSelection());

    roleViewer = new TableViewer(area, SWT.BORDER | SWT.FULL_SELECTION);
    roleViewer.getTable().setHeaderVisible(true);
    roleViewer.getTable().setLayoutData(GridDataBuilder.create().fill(true, true).hint(300, 250).build());
    roleViewer.setContentProvider(ArrayContentProvider.getInstance());
    // The role column shows the name; the database column shows the role's database, or an empty
    // cell when it has none.
    TableViewerColumn roleColumn = new TableViewerColumn(roleViewer, SWT.NONE);
    roleColumn.getColumn().setText("Role");
    roleColumn.getColumn().setWidth(160);
    roleColumn.setLabelProvider(new RoleNameLabelProvider());
    TableViewerColumn databaseColumn = new TableViewerColumn(roleViewer, SWT.NONE);
    databaseColumn.getColumn().setText("Database");
    databaseColumn.getColumn().setWidth(120);
    databaseColumn.setLabelProvider(new DatabaseLabelProvider(this));

    // The buttons stack in one column at the top of the third cell.
    Composite buttons = new Composite(area, SWT.NONE);
    buttons.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.TOP).build());
    buttons.setLayout(GridLayoutBuilder.create().numColumns(1).build());
    // Each button gets its own UserActionListener, whose action code selects the method that runs.
    button(buttons, "Add...").addSelectionListener(new UserActionListener(this, UserActionListener.ADD));
    button(buttons, "Edit...").addSelectionListener(new UserActionListener(this, UserActionListener.EDIT));
    button(buttons, "Drop").addSelectionListener(new UserActionListener(this, UserActionListener.DROP));
    button(buttons, "Refresh").addSelectionListener(new UserActionListener(this, UserActionListener.REFRESH));

    // Spans all three columns and has four of its own: the first row holds a label, the password
    // field, the show toggle and Set Password; the second holds a label, the target database
    // field, an empty cell and Copy.
    Composite copyRow = new Composite(area, SWT.NONE);
    copyRow.setLayoutData(GridDataBuilder.create().fill(true, false).span(3, 1).build());
    copyRow.setLayout(GridLayoutBuilder.create().numColumns(4).equalWidth(false).build());
    new Label(copyRow, SWT.NONE).setText("New password of the selected user:");
    passwordField = (Text) WidgetFactory2.TEXT.create(copyRow);
    passwordField.setEchoChar(echoChar);
    passwordField.setLayoutData(GridDataBuilder.create().fill(true, false).hint(100, SWT.DEFAULT).build());
    ToolBar toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(copyRow);
    ToolItem toggleItem = new ToolItem(toolBar, SWT.PUSH);
    toggleItem.setImage(ImageRegistry.getImage(IconName.ShowPassword));
    toggleItem.addSelectionListener(new TogglePasswordVisibilityListener(this, toggleItem));
    button(copyRow, "Set Password").addSelectionListener(new UserActionListener(this, UserActionListener.PASSWORD));
    new Label(copyRow, SWT.NONE).setText("Copy selected users to database:");
    targetDatabaseField = (Text) WidgetFactory2.TEXT.create(copyRow);
    targetDatabaseField.setLayoutData(GridDataBuilder.create().fill(true, false).hint(100, SWT.DEFAULT).build());
    // Empty cell below the toolbar, which keeps the Copy button in the fourth column under Set
    // Password.
    new Label(copyRow, SWT.NONE);
    button(copyRow, "Copy...").addSelectionListener(new CopyUsersListener(this));

    // Loads the users only now, after both viewers exist, because refresh sets their input.
    refresh();
    return area;
  }

  /**
   * Push button that fills its cell horizontally, so the buttons in one column share the widest
   * width.
   */
  private static Button button(Composite parent, String text) {
    Button button = new Button(parent, SWT.PUSH);
    button.setText(text);
    button.setLayoutData(GridDataBuilder.create().fill(true, false).build());
    return button;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // This is the only button; Dialog's default buttonPressed acts only on the OK and Cancel ids,
    // hence the explicit close below.
    createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
  }

  @Override
  protected void buttonPressed(int buttonId) {
    if (buttonId == IDialogConstants.CLOSE_ID) {
      close();
    } else {
      super.buttonPressed(buttonId);
    }
  }

  /**
   * Reads the users of the database again; a refusal of the server is shown and leaves the list
   * empty.
   */
  void refresh() {
    try {
      // Only a RuntimeException from the service is caught here; other throwables pass through.
      users = roleService.listUsers(connection, database);
    } catch (RuntimeException e) {
      Logger.warn(e, "Could not read the users of " + database);
      // An empty list, so the table shows no users and later code never sees null.
      users = new ArrayList();
      DialogUtils.showError(getShell(), "Users", "Couldn't read the users of " + database, e);
    }
    userViewer.setInput(users);
    // Keeps the roles table in line with whatever selection remains after the new input.
    showRolesOfSelection();
  }

  private void showRolesOfSelection() {
    List selected = selectedUsers();
    // Exactly one selected user shows its roles; none or several clear the table, so selecting two
    // users shows nothing.
    roleViewer.setInput(selected.size() == 1 ? ((Account) selected.get(0)).getRoles() : new ArrayList());
  }

  List selectedUsers() {
    // An empty list when nothing is selected.
    return ((IStructuredSelection) userViewer.getSelection()).toList();
  }

  /** Adds a user, or edits the selected one (its password and roles), with AccountDialog. */
  void openAccountDialog(boolean newAccount) {
    List selected = selectedUsers();
    // Editing needs exactly one user and quietly does nothing otherwise; adding ignores the
    // selection.
    if (!newAccount && selected.size() != 1) {
      return;
    }
    AccountDialog dialog = new AccountDialog(getShell(), newAccount, roleService);
    dialog.setContext(connection, database);
    if (!newAccount) {
      // The dialog gets the result of the selected account's copy() rather than the Account object
      // held in the list.
      dialog.setAccount(((Account) selected.get(0)).copy());
    }
    // Only an OK close reaches RefreshFunction, which is given the account from the dialog; Cancel
    // changes nothing here.
    if (dialog.open() == Window.OK) {
      new RefreshFunction(this).apply(dialog.getAccount());
    }
  }

  /** Drops the selected users after a confirmation; the list is read again when it is done. */
  void dropUsers() {
    List selected = selectedUsers();
    // With no selection, or on Cancel in the confirmation, this returns without touching the
    // server; the message counts the users, e.g. "Drop 3 selected user(s)?".
    if (selected.isEmpty()
        || !DialogUtils.confirmOkCancel(getShell(), "Drop Users", "Drop " + selected.size() + " selected user(s)?")) {
      return;
    }
    // The selection is passed in a new ArrayList. On success RefreshFunction is applied with null;
    // on failure the error for the failed user is shown and the list is read again. The last
    // argument is Display.asyncExec, which runs a Runnable on the UI thread.
    roleService.dropUsersAsync(connection, database, new ArrayList(selected),
        dropped -> new RefreshFunction(this).apply(null),
        (dropped, failedUser, error) -> {
          if (table.isDisposed()) {
            return;
          }
          // A null failed user gives an empty name in the message.
          String name = failedUser == null ? "" : ((Account) failedUser).getName();
          DialogUtils.showError(getShell(), "Drop Users", "Failed to drop user " + name, (Throwable) error);
          refresh();
        },
        getShell().getDisplay()::asyncExec);
  }

  /**
   * Copies the selected users to the database typed here; CopyUsersDialog checks them against
   * that database and asks for their passwords.
   */
  void copyUsers() {
    List selected = selectedUsers();
    // Trimmed, so a target of only spaces counts as missing.
    String target = targetDatabaseField.getText().trim();
    // Both a selection and a target are needed; otherwise a hint is shown and nothing opens.
    if (selected.isEmpty() || target.isEmpty()) {
      DialogUtils.showInfo(getShell(), "Copy Users", "Select the users and type the database to copy them to.");
      return;
    }
    new CopyUsersDialog(getShell(), roleService, connection, target, selected).open();
  }

  /** Gives the selected user the password typed in the password field (updateUser). */
  void setPassword() {
    List selected = selectedUsers();
    // Exactly one user and a non-blank text are needed; blank covers empty, null or only
    // whitespace, and the text is used untrimmed.
    if (selected.size() != 1 || StringUtils.isBlank(passwordField.getText())) {
      DialogUtils.showInfo(getShell(), "Set Password", "Select one user and type its new password.");
      return;
    }
    Account account = ((Account) selected.get(0)).copy();
    account.setDescription(passwordField.getText());
    try {
      roleService.updateUser(connection, database, account);
      // Cleared only after updateUser returns, so after a failure the typed text stays for another
      // try.
      passwordField.setText("");
    } catch (RuntimeException e) {
      Logger.warn(e, "Could not set the password of " + account.getName());
      DialogUtils.showError(getShell(), "Set Password", "Couldn't set the password of " + account.getName(), e);
    }
  }

  /** Shows the name of a role of the selected user. */
  static class RoleNameLabelProvider extends ColumnLabelProvider {
    @Override
    public String getText(Object element) {
      // Anything that is not a Role shows as an empty cell.
      return element instanceof Role ? ((Role) element).getName() : "";
    }
  }

  /** The Add, Edit, Drop and Refresh buttons of the users list. */
  static class UserActionListener extends SelectionAdapter {
    /**
     * Action codes; they only select a branch in widgetSelected.
     */
    static final int ADD = 0;
    static final int EDIT = 1;
    static final int DROP = 2;
    static final int REFRESH = 3;
    static final int PASSWORD = 4;

    final UserRolesDialog dialog;
    final int action;

    UserActionListener(UserRolesDialog dialog, int action) {
      this.dialog = dialog;
      this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
      switch (action) {
        case ADD: dialog.openAccountDialog(true); break;
        case EDIT: dialog.openAccountDialog(false); break;
        case DROP: dialog.dropUsers(); break;
        case PASSWORD: dialog.setPassword(); break;
        // REFRESH, and any code without a case of its own, reloads the users.
        default: dialog.refresh(); break;
      }
    }
  }
}
