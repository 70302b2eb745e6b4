/*
 * Lists the users of the database in a check table and, on Add, copies the checked ones into
 * selectedAccounts for the caller to read after the dialog closes. The list is read once, when the
 * dialog area is built; a read failure is reported and leaves the table empty.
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.connman.OpenConnection;
import t3.utils.auth.AuthManager;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.permission.Account;
import t3.utils.widgets.GridDataBuilder;

/**
 * Picks users of a database that a role is to be granted to.
 */
public class AddGranteesDialog extends Dialog {

    private final AuthManager roleService;
    private final OpenConnection connection;
    private final String database;
    private CheckboxTableViewer viewer;
    /**
     * Filled only in okPressed, so Cancel leaves it as it was, which is empty for a dialog that
     * was never confirmed.
     */
    private final List<Account> selectedAccounts = new ArrayList<>();

    public AddGranteesDialog(Shell parent, AuthManager roleService, OpenConnection connection, String database) {
        super(parent);
        this.roleService = roleService;
        this.connection = connection;
        this.database = database;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /** The users checked when the dialog was closed with Add. */
    public List<Account> getSelectedAccounts() {
        return selectedAccounts;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // The database is set in the constructor, so it is known when the shell is made.
        shell.setText("Grant role to users of " + database);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        viewer = CheckboxTableViewer.newCheckList(area, SWT.BORDER | SWT.V_SCROLL);
        viewer.getTable().setLayoutData(GridDataBuilder.create().fill(true, true).hint(350, 300).build());
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Account) element).getName();
            }
        });
        // The table's elements are the Account objects from listUsers, so okPressed can cast the
        // checked elements back to Account.
        viewer.setInput(loadUsers());
        return area;
    }

    /** The users of the database; none when they cannot be read, which the user is told. */
    private List loadUsers() {
        try {
            return roleService.listUsers(connection, database);
        } catch (RuntimeException e) {
            // The error is logged and shown, then an empty list lets the dialog still open with
            // nothing to pick.
            Logger.warn(e, "Could not read the users of " + database);
            DialogUtils.showError(getShell(), "Users", "Couldn't read the users of " + database, e);
            return new ArrayList();
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // This uses OK_ID with the label Add, so pressing it runs okPressed.
        createButton(parent, IDialogConstants.OK_ID, "Add", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed() {
        // Cleared first, so each Add holds exactly the users checked at that moment, with nothing
        // left from before.
        selectedAccounts.clear();
        for (Object checked : viewer.getCheckedElements()) {
            selectedAccounts.add((Account) checked);
        }
        super.okPressed();
    }
}
