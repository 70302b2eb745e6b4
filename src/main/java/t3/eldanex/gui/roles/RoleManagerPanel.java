/*
 * Builds a tab that shows one database's roles in a single-column table, with a filter combo and
 * Add, Edit/View, Remove and Refresh buttons wired to listener classes that are given this panel.
 * loadRoles reads roles asynchronously through the AuthManager, and its callback hands them to
 * showRoles, which keeps them in roles and also makes that same list the viewer's input, so
 * removeRolesByName can edit it in place and refresh. Adding, editing, pasting and removing report
 * to the AppWindow, while onRoleAdded and onRoleUpdated reload the list and select the role.
 * Ctrl+C stores the selected user-defined roles in a static list shared by all panels, and Ctrl+V
 * copies them into this panel's database. saveState and the RolesTab constructor save and restore
 * the database, the grid and the connection.
 */
package t3.eldanex.gui.roles;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionNodeType;
import app.eldanex.gui.DataSelectors;
import t3.eldanex.gui.ac.role.PanelMode;
import t3.eldanex.gui.ac.role.RoleDialog;
import app.utils.AppInfo;
import app.utils.Closeable2;
import app.utils.ExceptionMessages;
import app.utils.Feature;
import app.utils.Platform;
import app.utils.Refreshable;
import app.utils.TextUtils;
import t3.utils.auth.AuthManager;
import t3.utils.permission.PrivilegeGrant;
import t3.utils.permission.Role;
import t3.utils.permission.RoleType;
import app.utils.connman.OpenConnection;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.aq.tabfolder.ConnectionTabContent;

/**
 * Tab that lists the roles of a database and lets the user add, edit, copy and remove them.
 */
public final class RoleManagerPanel extends ConnectionTabContent implements Refreshable, Closeable2 {
    
  /**
   * Edit button captions: editButtonLabel picks Edit... for a single user-defined role and View...
   * for a single role of any other type.
   */
  private final static String EDIT_LABEL = "Edit...";
  private static final String VIEW_LABEL = "View...";
    
  /**
   * Roles captured by Ctrl+C and pasted by Ctrl+V; since the field is static, one list is shared
   * by every panel, so roles copied in one database's tab can be pasted in another's.
   */
  static List selectedRoles = new ArrayList<>();

  /**
   * Receives the roleAdded, roleUpdated and rolesRemoved notices, and restores focus when the tab
   * is cancelled.
   */
  protected final AppWindow appWindow;

  /**
   * Fetches, creates and drops roles; a restored tab is given a new AuthManager.
   */
  protected AuthManager roleService;
  protected final String database;
  /**
   * Name of a role to select on the first load; showRoles clears it after one use, so later
   * reloads do not select it again.
   */
  protected String pendingSelectionName;
  protected DataSelectors grid;
  protected Label statusLabel;
  /**
   * The roles last shown; showRoles passes this same list object to the viewer, so removing from
   * it and refreshing the viewer changes the table. It is also the name pool that pasted copies
   * are checked against.
   */
  protected List roles = new ArrayList<Role>();
  
  /**
   * Read by selectedFilter on every load to decide which roles to fetch and keep.
   */
  Combo filterCombo;
  TableViewer roleViewer;
  private Button addButton;
  private Button editButton;
  private Button removeButton;
  /**
   * Queried directly for its selected TableItems, whose data holds the Role objects, by the remove
   * and button-state methods.
   */
  Table table;
  private Button refreshButton;

  private static final String ROLES_TAB_KEY ="RolesTab";

  
  /**
   * Convenience method to instantiate panel. Use this instead of constructor.
   */
  public static RoleManagerPanel create(
      Composite parent,
      AppWindow window,
      OpenConnection connection,
      AuthManager roleService,
      String database,     // This refers to a database name.
      String selectName) {
    // Widgets are built in the constructor, but the first load runs only after construction has
    // finished.
    RoleManagerPanel panel = new RoleManagerPanel(
        parent,
        window,
        connection,
        roleService,
        database,
        selectName);
    panel.refresh();
    return panel;
  }
  

