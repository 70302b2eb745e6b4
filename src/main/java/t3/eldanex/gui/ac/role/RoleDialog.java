package t3.eldanex.gui.ac.role;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.roles.AccountDialog;
import t3.eldanex.gui.roles.AddGranteesDialog;
import t3.eldanex.gui.roles.SelectRolesDialog;
import t3.utils.code.CodeDialog;
import app.utils.connman.OpenConnection;
import app.utils.gui.PopupShells;
import t3.utils.auth.AuthManager;
import t3.utils.permission.Account;
import t3.utils.permission.PrivilegeGrant;
import t3.utils.permission.ResourceId;
import t3.utils.permission.Role;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs.BaseDialog;

/**
 * Dialog for adding, editing or viewing a role: its name and database, the accounts it is granted
 * to, its privileges and the roles it inherits from. Privilege and sub-role edits go to a copy of
 * the role and are sent through the AuthManager only when OK is pressed in ADD_NEW or EDIT mode.
 * Grantee changes are sent as soon as they are made.
 */
public class RoleDialog extends BaseDialog
{
	protected static final String USERS_CURRENT_DB_TEXT = "Users in current DB who have been granted this role:";
	protected static final String USERS_ALL_DBS_TEXT = "Users in all DBs who have been granted this role:";

	protected ControlTabFolder tabFolder;
	protected Composite grantedToPage, privilegesPage, rolesPage;
	protected Role role;
	protected OpenConnection connection; // Connection we're associated with
	protected final AuthManager roleService; // The AuthManager used for all role operations
	protected final PanelMode mode; // One of PanelMode.ADD_NEW, PanelMode.EDIT, or PanelMode.VIEW

	protected List grantees = new ArrayList(); // List of Account objects giving the grantees of the role
	protected boolean idle = true; // False when the grantees were last loaded with a refresh

	// Main controls

	protected Text nameField;
	protected Text databaseField;

	// Grantee controls

	protected Table granteeTable;
	protected TableViewer granteeViewer;
	protected Button refreshAllButton;
	protected Button addGranteeButton;
	protected Button removeGranteeButton;
	protected Button refreshCurrentButton;
	protected Button openGranteeButton;

	// Privilege controls
	private Button addPrivilegeButton;
	Button editPrivilegeButton;
	Button removePrivilegeButton;
	private Tree privilegeTree;
	protected TreeViewer privilegeViewer = null;

	// Role controls
	protected TableViewer roleViewer = null;
	Table roleTable;
	private Button addRoleButton;
	Button removeRoleButton;

	/**
	 * Create a new dialog (not associated with any connection)
	 */
	public RoleDialog(Shell shell, AuthManager roleService, PanelMode mode)
	{
		super(shell);
		this.roleService = roleService;
		this.mode = mode;
		// open() blocks until the dialog closes, so a caller can read getRole right after it
		// returns.
		setBlockOnOpen(true);
		setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);

