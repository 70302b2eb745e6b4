/*
 * Lists the roles of one database as a checkbox table and, when the dialog is closed with the
 * action button, keeps the checked ones for the caller. The roles come from roleService.getRoles
 * when the dialog area is built. okPressed copies the checked elements into selectedRoles before
 * the dialog closes, and getSelectedRoles hands back that same list.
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
import t3.utils.permission.Role;
import t3.utils.widgets.GridDataBuilder;

/**
 * Picks roles of a database, the built-in roles among them, to be given to a role or a user.
 */
public class SelectRolesDialog extends Dialog {

    private final AuthManager roleService;
    private final OpenConnection connection;
    private final String database;
    /**
     * Read when the buttons are created, so setActionLabel takes effect only if it is called
     * before open.
     */
    private String actionLabel = IDialogConstants.OK_LABEL;
    private CheckboxTableViewer viewer;
    /**
     * Stays empty until OK, and Cancel leaves it as it was; okPressed clears it first, so a
     * reopened dialog yields only the latest checks.
     */
    private final List<Role> selectedRoles = new ArrayList<>();

    public SelectRolesDialog(Shell parent, AuthManager roleService, OpenConnection connection, String database) {
        super(parent);
        this.roleService = roleService;
        this.connection = connection;
        this.database = database;
        // Resizable, so the checklist can grow with the window.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /** The label of the button that takes the roles checked. */
    public void setActionLabel(String actionLabel) {
        this.actionLabel = actionLabel;
    }

    /** The roles checked when the dialog was closed with the action button. */
    public List<Role> getSelectedRoles() {
        // Returns the live list, not a copy; a later OK in this dialog refills it.
        return selectedRoles;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Roles of " + database);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        viewer = CheckboxTableViewer.newCheckList(area, SWT.BORDER | SWT.V_SCROLL);
        // Fills the dialog area, starting at about 350 by 300 pixels.
        viewer.getTable().setLayoutData(GridDataBuilder.create().fill(true, true).hint(350, 300).build());
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                // Every element must be a Role; the content comes only from loadRoles.
                return ((Role) element).getName();
            }
        });
        viewer.setInput(loadRoles());
        return area;
    }

    /** The roles of the database; none when they cannot be read, which the user is told. */
    private List loadRoles() {
        try {
            return roleService.getRoles(connection, database, true, false);
        } catch (RuntimeException e) {
            // A failed read is logged and shown, and the empty list leaves nothing to check, so OK
            // then yields no roles.
            Logger.warn(e, "Could not read the roles of " + database);
            DialogUtils.showError(getShell(), "Roles", "Couldn't read the roles of " + database, e);
            return new ArrayList();
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, actionLabel, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed() {
        // Cleared before refilling, so roles from an earlier OK are not kept.
        selectedRoles.clear();
        for (Object checked : viewer.getCheckedElements()) {
            selectedRoles.add((Role) checked);
        }
        // Called last, because it closes the dialog and disposes the table, after which the
        // checked elements can no longer be read.
        super.okPressed();
    }
}