  /**
   * Fields are set before createContents because createGrid reads the connection and
   * getCollectionName, which returns database; no roles are loaded here, so callers use create or
   * call refresh.
   */
  public RoleManagerPanel(
      Composite parent,
      AppWindow window,
      OpenConnection connection,
      AuthManager roleService,
      String database,     // This refers to a database name.
      String selectName // Select this role when loaded.
      ) {
    super(parent, SWT.NONE, connection);
    this.appWindow = window;
    this.roleService = roleService;
    this.database = database;
    this.pendingSelectionName = selectName;

    createContents(this);

    // Register the copy and paste shortcuts on the table.
    ShortcutTable st = new ShortcutTable();
    // SWT.MOD1 is Ctrl, or Command on macOS; the copy key captures the selection into the shared
    // static list and the paste key inserts copies through copyRoles.
    st.createForAccelerator(SWT.MOD1, 'C').bindRunnable(this::captureSelection);
    st.createForAccelerator(SWT.MOD1, 'V').bindRunnable(()->{copyRoles();});
    ShortcutListeners.attach(table, st);

  }
  
  
  /**
   * Rebuilds a tab from saved state: parent and appWindow come from the context, the database from
   * the saved RolesTab, with no connection and a new AuthManager, so a refresh before the
   * connection is back loads nothing.
   */
  public RoleManagerPanel(RolesTab lastState, TabContext context) {
    this(
        (Composite) context.get("parent"),
        (AppWindow) context.get("appWindow"),
        null,
        new AuthManager(),
        (String) lastState.get("database"), null);
    // With the table still empty this enables Add and Refresh and disables Edit and Remove.
    updateButtons();
    // Once the saved connection is restored, the grid is rebound to it and the roles are reloaded
    // when the tab is ready. One opened without a connection was saved without an id, and stays
    // without one.
    if (lastState.get("connectionId") != null) {
      restoreAsync(lastState, (OpenConnection c) -> {
        grid.setConnection(c);
        getParent().redraw();
        runWhenReady(this::refresh);
      });
    }
    
  }

  
  @Override
  public String getCollectionName() {
    return database;
  }
  
  protected void onCancel() {
    appWindow.restoreFocus(getShell());
    getTabItem().close(false);
  }

  /**
   * Does nothing while the content is disabled; otherwise asks the app window to refresh this
   * connection's database, named by getCollectionName.
   */
  public void apply() {
    if(isContentDisabled()) {
      return;
    }
    appWindow.refreshDatabase(getConnection(), getCollectionName());
    
  }
  
  
  // === User interface ===
  
  protected void createContents(Composite sp) {
    
    // Zero spacing stacks the grid selector directly above the roles pane, which grabs the
    // remaining space.
    sp.setLayout(GridLayoutBuilder.start().spacing(0, 0).build());
    createGrid(sp);
    SwtUtils.configure(sp);
    
    Composite mainTabPane = new Composite(sp, SWT.NONE);
    mainTabPane.setLayoutData(GridDataBuilder.start()
        .align(SWT.FILL, SWT.FILL)
        .grab(true, true)
        .build());
    
    createRolesPanel(mainTabPane);

    sp.pack(true);
  }