		switch (mode)
		{
			case ADD_NEW_2_6:
				setDialogTitle("Add New Role");
				break;

			case EDIT_2_6:
				setDialogTitle("Edit Role");
				break;

			case VIEW_2_6:
				setDialogTitle("View Role");
				break;
		}
	}

	/**
	 * Set the role for which we're editing properties
	 * @param role A new role to view/edit; a copy of it is kept.
	 */
	public void setRole(Role role)
	{
		// Only the copy is edited. The caller's Role stays as it was, and the result is read back
		// with getRole after the dialog returns.
		this.role = role.copy();
	}

	/**
	 * Get the copy of the role being viewed/edited.
	 */
	public Role getRole()
	{
		return this.role;
	}

	/**
	 * Set the connection that this dialog is working with
	 * (i.e. the one used for retrieving, adding or removing
	 * the role to/from the database)
	 */
	public void setConnection(OpenConnection connection)
	{
		this.connection = connection;
	}

	/**
	 * Copy the contents of the fields to the
	 * currently selected role (does not send
	 * back to the DB)
	 */
	private void saveFieldsToRole()
	{
		// Before setRole there is no role to copy into, so the fields are ignored.
		if (role == null)
		{
			return;
		}
		role.setName(nameField.getText());
		role.setDatabase(databaseField.getText());
	}

	/**
	 * Load the role attributes into the main controls.
	 */
	private void loadFieldsFromRole()
	{
		// setRole must have been called before the dialog opens. Unlike saveFieldsToRole there is
		// no null check here.
		nameField.setText(role.getName());
		databaseField.setText(role.getDatabase());

		// The viewers are checked for null so this still works if the pages holding them were not
		// built.
		if (this.privilegeViewer != null)
		{
			this.privilegeViewer.setInput(role.getPrivileges());
			this.privilegeViewer.refresh();
		}

		if (this.roleViewer != null)
		{
			this.roleViewer.setInput(role.getSubRoles());
			this.roleViewer.refresh();
		}
	}

	@Override
	protected void initializeValues()
	{
		// Copy the role contents to the main controls
		loadFieldsFromRole();

		// In the "edit" or "view" cases, we want to load grantees
		if (isExistingRole())
		{
			// If we are viewing/editing an existing role,
			// we need to load the grantee list. For now, we
			// do not refresh it.
			loadGrantees(false);
		}
	}

	/**
	 * Override createButtonBar so we can add extra buttons on the left
	 */
	@Override
	protected Control createButtonBar(Composite parent)
	{
		// Get the standard button bar on the right
		Control bar = super.createButtonBar(parent);

		// Update the button-bar layout in edit or add mode
		if (mode == PanelMode.EDIT_2_6 || mode == PanelMode.ADD_NEW_2_6)
		{
			// In edit and add modes the bar fills the full width so the extra buttons can sit to
			// the left of OK and Cancel.
			GridData gd_thisButtonBar = GridDataBuilder.fillDefaults()
					.align(SWT.FILL, SWT.CENTER)
					.grab(true, false)
					.create();
			bar.setLayoutData(gd_thisButtonBar);
		}
		return bar;
	}

	/**
	 * Override createButtonsForButtonBar to give the
	 * buttons more meaningful labels.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		String label;

		// Add extra buttons on the left for editing mode

		if (mode == PanelMode.EDIT_2_6 || mode == PanelMode.ADD_NEW_2_6)
		{
			// "Show Code" button
			Button button = createButton(parent, IDialogConstants.DETAILS_ID, "Show Code", false);
			button.addSelectionListener(new ShowRoleListener(this));

			// Any extra buttons
			createExtraButtons(parent);
		}

		// Add normal buttons

		if (mode == PanelMode.ADD_NEW_2_6)
		{
			// The OK button is labelled by mode: Create Role, Update Role, or the plain OK label
			// for VIEW.
			label = "Create Role";
		}
		else if (mode == PanelMode.EDIT_2_6)
		{
			label = "Update Role";
		}
		else
		{
			label = IDialogConstants.OK_LABEL;
		}
		createButton(parent, IDialogConstants.OK_ID, label, true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
	}

	protected boolean isExistingRole()
	{
		// EDIT and VIEW work on a role already in the database. ADD_NEW does not.
		return mode == PanelMode.EDIT_2_6 || mode == PanelMode.VIEW_2_6;
	}

	protected void setGranteeControlsEnabled(boolean state)
	{
		addGranteeButton.setEnabled(state);
		refreshCurrentButton.setEnabled(state);
		refreshAllButton.setEnabled(state);
		// When enabling, remove and open follow the current selection instead of being switched on
		// blindly.
		if (state)
		{
			updateGranteeButtons();
		}
		else
		{
			removeGranteeButton.setEnabled(state);
			openGranteeButton.setEnabled(state);
		}
	}

	/**
	 * Update the "enabled" state of the remove button
	 * so that it is enabled unless the selection is empty.
	 * We also disable the open button unless a single
	 * grantee is selected.
	 */
	protected void updateGranteeButtons()
	{
		TableItem[] selection = granteeTable.getSelection();
		if (selection == null || selection.length == 0)
		{
			removeGranteeButton.setEnabled(false);
			openGranteeButton.setEnabled(false);
		}
		else
		{
			removeGranteeButton.setEnabled(true);
			openGranteeButton.setEnabled(selection.length == 1);
		}
	}

	/**
	 * Load up the list of users that have been given the
	 * supplied role. This method may be called:
	 * <ul>
	 * <li>When the dialog opens
	 * <li>In response to a button click.
	 * <li>After an update, to ensure the list is up-to-date.
	 * </ul>
	 * The idle attribute records whether the last load
	 * was done with refresh, so that later reloads can
	 * repeat it the same way.
	 * @param refresh If true, we refresh the grantee list.
	 *
	 */
	protected void loadGrantees(boolean refresh)
	{
		// idle is true after a plain load and false after a refresh, so editGrantee can repeat the
		// last kind of load with loadGrantees(!idle).
		idle = !refresh;

		// Disable the grantee controls while loading
		setGranteeControlsEnabled(false);

		// Go fetch the grantees asynchronously...
		final Display display = this.getShell().getDisplay();

		// Both callbacks are handed to display.asyncExec, so they run on the UI thread and may
		// touch widgets, but the dialog may already be closed by the time they run.
		this.roleService.fetchRoleAsync(connection, this.role, refresh,
		// Callback for successful retrieval
		(List loaded) ->
		{
			// The fetch can finish after the dialog has closed, and touching disposed widgets
			// would throw, so the result is dropped.
			if (RoleDialog.this.grantedToPage.isDisposed())
			{
				return;
			}
			// Attach the list of grantees to the table viewer
			this.grantees = loaded;
			this.granteeViewer.setInput(grantees);
			setGranteeControlsEnabled(true);
		},
		// Fail callback
		(List loaded, Throwable e) ->
		{
			// For now, just show the error to the user
			if (RoleDialog.this.grantedToPage.isDisposed())
			{
				return;
			}

			DialogUtils.showError(
					this.getShell(),
					"Retrieving Grantees",
					"Failed to retrieve grantees",
					e);

			// Ensure the list is installed into the table view
			this.grantees = loaded;
			// The list that came back with the failure is still installed and the controls are
			// re-enabled, so the page stays usable after the error.
			this.granteeViewer.setInput(grantees);
			setGranteeControlsEnabled(true);
		},
		// Call async
		(runnable) -> display.asyncExec(runnable));
	}

	/**
	 * Create and initialize the dialog contents
	 * @param parent The widget that will be the parent of the dialog area.
	 * @return Control the control created
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);
		// The 450 by 400 hint sets the preferred starting size of the dialog area.
		composite.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(450, 400).create());
		composite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(false).margins(10, 10).spacing(10, 10).create());

		Label label = new Label(composite, SWT.NONE);
		label.setText("Name:");
		nameField = (Text) WidgetFactory2.TEXT.create(composite);
		nameField.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		// The name can be typed only for a new role. The database is never editable here.
		nameField.setEditable(mode == PanelMode.ADD_NEW_2_6);

		label = new Label(composite, SWT.NONE);
		label.setText("Database:");

		databaseField = (Text) WidgetFactory2.TEXT.create(composite);
		databaseField.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		databaseField.setEditable(false);

		// Build the tab folder
		tabFolder = new ControlTabFolder(composite, true);
		tabFolder.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(2,1).grab(true,true).create());

		grantedToPage = createGrantedToPage(tabFolder);
		tabFolder.addTab("Granted To", grantedToPage);

		privilegesPage = createPrivilegesPage(tabFolder);
		tabFolder.addTab("Privileges", privilegesPage);

		rolesPage = createRolesPage(tabFolder);
		tabFolder.addTab("Roles", rolesPage);

		// In ADD_NEW the Granted To tab is disabled, so the Privileges tab is shown first.
		if (mode == PanelMode.ADD_NEW_2_6)
		{
			tabFolder.selectControl(privilegesPage);
		}

		composite.pack(true);

		return composite;
	}

	// NOTE: This tab is only used when we are viewing or editing
	// a role, so most widgets are disabled when the dialog
	// is in the "ADD_NEW" mode.

	private Composite createGrantedToPage(Composite parent)
	{
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(false).margins(10, 5).spacing(10, 10).extendedMargins(0, 0, 0, 0).create());

		Label label = new Label(page, SWT.NONE);
		label.setText(RoleDialog.USERS_CURRENT_DB_TEXT);
		label.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).span(2,1).create());

		Composite granteeComp = new Composite(page, SWT.NONE);
		granteeComp.setLayout(GridLayoutBuilder.swtDefaults().create());
		granteeComp.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());
		createGranteeTable(granteeComp);

		Composite buttonComp = new Composite(page, SWT.NONE);
		buttonComp.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(false, true).create());
		buttonComp.setLayout(PopupShells.createZeroMarginLayout(1));

		addGranteeButton = new Button(buttonComp, SWT.PUSH);
		addGranteeButton.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).create());
		addGranteeButton.setText("Add...");
		addGranteeButton.addSelectionListener(new AddGranteesButtonListener(this));

		openGranteeButton = new Button(buttonComp, SWT.PUSH);
		openGranteeButton.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.TOP).create());
		openGranteeButton.setText("Open...");
		openGranteeButton.setEnabled(false);
		openGranteeButton.addSelectionListener(new EditGranteeButtonListener(this));

		removeGranteeButton = new Button(buttonComp, SWT.PUSH);
		removeGranteeButton.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.TOP).create());
		removeGranteeButton.setText("Remove");
		removeGranteeButton.setEnabled(false);
		removeGranteeButton.addSelectionListener(new RemoveGranteesButtonListener(this));

		Composite refreshComp = new Composite(page, SWT.NONE);
		refreshComp.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		refreshComp.setLayout(PopupShells.createZeroMarginLayout(2));

		refreshCurrentButton = new Button(refreshComp, SWT.PUSH);
		refreshCurrentButton.setText("Refresh for current DB");
		refreshCurrentButton.addSelectionListener(new CurrentDbRoleListener(this, label));

		refreshAllButton = new Button(refreshComp, SWT.PUSH);
		refreshAllButton.setText("Refresh for all DBs");
		refreshAllButton.addSelectionListener(new AllDbRoleListener(this, label));

		// In ADD_NEW this call turns everything off anyway. See setGranteesEnabled.
		setGranteesEnabled(true);

		return page;
	}

	protected void setGranteesEnabled(boolean state)
	{
		// Grantees exist only for a role already in the database. In ADD_NEW the table and all its
		// buttons stay disabled whatever state is asked for.
		if (mode == PanelMode.ADD_NEW_2_6)
		{
			state = false;
		}
		this.granteeTable.setEnabled(state);
		setGranteeControlsEnabled(state);
	}

	protected void createGranteeTable(Composite parent)
	{
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		granteeTable = (Table) WidgetFactory2.USER_TABLE.create(c);

		ShortcutTable st = new ShortcutTable();
		st.createForBinding(CommandId.GENERAL_REMOVE_ITEM)
		.bindRunnable(this::removeGrantees);
		ShortcutListeners.attach(granteeTable,  st);

		TableColumn tc = new TableColumn(granteeTable, SWT.NONE);
		tc.setText("User");

		TableColumnLayout tcl = new TableColumnLayout();
		tcl.setColumnData(tc, new ColumnWeightData(1));
		c.setLayout(tcl);

		this.granteeViewer = new TableViewer(granteeTable);
		TableViewerColumn tvc = new TableViewerColumn(this.granteeViewer, tc);
		tvc.setLabelProvider(new DbRoleLabelProvider(this));
		this.granteeViewer.setContentProvider(new ArrayContentProvider());

		// Install a selection listener so we can update
		// the remove/edit buttons when the selection changes.
		this.granteeViewer.addSelectionChangedListener(new SelectionChangeListener(this));

    Menu menu = new Menu(granteeTable);
    granteeTable.setMenu(menu);
    menu.addMenuListener(new UserMenuListener(this, menu));
	}

	//########################################################
	// Privilege Controls
	//########################################################

	private Composite createPrivilegesPage(Composite parent)
	{
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(false).margins(10, 5).spacing(10, 10).extendedMargins(0, 0, 0, 0).create());

		Label label = new Label(page, SWT.NONE);
		label.setText("Privileges granted to this role:");
		label.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).span(2,1).create());

		Composite privComp = new Composite(page, SWT.NONE);
		privComp.setLayout(GridLayoutBuilder.swtDefaults().create());
		// The tree spans five rows so the button column stacks beside it.
		privComp.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(1,5).create());

		createPrivilegeTree(privComp);

		// Add/Edit/Remove button
		this.addPrivilegeButton = new Button(page, SWT.PUSH);
		this.addPrivilegeButton.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).create());
		this.addPrivilegeButton.setText("Add...");
		this.addPrivilegeButton.addSelectionListener(new AddPrivilegeButtonListener(this));

		this.editPrivilegeButton = new Button(page, SWT.PUSH);
		this.editPrivilegeButton.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).create());
		this.editPrivilegeButton.setText("Edit...");
		this.editPrivilegeButton.addSelectionListener(new EditListener(this));

		this.removePrivilegeButton = new Button(page, SWT.PUSH);
		this.removePrivilegeButton.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).create());
		this.removePrivilegeButton.setText("Remove");
		this.removePrivilegeButton.addSelectionListener(new RemoveListener(this));

		setPrivilegeButtonsEnabled(true);

		// Update the button status when the tree selection changes

		this.privilegeViewer.addSelectionChangedListener(new SelectionStateListener(this));
		return page;
	}

	protected void addPrivilege()
	{
		RoleAssignmentDialog dlg = new RoleAssignmentDialog(getShell(), roleService);
		dlg.setDialogTitle("Add New Privilege");
		// The new grant starts out scoped to the database shown in the database field.
		PrivilegeGrant grant = new PrivilegeGrant(ResourceId.of(this.databaseField.getText(), ""));
		dlg.setPrivilege(grant);
		dlg.setConnectionManager(this.connection);
		// 0 is Window.OK. The grant is added only when the dialog closes with OK.
		if (0 == dlg.open())
		{
			// The viewer input was set in loadFieldsFromRole, so a refresh is enough to show the
			// new entry.
			this.role.getPrivileges().add(dlg.getPrivilege());
			this.privilegeViewer.refresh();
		}
	}

	protected void editPrivilege()
	{
		IStructuredSelection sel = (IStructuredSelection) this.privilegeViewer.getSelection();
		if (sel.size() != 1)
		{
			return;
		}
		PrivilegeGrant grant = null;
		Object obj = sel.getFirstElement();
		if (obj instanceof PrivilegeGrant)
		{
			grant = (PrivilegeGrant) sel.getFirstElement();
		}
		else
		{
			// A selected child node is not a grant itself. Its grant is the first segment of its
			// tree path, and that path must be unique.
			TreePath treePaths[] = ((ITreeSelection) sel).getPathsFor(obj);
			if (treePaths.length != 1)
			{
				// Shouldn't happen...
				Logger.error("Failed to extract the path {0}", Arrays.toString(treePaths));
				return;
			}
			grant = (PrivilegeGrant) treePaths[0].getFirstSegment();
		}

		RoleAssignmentDialog dlg = new RoleAssignmentDialog(getShell(), roleService);
		dlg.setDialogTitle("Edit Privilege");
		dlg.setPrivilege(grant);
		dlg.setConnectionManager(this.connection);
		if (0 == dlg.open())
		{
			// The dialog's result is written into the grant already held in the privilege list, so
			// that entry keeps its identity and only a refresh is needed.
			dlg.getPrivilege().copyTo(grant);
			this.privilegeViewer.refresh(true);
		}
	}

	protected void setPrivilegeButtonsEnabled(boolean state)
	{
		// The tree is enabled before the VIEW override. In VIEW mode the privileges can still be
		// browsed while add, edit and remove stay off.
		this.privilegeTree.setEnabled(state);

		if (mode == PanelMode.VIEW_2_6)
		{
			state = false;
		}
		this.addPrivilegeButton.setEnabled(state);
		this.editPrivilegeButton.setEnabled(state);
		this.removePrivilegeButton.setEnabled(state);
	}

	protected void removePrivilege()
	{
		IStructuredSelection sel = (IStructuredSelection) this.privilegeViewer.getSelection();
		if (sel.isEmpty())
		{
			return;
		}

		// Each selected path removes its top-level grant, so picking a child node removes the
		// whole grant. Several selected nodes under one grant remove it only once, because later
		// removals find nothing.
		for (TreePath tp : ((ITreeSelection) sel).getPaths())
		{
			role.getPrivileges().remove(tp.getFirstSegment());
		}
		this.privilegeViewer.refresh();
	}

	private void createPrivilegeTree(Composite parent)
	{
		Composite privComp = new Composite(parent, SWT.NONE);
		privComp.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		privComp.setLayout(PopupShells.createZeroMarginLayout(1));

		Composite c = new Composite(privComp, SWT.NONE);
		c.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		this.privilegeTree = (Tree) WidgetFactory2.TREE.create(c);

		TreeColumn tc = new TreeColumn(this.privilegeTree, SWT.NONE);
		tc.setText("Privilege");

		TreeColumnLayout tcl = new TreeColumnLayout();
		tcl.setColumnData(tc, new ColumnWeightData(1));
		c.setLayout(tcl);

		this.privilegeViewer = new TreeViewer(this.privilegeTree);
		TreeViewerColumn tvc = new TreeViewerColumn(this.privilegeViewer, tc);
		this.privilegeViewer.setLabelProvider(new ItemLabelProvider());
		this.privilegeViewer.setContentProvider(new RoleTreeContentProvider());
		this.privilegeViewer.setComparator(new RoleCategoryComparator(this));

		// Each shortcut is enabled only while its matching button is, so keys cannot do what the
		// mode forbids, such as removing in VIEW mode.
		ShortcutTable st = new ShortcutTable();
		st.createForBinding(CommandId.GENERAL_REMOVE_ITEM)
			.withCondition((v)->{ return this.removePrivilegeButton.isEnabled(); })
			.bindRunnable(this::removePrivilege);
		st.create(ShortcutBinder.letterKeyMatcher())
			.withCondition((v)->{ return this.editPrivilegeButton.isEnabled(); })
			.bindRunnable(this::editPrivilege);
		ShortcutListeners.attach(this.privilegeTree,  st);

		// Add the double-click handler.
		this.privilegeTree.addMouseListener(new EditDoubleClickListener(this));

    Menu menu = new Menu(this.privilegeTree);
    this.privilegeTree.setMenu(menu);
    menu.addMenuListener(new ContextMenuListener(this, menu));
	}

	  private Composite createRolesPage(Composite parent)
  {
  	Composite page = new Composite(parent, SWT.NONE);
  	page.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(false).margins(10, 5).spacing(10, 10).extendedMargins(0, 0, 0, 0).create());
  	
  	Label label = new Label(page, SWT.NONE);
  	label.setText("Other roles from which this role inherits privileges:");
  	label.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).span(2,1).align(SWT.FILL, SWT.CENTER).create());
  	
  	Composite roleComp = new Composite(page, SWT.NONE);
  	roleComp.setLayout(GridLayoutBuilder.swtDefaults().create());
  	// The table spans the two rows used by the add and remove buttons.
  	roleComp.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).span(1,2).create());
  	createRoleTable(roleComp);
  	
  	// Buttons
  	this.addRoleButton = new Button(page, SWT.PUSH);
  	this.addRoleButton.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).create());
  	this.addRoleButton.setText("Add...");
  	this.addRoleButton.addSelectionListener(new AddRolesButtonListener(this));
  	
  	this.removeRoleButton = new Button(page, SWT.PUSH);
  	this.removeRoleButton.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.TOP).create());
  	this.removeRoleButton.setText("Remove");
  	this.removeRoleButton.addSelectionListener(new RemoveRolesButtonListener(this));
  	
  	setRoleButtonsEnabled(true);
  	
  	return page;
  }
  
	protected void setRoleButtonsEnabled(boolean state)
	{
		// As with privileges, the table stays usable in VIEW mode while the buttons are forced
		// off.
		this.roleTable.setEnabled(state);
		if (mode == PanelMode.VIEW_2_6)
		{
			state = false;
		}
		this.addRoleButton.setEnabled(state);
		this.removeRoleButton.setEnabled(state);
	}

  protected void createRoleTable(Composite parent)
  {
  	Composite c = new Composite(parent, SWT.NONE);
  	c.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
  	this.roleTable = (Table) WidgetFactory2.ROLE_TABLE.create(c);

		ShortcutTable st = new ShortcutTable();
		st.createForBinding(CommandId.GENERAL_REMOVE_ITEM)
			.withCondition((v) -> { return this.removeRoleButton.isEnabled();} )
			.bindRunnable(this::removeRoles);
		ShortcutListeners.attach(this.roleTable, st);

  	TableColumn tc1 = new TableColumn(this.roleTable, SWT.NONE);
  	tc1.setText("Role");

  	TableColumn tc2 = new TableColumn(this.roleTable, SWT.NONE);
  	tc2.setText("Database");

  	TableColumnLayout tcl = new TableColumnLayout();
  	// Equal weights split the width evenly between the role and database columns.
  	tcl.setColumnData(tc1, new ColumnWeightData(5));
  	tcl.setColumnData(tc2, new ColumnWeightData(5));
  	c.setLayout(tcl);

  	this.roleViewer = new TableViewer(this.roleTable);
  	TableViewerColumn tvc1 = new TableViewerColumn(this.roleViewer, tc1);
  	TableViewerColumn tvc2 = new TableViewerColumn(this.roleViewer, tc2);
  	tvc1.setLabelProvider(new PrivilegeLabelProvider(this));
  	tvc2.setLabelProvider(new RoleDatabaseLabelProvider(this));
  	this.roleViewer.setContentProvider(new ArrayContentProvider());

    Menu menu = new Menu(this.roleTable);
    this.roleTable.setMenu(menu);
    menu.addMenuListener(new RevokeRolesMenuListener(this, menu));
  }

	//========================================================
	// Grantees
	//========================================================

  /**
   * Revoke this role from the selected grantees
   */

   protected void removeGrantees()
   {
   	TableItem[] selection = granteeTable.getSelection();
   	if (selection == null || selection.length == 0)
   	{
   		return;
   	}

   	// Ask for confirmation first
   	if (DialogUtils.confirmYesNo(getShell(), "Remove Grantees",
   	selection.length == 1
   		? "Revoke this role from the selected grantee?"
   		: "Revoke this role from the " + selection.length + " selected grantees?"))
   	{

   		// The role to revoke
   		List roles = new ArrayList();
   		roles.add(this.role);

   		// Build the accounts that we want to save, without the role: each under its name, as
   		// updateUsersFromMapAsync reads them
   		HashMap map = new HashMap();
   		// Items whose data is not an Account are skipped.
   		for (TableItem ti : selection)
   		{
   			if (ti.getData() instanceof Account)
   			{
   				Account a = (Account) ti.getData();
   				a.removeRoles(roles);
   				map.put(a.getName(), a);
   			}
   		}

   		final Display display = this.getShell().getDisplay();

   		this.roleService.updateUsersFromMapAsync(this.connection, map,

   		// Success action:
   		(List removed) ->
   		{
   			if (RoleDialog.this.grantedToPage.isDisposed())
   			{
   				return;
   			}
   			// Only the accounts the service reports as removed leave the local list.
   			for (Object obj : removed)
   			{
   				Account a = (Account) obj;
   				this.grantees.remove(a);
   			}
   			this.granteeViewer.refresh(true, true);
   		},

   		// Failure action
   		(Object notUpdatedList, Object culpritAccount, Object error) ->
   		{
   			List notUpdated = (List) notUpdatedList; Account culprit = (Account) culpritAccount; Throwable e = (Throwable) error;
   			if (RoleDialog.this.grantedToPage.isDisposed())
   			{
   				return;
   			}
   			for (Object obj : notUpdated)
   			{
   				Account a = (Account) obj;
   				this.grantees.remove(a);
   			}
   			this.granteeViewer.refresh(true,  true);
   			String label = "";
   			// culprit may be null. The message then carries no name.
   			if (culprit != null)
   			{
   				label = culprit.getName();
   			}
  			DialogUtils.showError(
  					this.getShell(),
  					"Removing Grantees",
  					"Failed to remove grantee " + label,
  					e);
   		},

   		// Call async
   		(runnable) -> { display.asyncExec(runnable); });
   }
   }

   /**
    * Add more grantees
    */

   protected void addGrantees()
   {
   	AddGranteesDialog dlg = new AddGranteesDialog(getShell(), this.roleService, this.connection, this.databaseField.getText());
   	if (dlg.open() != Dialog.OK)
   		return;

   	// The role to grant
   	List roles = new ArrayList();
   	roles.add(this.role);

   	List accounts = dlg.getSelectedAccounts();

   	// Update the roleMembers
   	final Display display = this.getShell().getDisplay();

   	this.roleService.updateRoleMembersAsync(this.connection, accounts, roles,

   	// Success action
   	(List updated) ->
   	{
   		if (RoleDialog.this.grantedToPage.isDisposed())
   		{
   			return;
   		}
   		for (Object obj : updated)
   		{
   			Account a = (Account) obj;
   			// sameAs keeps an account that is already listed from being added a second time.
   			if (!containsGrantee(a))
   			{
   				this.grantees.add(a);
   			}
   			this.granteeViewer.refresh(true, true);
   		}
   	},

   	// Failure action
   	(Object notChangedList, Object culpritAccount, Object error) ->
   	{
   		List notChanged = (List) notChangedList; Account culprit = (Account) culpritAccount; Throwable e = (Throwable) error;
   		if (RoleDialog.this.grantedToPage.isDisposed())
   		{
   			return;
   		}
   		// Ensure that at least the ones from notChanged appear in the list.
   		for (Object obj : notChanged)
   		{
   			Account a = (Account) obj;
   			if (!containsGrantee(a))
   			{
   				this.grantees.add(a);
   			}
   			this.granteeViewer.refresh(true, true);
   		}

   		String label = "";
   		if (culprit != null)
   		{
   			label = culprit.getName();
   		}
			DialogUtils.showError(
					this.getShell(),
					"Add Grantees",
					"Failed to grant this role to " + label,
					e);
   	},

   	// Call async
   	(runnable) -> { display.asyncExec(runnable); });
   }

   /**
    * @return boolean true if the grantee is already in the
    * list.
    */
   protected boolean containsGrantee(Account a)
   {
   	// Every entry is assumed to be an Account. Matching uses sameAs, not equals.
   	for (Object obj : this.grantees)
   	{
   		Account aa = (Account) obj;
   		if (aa.sameAs(a))
   		{
   			return true;
   		}
   	}
   	return false;
   }

   /**
    * Edit the grantee --- actually we just open the account
    * dialog if the item selection is for an account.
    */

   protected void editGrantee()
   {
   	TableItem[] selection = granteeTable.getSelection();
   	if (selection == null || selection.length != 1)
   		return;
   	if (!(selection[0].getData() instanceof Account))
   		return;
   	Account a = (Account) selection[0].getData();

   	AccountDialog dlg = new AccountDialog(getShell(), false, this.roleService);
   	dlg.setContext(connection, a.getDatabase());
   	// The dialog gets a copy, so edits made there do not touch the Account held by the grantee
   	// table.
   	dlg.setAccount(a.copy());
   	if (dlg.open() != Dialog.OK)
   	{
   		return;
   	}

   	// Reloads only after OK, using the same refresh choice as the previous load.
   	loadGrantees(!idle);
   }

	//========================================================
	// Roles
	//========================================================

  protected void addRoles()
  {
  	// New sub-roles are chosen within the role's own database. They change only the local copy
  	// until OK.
  	SelectRolesDialog dlg = new SelectRolesDialog(getShell(), this.roleService, this.connection, this.role.getDatabase());
  	dlg.setActionLabel("Add");
  	if (dlg.open() != Dialog.OK)
  		return;

  	// Build a list of selected roles
  	List roles = dlg.getSelectedRoles();

  	// Add the roles to our role
  	this.role.addSubRoles(roles);
  	this.roleViewer.refresh(true, true);
  }

  protected void removeRoles()
  {
  	TableItem[] selection = roleTable.getSelection();
  	if (selection == null || selection.length == 0)
  	{
  		return;
  	}

  	// Only Role items are collected. The removal changes only the local copy until OK.
  	List roles = new ArrayList();
  	for (TableItem ti : selection)
  	{
  		if (ti.getData() instanceof Role)
  		{
  			roles.add((Role) ti.getData());
  		}
  	}
  	this.role.removeSubRoles(roles);
  	this.roleViewer.refresh(true, true);
  }

	//########################################################
	// Dialog buttons
	//########################################################

  /**
   * Override okPressed to either create or update
   * the role
   */
  @Override
  protected void okPressed()
  {
  	// ADD_NEW and EDIT do not close here. The dialog closes only from the success callback of the
  	// async create or update. VIEW closes at once.
  	switch (mode)
  	{

  		case ADD_NEW_2_6:
  			createRoleAndClose();
  			break;

  		case EDIT_2_6:
  			updateRoleAndClose();
  			break;

  			// Let view just close
  		default:
  			super.okPressed();
  			break;
  	}
  }

  public final void showRoleCode()
  {
  	String sql = null;
  	switch (mode)
  	{
  	case ADD_NEW_2_6:
  		// Field edits are copied into the role first so the script matches what OK would send.
  		saveFieldsToRole();
  		sql = this.roleService.createRoleScript(role.getDatabase(), this.role);
  		break;

  	case EDIT_2_6:
  		saveFieldsToRole();
  		sql = this.roleService.updateRoleScript(role.getDatabase(), this.role);
  		break;

  		// VIEW mode has no script to show.
  		default:
  			// Can't do anything here....
  			return;
  	}

  	// Show the code
  	CodeDialog cd = new CodeDialog(this.getShell());
  	// The title follows the mode. Only ADD_NEW and EDIT reach this point.
  	cd.setTitle((mode == PanelMode.ADD_NEW_2_6) ? "Create role code" : "Update role code");
  	cd.setCode(sql);
  	cd.open();
  }

  protected void createRoleAndClose()
  {
  	// Editing is locked while the create is in flight so the role being sent cannot change. The
  	// failure path unlocks it so the user can correct and retry. Nothing is re-enabled on success
  	// because the dialog closes.
  	setPrivilegeButtonsEnabled(false);
  	setRoleButtonsEnabled(false);
  	setGranteesEnabled(false);

  	// The field values must be in the role before it is handed to the service.
  	this.saveFieldsToRole();

  	final Display display = this.getShell().getDisplay();

  	this.roleService.createRoleAsync(this.connection, this.role,

  	// Success action:  closes
  	(Role r) -> { super.okPressed(); },

  	// Failure action
  	(Role r, Exception e) ->
  	{
  		if (RoleDialog.this.grantedToPage.isDisposed())
  		{
  			DialogUtils.showError(getParentShell(), "Add Role", "Failed to add role", e);
  			return;
  		}
  		DialogUtils.showError(getShell(), "Add Role", "Failed to add role", e);
  		setPrivilegeButtonsEnabled(true);
  		setRoleButtonsEnabled(true);
  		setGranteesEnabled(true);
  	},

  	// Call async
  	(runnable) -> { display.asyncExec(runnable); });
  }

  protected void updateRoleAndClose()
  {
  	// Locked as for create. Only the failure path re-enables the controls.
  	setPrivilegeButtonsEnabled(false);
  	setRoleButtonsEnabled(false);
  	setGranteesEnabled(false);

  	this.saveFieldsToRole();

  	final Display display = this.getShell().getDisplay();

  	this.roleService.updateRoleAsync(this.connection, this.role,

  	// Success action:  close
  	(Role r) -> { super.okPressed(); },

  	// Failure action
  	(Role r, Exception e) ->
  	{
  		if (RoleDialog.this.grantedToPage.isDisposed())
  		{
  			DialogUtils.showError(getParentShell(), "Update Role", "Failed to update role", e);
  			return;
  		}
  		DialogUtils.showError(getShell(), "Update Role", "Failed to update role", e);
  		setPrivilegeButtonsEnabled(true);
  		setRoleButtonsEnabled(true);
  		setGranteesEnabled(true);
  	},

  	// Call async
  	(runnable) -> { display.asyncExec(runnable); });
  }

}
