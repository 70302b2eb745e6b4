/*
 * Shows a form for one database user and saves it through the role service. setContext, and
 * setAccount for an edit, must be called before open, because the shell title, the role list and
 * the checked roles are built from them when the dialog opens. okPressed checks the fields and
 * merges the checked roles with the held roles the list doesn't show. It then writes the account
 * and closes only after that; a failed check or a failed save keeps the dialog open with the typed
 * values.
 */
package t3.eldanex.gui.roles;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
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

/**
 * Adds a user to a database, or edits one: its name (only for a new user), its password and the
 * roles it has. OK writes the user to the server; the dialog stays open when that fails.
 */
public class AccountDialog extends Dialog {

    private final boolean newAccount;
    private final AuthManager roleService;
    private OpenConnection connection;
    private String database;
    /**
     * Starts as an empty account, so a new user begins with no name and no roles; for an edit,
     * setAccount replaces it.
     */
    private Account account = new Account();
    private Text nameText;
    private Text passwordText;
    private Text confirmText;
    private CheckboxTableViewer rolesViewer;

    public AccountDialog(Shell parent, boolean newAccount, AuthManager roleService) {
        super(parent);
        this.newAccount = newAccount;
        this.roleService = roleService;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /** The connection and the database the user belongs to. */
    public void setContext(OpenConnection connection, String database) {
        this.connection = connection;
        this.database = database;
    }

    /** The user to edit; the dialog changes it when OK is pressed. */
    public void setAccount(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // This runs when the shell is made, so an edited account must already be set before open.
        shell.setText(newAccount ? "Add User" : "Edit User " + account.getName());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        ((GridLayout) area.getLayout()).numColumns = 2;

        nameText = labelledText(area, "User name:", SWT.BORDER);
        nameText.setText(account.getName() == null ? "" : account.getName());
        // The name of an existing user can't be changed here; okPressed still reads it from this
        // field.
        nameText.setEditable(newAccount);
        passwordText = labelledText(area, "Password:", SWT.BORDER | SWT.PASSWORD);
        confirmText = labelledText(area, "Confirm password:", SWT.BORDER | SWT.PASSWORD);
        if (!newAccount) {
            passwordText.setMessage("unchanged");
        }

        Label rolesLabel = new Label(area, SWT.NONE);
        rolesLabel.setText("Roles:");
        rolesLabel.setLayoutData(GridDataBuilder.create().span(2, 1).build());
        rolesViewer = CheckboxTableViewer.newCheckList(area, SWT.BORDER | SWT.V_SCROLL);
        rolesViewer.getTable().setLayoutData(GridDataBuilder.create().span(2, 1).fill(true, true).hint(350, 200).build());
        rolesViewer.setContentProvider(ArrayContentProvider.getInstance());
        rolesViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Role) element).getName();
            }
        });
        List roles = loadRoles();
        rolesViewer.setInput(roles);
        // A role starts checked when the account already holds a role of the same name and
        // database.
        for (Object role : roles) {
            Role r = (Role) role;
            rolesViewer.setChecked(r, account.findRole(r.getName(), r.getDatabase()) != null);
        }
        return area;
    }

    private static Text labelledText(Composite parent, String label, int style) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, style);
        text.setLayoutData(GridDataBuilder.create().fill(true, false).hint(250, SWT.DEFAULT).build());
        return text;
    }

    /** The roles of the database; none when they cannot be read, which the user is told. */
    private List loadRoles() {
        try {
            return roleService.getRoles(connection, database, true, false);
        } catch (RuntimeException e) {
            Logger.warn(e, "Could not read the roles of " + database);
            // The failure is shown, but the dialog still opens, with an empty role list.
            DialogUtils.showError(getShell(), "Roles", "Couldn't read the roles of " + database, e);
            return new ArrayList();
        }
    }

    /**
     * A new user needs a name and a password; the two password fields must match. An empty
     * password keeps the password of an existing user.
     */
    @Override
    protected void okPressed() {
        String name = nameText.getText().trim();
        String password = passwordText.getText();
        if (name.isEmpty()) {
            DialogUtils.showInfo(getShell(), "User", "Please enter the user name.");
            return;
        }
        if (newAccount && password.isEmpty()) {
            DialogUtils.showInfo(getShell(), "User", "Please enter the password.");
            return;
        }
        // For an existing user, leaving both fields empty passes and keeps the password; typing
        // only the confirmation counts as a mismatch.
        if (!password.equals(confirmText.getText())) {
            DialogUtils.showInfo(getShell(), "User", "The passwords do not match.");
            return;
        }
        account.setName(name);
        account.setDatabase(database);
        // The typed password goes to the server in the account's description field, as null when
        // it was left empty.
        account.setDescription(password.isEmpty() ? null : password);
        List<Role> roles = new ArrayList<>();
        // The roles the list doesn't show (those of other databases) stay granted.
        for (Object held : account.getRoles()) {
            if (((List<?>) rolesViewer.getInput()).stream().noneMatch(listed -> ((Role) listed).matches((Role) held))) {
                roles.add((Role) held);
            }
        }
        // A checked role that was already held is added here once, since the loop above skipped
        // it.
        for (Object checked : rolesViewer.getCheckedElements()) {
            roles.add((Role) checked);
        }
        account.setRoles(roles);
        // The constructor's flag chooses between createUser and updateUser; the dialog closes only
        // when the call returns without an exception.
        try {
            if (newAccount) {
                roleService.createUser(connection, database, account);
            } else {
                roleService.updateUser(connection, database, account);
            }
        } catch (RuntimeException e) {
            Logger.warn(e, "Could not save the user " + name);
            DialogUtils.showError(getShell(), "User", "Couldn't save the user " + name, e);
            return;
        }
        super.okPressed();
    }
}