  private void createRolesPanel(Composite mainTabPane) {

    int margin = 0;
    // Two columns: the filter row and table on the left, the button column on the right, with the
    // Roles heading spanning both between them.
    mainTabPane.setLayout(GridLayoutBuilder.start().columns(2).equalWidth(false).spacing(0, 0).margin(5, margin, 0, 5).build());

    Composite combo = new Composite(mainTabPane, SWT.NONE);
    combo.setLayoutData(GridDataBuilder.start().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    combo.setLayout(GridLayoutBuilder.start().columns(2).build());
    Label label = new Label(combo, SWT.NONE);
    label.setText("Filter roles by: ");
    filterCombo = WidgetFactory2.COMBO.create(combo);
    // The item order fixes the indices that selectedFilter maps to ALL, USER and BUILTIN, so
    // reordering these strings needs a matching change there.
    filterCombo.setItems(new String[] { "Built-In and User-Defined Roles", "Only User-Defined Roles", "Only Built-In Roles" });
    filterCombo.select(0);
    filterCombo.addSelectionListener(new FilterSelectionListener(this));
    GridData gd = GridDataBuilder.start().align(SWT.FILL, SWT.FILL).grab(true, false).build();
    filterCombo.setLayoutData(gd);
    // Key by which SWTBot UI tests can find this combo as rolesCombo.
    filterCombo.setData("org.eclipse.swtbot.widget.key", "rolesCombo");

    // The first blank label fills the second column of the filter row, so the Roles heading starts
    // its own row and spans both columns.
    label = new Label(mainTabPane, SWT.NONE);
    label = new Label(mainTabPane, SWT.NONE);
    label.setText("Roles");
    label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    label.setLayoutData(GridDataBuilder.start().span(2, 1).indent(0, 5).build());

    // Table
    Composite tablePanel = new Composite(mainTabPane, SWT.NONE);
    tablePanel.setLayout(GridLayoutBuilder.startPlain().build());
    tablePanel.setLayoutData(GridDataBuilder.startHinted().grab(true, true).align(SWT.FILL, SWT.FILL).span(1, 1).build());
    createTable(tablePanel);

    // buttons
    Composite buttonPane = new Composite(mainTabPane, SWT.NONE);
    buttonPane.setLayoutData(GridDataBuilder.start().align(SWT.FILL, SWT.FILL).grab(false, true).build());
    // The button column uses smaller margins on macOS than on other platforms.
    buttonPane.setLayout(
        GridLayoutBuilder.start().columns(1).equalWidth(false).spacing(0, 0).margin(Platform.isMac() ? 0 : 5, Platform.isMac() ? 4 : 9, 0, 0).build());
    addButton = new Button(buttonPane, SWT.PUSH);
    addButton.setLayoutData(GridDataBuilder.startHinted().align(SWT.FILL, SWT.CENTER).build());
    addButton.setText("Add...");
    addButton.addSelectionListener(new AddRoleListener(this));
    editButton = new Button(buttonPane, SWT.PUSH);
    editButton.setLayoutData(GridDataBuilder.startHinted().align(SWT.FILL, SWT.CENTER).build());
    editButton.setText(EDIT_LABEL);
    // Edit and Remove start disabled because nothing is selected yet, and stay so until
    // updateButtons sees a selection.
    editButton.setEnabled(false);
    editButton.addSelectionListener(new EditButtonListener(this));
    removeButton = new Button(buttonPane, SWT.PUSH);
    removeButton.setLayoutData(GridDataBuilder.startHinted().align(SWT.FILL, SWT.TOP).build());
    removeButton.setText("Remove");
    removeButton.setEnabled(false);
    removeButton.addSelectionListener(new RemoveRolesButtonListener(this));
    refreshButton = new Button(buttonPane, SWT.PUSH);
    refreshButton.setLayoutData(GridDataBuilder.startHinted().align(SWT.FILL, SWT.TOP).build());
    refreshButton.setText("Refresh");
    refreshButton.addSelectionListener(new RefreshButtonListener(this));  
    
  }

  
  private void createTable(Composite tablePanel) {

    Composite tableComposite = new Composite(tablePanel, SWT.NONE);
    tableComposite.setLayoutData(GridDataBuilder.start().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    table = WidgetFactory2.TABLE.create(tableComposite);
    // One headerless column whose weight of 1 in the TableColumnLayout makes it take the full
    // table width.
    table.setHeaderVisible(false);
    TableColumn tableColumn = new TableColumn(table, SWT.NONE);
    TableColumnLayout columnLayout = new TableColumnLayout();
    columnLayout.setColumnData(tableColumn, new ColumnWeightData(1));
    tableComposite.setLayout(columnLayout);
    roleViewer = new TableViewer(table);
    new TableViewerColumn(roleViewer, tableColumn);
    roleViewer.setLabelProvider(new RoleLabelProvider(this));
    // ArrayContentProvider shows one row per element of the list that showRoles sets as input,
    // labelled by RoleLabelProvider.
    roleViewer.setContentProvider(new ArrayContentProvider());
    roleViewer.addOpenListener(new RoleOpenListener(this));
    roleViewer.addSelectionChangedListener(new RoleSelectionListener(this));
    
    ShortcutTable st = new ShortcutTable();
    // The general remove-item key binding on the table runs removeRoles.
    st.createForBinding(CommandId.GENERAL_REMOVE_ITEM).bindRunnable(this::removeRoles);
    ShortcutListeners.attach(table, st);
    table.addFocusListener(new TableFocusListener(this));
    
    // The menu gets no items here; they are left to RoleContextMenuListener, registered as its
    // menu listener.
    Menu popup = new Menu(table);
    table.setMenu(popup);
    popup.addMenuListener(new RoleContextMenuListener(this, popup));

    
  }

  
  
  /**
   * True only when something is selected and no selected role is BUILTIN; this tests against
   * BUILTIN, while canRemoveSelected tests for USER, and every selected element is cast to Role.
   */
  final boolean allSelectedEditable() {
    IStructuredSelection ss = (IStructuredSelection)roleViewer.getSelection();
    if(!ss.isEmpty() && ss.toList().stream().noneMatch(r -> ((Role)r).getType()==RoleType.BUILTIN)) {
      return true;
    }
    return false;
  }
  
  /**
   * Runs during construction, so the grid gets the constructor's connection, which is null for a
   * restored tab until restoreAsync rebinds it.
   */
  protected void createGrid(final Composite c) {
    grid = DataSelectors.create(c, getConnection(), getCollectionName(), getDefaultTitle(), CollectionNodeType.COLLECTION, Optional.empty());
  }
  
  
  @Override
  public void refresh() {
    // No connection means no load, as for a restored tab before its connection is back.
    if(getConnection() != null) {
      loadRoles(null);
    }
  }
  
  /**
   * Loads the roles that match the selected filter and selects the given role, if any.
   * @param selectRole
   */
  public void loadRoles(Role selectRole) {
    if (!AppInfo.checkFeature(getShell(), Feature.USERS_TAB))  return;
    RoleFilter selectedFilter = selectedFilter();
    // Only the USER filter asks the service to leave built-in roles out; ALL and BUILTIN both
    // fetch them, and BUILTIN is narrowed below, so with filter index 2 the callback keeps just
    // the roles whose type is BUILTIN.
    boolean showBuiltins = !selectedFilter.equals(RoleFilter.USER);
    roleService.fetchRolesAsync(getConnection(), database, showBuiltins, true, (List<Role> roles)-> {
      if (selectedFilter.equals(RoleFilter.BUILTIN)) {
        List<Role> builtInRoles = new ArrayList<>();
        for (Role role : roles) {
          if (role.getType().equals(RoleType.BUILTIN))  builtInRoles.add(role);
        }
        // Reassigns the callback's parameter, so showRoles and the selection search see only the
        // built-in roles.
        roles = builtInRoles;
      }
      showRoles(roles);
      
      // If a role is provided, select it in the list.
      if(selectRole!=null && !isDisposed()) {
        // Searches this.roles, which showRoles has just set, and matches name and database
        // together; the first match is selected and ends the search.
        for(Role r: (List<Role>) this.roles) {
          if(r.getName().equals(selectRole.getName()) && r.getDatabase().equals(selectRole.getDatabase())) {
            roleViewer.setSelection(new StructuredSelection(r));
            return null;
          }
        }
      }
      return null;
    }, (Throwable t) -> {
      // Errors arriving after the tab is disposed are dropped instead of opening a dialog for a
      // closed tab.
      if(isDisposed()) return;
      DialogUtils.showError(getShell(), "Roles", "Could not read roles", t);
    });
  }
    
  
  private void showRoles(List roles) {
    // The async fetch can finish after the tab is closed, so disposed widgets are never touched.
    if (isDisposed())  return;
    if (!AppInfo.checkFeature(getShell(), Feature.USERS_TAB))  return;
    this.roles = roles;
    roleViewer.setInput(roles);
    // The name given at construction is used once: the first role with that name is selected and
    // revealed, then the name is cleared even if nothing matched.
    if(!org.apache.commons.lang3.StringUtils.isBlank(pendingSelectionName)) {
      roles.stream().filter(r -> ((Role)r).getName().equals(pendingSelectionName)).findFirst().ifPresent(r -> roleViewer.setSelection(new StructuredSelection(r), true));
      pendingSelectionName = null; // No longer needed
    }
  }

  
  /**
   * Invoked by CTRL-C.
   */
  final void captureSelection() {
    
    if (!AppInfo.checkFeature(getShell(), Feature.USERS_TAB))  return;
    IStructuredSelection ss = (IStructuredSelection)roleViewer.getSelection();
    // An empty selection returns here and keeps the previous copy.
    if(ss.isEmpty()) {
      return;
    } else {
      // The old list is replaced before checking, so only user-defined roles can be copied:
      // selecting two user roles and one built-in leaves the shared list empty.
      selectedRoles = new ArrayList<>();
      for(Iterator i = ss.iterator();i.hasNext();) {
        Role r = (Role)i.next();
        if(r.getType()!=RoleType.USER) {
          selectedRoles.clear();
          return;
        } else {
          selectedRoles.add(r);
        }
      }
    }
  }
  
  /**
   * Pastes the copied roles into this database, renaming each copy where needed so that its name
   * is unique, and inserts them.
   */
  public void copyRoles() {
    // Empty when nothing was copied or the last copy met a non-user role.
    if (selectedRoles.isEmpty()) {
      return;
    }
    if (!AppInfo.checkFeature(getShell(), Feature.USERS_TAB))  return;

    // Names already given to copies in this paste, so two copies in one batch cannot take the same
    // new name.
    List<String> namesOfCopiesMade = new ArrayList<>();
    // Each captured role is duplicated with copy(), then reassigned to this database and renamed;
    // the copies are what insertRoles receives.
    insertRoles((List<Role>) selectedRoles.stream().map(r -> {
      Role replicant = ((Role) r).copy();
      reassignDatabase(replicant, getCollectionName());
      ensureUniqueName(replicant , roles, namesOfCopiesMade);
      return replicant;
    }).collect(Collectors.toList()));
    
  }
  
  /**
   * Creates the roles one at a time, recording each failure with its exception and carrying on, so
   * one bad role does not stop the batch. Successes are then announced to the app window and
   * summed up in one info dialog, failures in one error dialog.
   */
  private void insertRoles(List<Role> roles) {
    if (roles.isEmpty())  return;
    Map<Role,Exception> failedToInsert = new HashMap<>();
    List<Role> successfullyInserted = new ArrayList<>();
    for (Role role : roles) {
      try {
        successfullyInserted.add(roleService.createRole(getConnection(), role));
      } catch (Exception e) {
        failedToInsert.put(role, e);
      }
    }
    
    for(Role role: successfullyInserted) {
      appWindow.roleAdded(getConnection(), database, role);
    }
    if (!successfullyInserted.isEmpty()) {
      int numRolesInserted = successfullyInserted.size();
      // One insert reads was, two or more read were; the noun comes from TextUtils.pluralize for
      // that count.
      String message = numRolesInserted + " " + TextUtils.pluralize("role", numRolesInserted) + (numRolesInserted<2?" was":" were") + " inserted.";
      DialogUtils.showInfo(getShell(), "Operation status", message);
    }
    if (!failedToInsert.isEmpty()) {
      // One line per failed role, each built by ExceptionMessages.format from the role's name and
      // its exception; the HashMap gives these lines no fixed order.
      String message = failedToInsert.entrySet().stream().map(e->ExceptionMessages.format("Failed to insert: " + e.getKey().getName(), e.getValue())).collect(Collectors.joining("\n"));
      DialogUtils.showError(getShell(), "Operation status", message);
    }
  }
 

  /**
   * Ensure unique name in db scope.
   */
  private void ensureUniqueName(Role replicant, List<Role> rolesInDb, List<String> namesOfCopiesAlreadyAddedByMe) {
    // Prefixes Copy_of_ until the name is neither loaded nor taken earlier in this paste: with
    // reader loaded it becomes Copy_of_reader, and if that is loaded too, Copy_of_Copy_of_reader.
    // The check uses the list in the table, which follows the current filter, rather than a fresh
    // read.
    List<String> namesInDb = rolesInDb.stream().map(r -> r.getName()).toList();
    String aUniqueName = replicant.getName();
    while ((namesInDb.contains(aUniqueName) ||  namesOfCopiesAlreadyAddedByMe.contains(aUniqueName))) {
      aUniqueName = "Copy_of_" + aUniqueName;
    }
    replicant.setName(aUniqueName);
    namesOfCopiesAlreadyAddedByMe.add(aUniqueName);
  }
  
  private void reassignDatabase(final Role r, final String newDb) {
    // Grants move differently by source: from admin, only privileges and resources on admin follow
    // to newDb, while from any other database all of them move. For example, a role from admin
    // with privileges on admin and sales, pasted into shop, ends with privileges on shop and
    // sales. Names are compared after TextUtils.normalize.
    final String me = "admin";
    
    final String oldDb = TextUtils.normalize(r.getDatabase());
    r.setDatabase(newDb);
    
    if (oldDb.equals(me)) {
      ((List<PrivilegeGrant>) r.getPrivileges()).forEach(p->{if (TextUtils.normalize(p.getResource().getDatabase()).equals(me)) p.getResource().setDatabase(newDb);});
      ((List<PrivilegeGrant>) r.getResources()).forEach(p->{if (TextUtils.normalize(p.getResource().getDatabase()).equals(me)) p.getResource().setDatabase(newDb);});
    } else {
      ((List<PrivilegeGrant>) r.getPrivileges()).forEach(p->p.getResource().setDatabase(newDb));
      ((List<PrivilegeGrant>) r.getResources()).forEach(p->p.getResource().setDatabase(newDb));
    }
    ((List<Role>) r.getInheritedRoles()).forEach(ln->ln.setDatabase(newDb));
    // Inherited roles and sub-roles always point at newDb, whatever the source database.
    r.getSubRoles().forEach(ln->ln.setDatabase(newDb));
    
  }
  

  /**
   * Invokes add role dialog, updates appWindow 
   */
  final void addRole() {
    if (!AppInfo.checkFeature(getShell(), Feature.USERS_TAB))  return;
    RoleDialog d = new RoleDialog(getShell(), roleService, PanelMode.ADD_NEW_2_6);
    d.setConnection(getConnection());
  
    // The dialog starts from a new USER role in this panel's database, with a blank name for the
    // user to fill in.
    Role newRole = new Role("", database);
    newRole.setType(RoleType.USER);
    d.setRole(newRole);
    
    int code = d.open();
    // Cancelling changes nothing; on OK the dialog's role is announced to the app window, and the
    // table is not reloaded here.
    if(code != Window.OK) {
      return;
    }
    Role role = d.getRole();
    appWindow.roleAdded(getConnection(), database, role);
  }
  

  /**
   * Invokes edit role dialog, updates appWindow
   */
  final void editRole() {
    if (!AppInfo.checkFeature(getShell(), Feature.USERS_TAB))  return;
    @SuppressWarnings("rawtypes")
    IStructuredSelection ss = (IStructuredSelection) roleViewer.getSelection();
    // Edit works on exactly one selected role; none or several do nothing.
    if (ss.size() != 1)  return;
    Role role = (Role)ss.getFirstElement();
    // User-defined roles open for editing; any other type opens read-only, matching the View...
    // caption from editButtonLabel.
    PanelMode mode = role.getType().equals(RoleType.USER) ? PanelMode.EDIT_2_6 : PanelMode.VIEW_2_6;
    RoleDialog d = new RoleDialog(getShell(), roleService, mode);
    d.setConnection(getConnection());
    d.setRole(role);
  
    int code = d.open();
    // View mode never reports an update, even when the dialog closes with OK.
    if(code != Window.OK || mode==PanelMode.VIEW_2_6) {
      return;
    }
    appWindow.roleUpdated(getConnection(), database, d.getRole());
  }

  
  /**
   * Removes the selected user-defined roles after confirmation.
   */
  protected void removeRoles() {
    if (!AppInfo.checkFeature(getShell(), Feature.USERS_TAB))  return;
    TableItem[] items = table.getSelection();
    if (items == null || items.length == 0)  return;
    
    // A selection holding any non-user role is refused silently, with no dialog.
    if(!canRemoveSelected()) {
      return;
    }
  
    if (items.length == 1 && (items[0].getData() instanceof Role) && (((Role) items[0].getData()).getType().equals(RoleType.BUILTIN))) {
      DialogUtils.showInfo(getShell(), "Remove Role", "Built-in roles cannot be removed.");
      return;
    }
    // Keeps the selected Role items that are not BUILTIN and skips items whose data is not a Role.
    List<Role> selectedUserRoles = new ArrayList<>();
    for(TableItem ti: items) {
      if(ti.getData() instanceof Role) {
        Role ai = (Role)ti.getData();
        if(!ai.getType().equals(RoleType.BUILTIN)) {
          selectedUserRoles.add(ai);
        }
      }
    }
    if(selectedUserRoles.isEmpty()) {
      DialogUtils.showInfo(getShell(), "Remove Role", "Built-in roles cannot be removed.");
      return;
    }
      
    
    // One role asks Remove selected user-defined role?, while three ask Remove 3 selected
    // user-defined roles?
    String message = (selectedUserRoles.size() == 1)? "Remove selected user-defined role?" : ("Remove " + selectedUserRoles.size() + " selected user-defined roles?");
    if(!DialogUtils.confirmOkCancel(getShell(), "Remove Roles", message)) {
      return;
    }
    
    // Controls stay disabled while the drop runs in the background, so no other action starts on
    // the same selection; both callbacks turn them back on.
    setControlsEnabled(false);
    // Display.asyncExec, passed last, queues a Runnable on the UI thread, the only thread allowed
    // to touch SWT widgets and dialogs.
    Display d = getShell().getDisplay();
    roleService.dropRolesAsync(getConnection(), selectedUserRoles, 
        (Consumer<List<Role>>) (List<Role> rmd)->{
          appWindow.rolesRemoved(getConnection(), database, rmd.stream().map(Role::getName).collect(Collectors.toList()));
          setControlsEnabled(true);
        },
        (Object removedList, Object failedRole, Object error)->{
          // The failure callback gets the removed roles, the failing role and the cause as
          // Objects; roles already removed are still announced before the error shows, and a null
          // failing role leaves the name out of the message.
          List<Role> rmd = (List<Role>) removedList; Role fail = (Role) failedRole; Throwable cause = (Throwable) error;
          appWindow.rolesRemoved(getConnection(), database, rmd.stream().map(Role::getName).collect(Collectors.toList()));
          String name = "";
          if(fail!=null) {
            name = fail.getName();
          }
          DialogUtils.showError(getShell(), "Remove Roles", "Failed to remove role " + name, cause);
          setControlsEnabled(true);
        },
        d::asyncExec
        );
  }

  
  /**
   * Reloads the roles and selects the added role.
   */
  public void onRoleAdded(Role inserted) {
    loadRoles(inserted);
  }
  
  /**
   * Reloads the roles and selects the updated role.
   */
  public void onRoleUpdated(Role updated) {
    loadRoles(updated);
  }

  /**
   * Removes the roles with the given names from the list.
   */
  public void removeRolesByName(List<String> names) {
    // Matches by name alone, so every loaded role with a listed name is removed, whatever its
    // database. Matches are collected first so the list is not changed while the stream walks it,
    // and because roles is also the viewer input, refresh(true, true) updates the rows and labels.
    List<Role> filtered = (List<Role>) roles.stream().filter((rr)->{return names.contains(((Role) rr).getName());}).collect(Collectors.toList());
    for(Role r: filtered) {
      roles.remove(r);
    }
    roleViewer.refresh(true,true);
  }

  
  /**
   * Enables or disables the table and the buttons.
   */
  protected void setControlsEnabled(boolean b) {

    // Nothing to do once any of the widgets is disposed.
    if (SwtUtils.anyDisposed(table, addButton, editButton, removeButton, refreshButton))  return;

    // Enabling does not switch every button on; updateButtons restores only what the current
    // selection allows.
    table.setEnabled(b); 
    if (b) {
      updateButtons();
    } else {
      addButton.setEnabled(false);
      editButton.setEnabled(false);
      removeButton.setEnabled(false);
      refreshButton.setEnabled(false);
    }
  }

  
  private RoleFilter selectedFilter() {
    // Indices follow the item order set in createRolesPanel; -1, meaning nothing selected, and any
    // other index fall back to ALL.
    switch (filterCombo.getSelectionIndex()) {
      case 0: return RoleFilter.ALL;
      case 1: return RoleFilter.USER;
      case 2: return RoleFilter.BUILTIN;
      default: return RoleFilter.ALL;
    }
  }
  
  
  /**
   * Update availability and text of the button column based on current table selection. Changes state of the add button, edit-view 
   * button, and the remove button (enabled/disabled only).
   */
  protected void updateButtons()
  {
    TableItem[] selItems = table.getSelection();
    
    refreshButton.setEnabled(true);
    addButton.setEnabled(true);
    if (selItems == null || selItems.length == 0) { // Ensure the disabled state when nothing selected.
      editButton.setEnabled(false);
      removeButton.setEnabled(false);
    } else {
      // With several rows selected, edit is off and shows the plain caption, since editing and
      // viewing work on one role.
      if (selItems.length > 1) { // User can select multiple items.
        editButton.setText("Edit...");
        editButton.setEnabled(false);
      } else {
        // A single row whose data is not a Role leaves the edit button as it was.
        if (selItems[0].getData() instanceof Role) { 
          editButton.setText(editButtonLabel()); // Sets the edit to view label if the role shouldn't be edited.
          editButton.setEnabled(true);
        }
      }
      // Two user roles enable Remove; one user role plus one built-in disables it.
      removeButton.setEnabled(canRemoveSelected());
    }

  }

  
  /**
   * Return boolean if role can be removed, only if selected role's are user roles.
   */
  protected boolean canRemoveSelected() {
    TableItem[] items = table.getSelection();
    if (items == null || items.length == 0)  return false;
    
    // Only rows holding a Role of a type other than USER block removal; rows with other data are
    // ignored.
    for(TableItem item: items) {
      if((item.getData() instanceof Role)  && (!((Role)item.getData()).getType().equals(RoleType.USER))) {
        return false;
      }
    }
    return true;
  }

  
  /**
   * Returns the text label of the edit button.  
   * Changes to the view textual label if the selected role shouldn't be edited. Returns an empty label unless exactly one item is selected. 
   */
  protected String editButtonLabel() {
    TableItem[] t2 = table.getSelection();
    if (t2 == null || t2.length!=1)  return "";
    // One built-in role gives View..., one user-defined role gives Edit....
    if ((t2[0].getData() instanceof Role)) { 
      if (!((Role)t2[0].getData()).getType().equals(RoleType.USER)) {
        return VIEW_LABEL;
      } else {
        return EDIT_LABEL;
      }
    }
    return "";
  }
 
  
  // === TabState Save Restore ===

  public RolesTab saveState() {
    RolesTab result = new RolesTab();
    // writeState always stores the grid and database; the connection part is added only when the
    // tab has a connection id, which the RolesTab constructor checks before restoring.
    writeState(result); 
    // The connection's id (and version); a tab opened without a connection has none to save.
    if (getConnectionId() != null) {
      saveState(result);
    }
    return result;
  }

  private void writeState(RolesTab lastState) {
    lastState.saveChild(grid);
    // Guava's nullToEmpty saves a null database as an empty string, so the restored panel's
    // database is never null.
    lastState.put("database", Strings.nullToEmpty(database));
  }

  public TabState getSettings() {
    // Settings are a fresh saveState snapshot.
    return saveState();
  }

}
