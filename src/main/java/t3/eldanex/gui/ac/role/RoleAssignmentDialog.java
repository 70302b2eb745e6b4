/*
 * Edits a copy of one privilege grant in a dialog with two tabs: the Resource tab picks
 * any-resource, cluster or a database/collection pair, and the Actions tab moves actions between
 * an available table and an assigned table. setConnectionManager() and setPrivilege() supply the
 * data, and initializeValues() fills the database combo and then calls loadPrivilege(), which
 * selects a radio button, fills the combos and loads both tables. Each side keeps a full list
 * (availableRoles, assignedRoles) and a filtered list (availableItems, assignedItems) that serves
 * as the viewer input. Every move or filter change rewrites the filtered list before refreshing
 * the viewers. okPressed() writes the resource choice into the copy, which getPrivilege() returns.
 */
package t3.eldanex.gui.ac.role;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

import app.utils.FilterableItem;
import app.utils.Platform;
import t3.utils.auth.AuthManager;
import t3.utils.permission.Action;
import t3.utils.permission.PrivilegeGrant;
import t3.utils.permission.ResourceId;
import app.utils.connman.OpenConnection;
import app.utils.docsview.ColumnTableViewer;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.filter.FilterCache;
import t3.utils.filter.FilterMatcher;
import app.utils.gui.LabeledTextField;
import app.utils.gui.PopupShells;
import app.utils.gui.TextChangeListener;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Dialog used to edit a privilege: its resource and the actions assigned to it.
 */
public class RoleAssignmentDialog
        extends BaseDialog
{
    /**
     * Supplies the full action list through listAvailableActions(connectionManager) in
     * refreshRoleLists().
     */
    AuthManager roleSource;
     /**
      * Supplies the database list, the collection lists and the available actions, so it must be
      * set before the dialog opens.
      */
     OpenConnection connectionManager;
    protected ControlTabFolder tabFolder;
    protected Composite resourcePage;
    protected Composite actionsPage;

    /**
     * The copy being edited; okPressed() replaces its resource, and getPrivilege() returns it.
     */
    protected PrivilegeGrant privilege;
    /**
     * The three resource radio buttons sit in different parent composites, so SWT does not group
     * them. ResourceRadioListener clears the other two when one is chosen.
     */
    Button anyResourceButton;
    Button databaseButton;
    Button clusterButton;
    /**
     * Holds the database and collection combos, and is enabled only while databaseButton is
     * selected.
     */
    Composite databaseArea;
    Combo collectionCombo;
    Combo databaseCombo;
    /**
     * Both viewers use an ArrayContentProvider over availableItems or assignedItems, so a refresh
     * re-reads those lists.
     */
    TableViewer availableViewer;
    TableViewer assignedViewer;
    /**
     * The full lists of actions on each side, before filtering. An action moved between tables is
     * added to one of these lists and removed from the other.
     */
    List availableRoles;
    List assignedRoles;
    /**
     * The text in these fields narrows availableItems and assignedItems through filterRoles().
     */
    private LabeledTextField availableFilter;
    private LabeledTextField assignedFilter;
    /**
     * The filtered lists shown in the viewers. They are final and changed in place, so each
     * viewer's input object stays the same.
     */
    final List availableItems = new ArrayList();
    final List assignedItems = new ArrayList();


    /**
     * Opens as a blocking modal dialog, so open() returns only after it closes and getPrivilege()
     * can then be read. setConnectionManager() and setPrivilege() must be called before open(),
     * because initializeValues() uses both.
     */
    protected RoleAssignmentDialog(Shell parentShell,AuthManager source) {
        super(parentShell);
        roleSource = source;
        setBlockOnOpen(true);
        // The dialog is modal to the whole application and has a title bar, a close box and a
        // resizable border.
        int flags = SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE;
        setShellStyle(flags);
    }

    /**
     * Sets the connection provider for the selected connection.
     * @param connMan
     */
    public void setConnectionManager(OpenConnection connMan) {
        connectionManager = connMan;
    }

    /**
     * Sets the privilege to be edited in the dialog.
     * @param grant
     */
    public void setPrivilege(PrivilegeGrant grant) {
        try {
            // The dialog works on the value returned by grant.clone(), not on the argument itself.
            privilege = (PrivilegeGrant)grant.clone();
        }
        catch(CloneNotSupportedException cex)
        {
            //shouldn't happen
        }
        //Initialize the list of assigned actions from the privilege.

        assignedRoles = privilege.getEntries();

    }

    /**
     * Shows the privilege in the widgets. It is called from initializeValues(), so privilege,
     * connectionManager and the combos must exist by then.
     */
    private void loadPrivilege() {
        // Exactly one radio button is turned on here: the checks run in the order any-resource,
        // cluster, then database/collection as the fallback.
        if(privilege.getResource().isAnyResource()) {
            anyResourceButton.setSelection(true);
        }
        else if(privilege.getResource().isCluster()) {
            clusterButton.setSelection(true);
        }
        else {
            databaseButton.setSelection(true);
            String db = privilege.getResource().getDatabase();
            String coll = privilege.getResource().getCollection();
            // The collection text is set only after loadCollections(db), because loadCollections()
            // starts by removing every item from the collection combo.
            databaseCombo.setText(db);
            loadCollections(db);
            collectionCombo.setText(coll);
        }
        // Enables the combos only for a database/collection resource.
        setAreaEnabled(databaseArea, databaseButton.getSelection());
        // assignedItems is rebuilt unfiltered from assignedRoles. refreshRoleLists() then needs
        // assignedRoles to subtract the assigned actions from the available ones.
        assignedItems.clear();
        assignedItems.addAll(assignedRoles);
        assignedViewer.setInput(assignedItems);
        assignedViewer.refresh(true);
        refreshRoleLists();
    }

    private void applySelection() {
        //Transfer the selections into the privilege
        if(anyResourceButton.getSelection()) {
            // The radio selection decides the resource. Any-resource and cluster use fixed scopes,
            // and anything else builds a database/collection resource from the two combo texts,
            // either of which can be the blank entry.
            privilege.setResource(ResourceId.anyResourceScope());
        }
        else if(clusterButton.getSelection()) {
            privilege.setResource(ResourceId.clusterScope());
        }
        else {
            privilege.setResource(ResourceId.of(databaseCombo.getText(),collectionCombo.getText()));
        }
    }


    /**
     * Gets the revised privilege object so set by the user.
     * @return
     */
    public PrivilegeGrant getPrivilege() {
        return privilege;
    }

    @Override
    protected void initializeValues() {
        // The database combo is rebuilt with a blank first entry followed by each name from
        // listDatabases(). loadPrivilege() runs last, once the combo holds its items.
        databaseCombo.removeAll();
        databaseCombo.add("");
        List<String> dbs = connectionManager.listDatabases();
        for(String db : dbs) {
            databaseCombo.add(db);
        }
        loadPrivilege();
    }

    /**
     * Creates the dialog area
     * @param parent
     * @return
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // The dialog area is a two-column grid sized 500 by 400. The tab folder spans both columns
        // and takes all extra space.
        Composite parentComp = (Composite) super.createDialogArea(parent);
        parentComp.setLayoutData(GridDataBuilder.fillGrid()
                .align(SWT.FILL,SWT.FILL)
                .grab(true,true)
                .size(500,400)
                .build());
        parentComp
                .setLayout(GridLayoutBuilder
                        .newLayout()
                        .margins(10,10,10,10)
                        .columns(2)
                        .build());

        tabFolder = new ControlTabFolder(parentComp,true);
        tabFolder.setLayoutData(GridDataBuilder.fillGrid()
                                .align(SWT.FILL,SWT.FILL)
                                .span(2,1)
                                .grab(true,true)
                                .build());

        resourcePage = createResourcePanel(tabFolder);
        tabFolder.addTab("Resource",resourcePage);

        actionsPage = createActionsPanel(tabFolder);
        tabFolder.addTab("Actions",actionsPage);

        // On macOS, changing tabs also moves focus to the available-actions table through
        // FocusTableListener.
        if(Platform.isMac()) {
            tabFolder.addSelectionListener(new  FocusTableListener(this));
        }

        parentComp.pack(true);
        return parentComp;

    }

    /**
     * Builds the Resource tab: the database radio button with an area below it holding the
     * database and collection combos, then the cluster and any-resource radio buttons, each with
     * help text.
     */
    private Composite createResourcePanel(Composite parent) {
//Create the composite
        Composite rpPanel = new Composite(parent,SWT.NONE);
        rpPanel.setLayout(GridLayoutBuilder
                .newLayout()
                .margins(10,10,10,10)
                .columns(2)
                .build());

//Database radio button
        databaseButton = new Button(rpPanel,SWT.RADIO);
        databaseButton.setLayoutData(GridDataBuilder
                                         .newGrid()
                                         .span(2,1)
                                         .build());
        databaseButton.setText("Resource: Database/Collection");

//Database area
        databaseArea = new Composite(rpPanel,SWT.NONE);
        databaseArea.setLayoutData(GridDataBuilder
                .newGrid()
                .span(2,1)
                .grab(true,false)
                .build());
        databaseArea.setLayout(GridLayoutBuilder
                .newLayout()
                .columns(2)
                .margins(25,0,0,0)
                .build());

//Database label
        Label databaseLabel = new Label(databaseArea,SWT.NONE);
        databaseLabel.setText("Database:");
        databaseLabel.setLayoutData(GridDataBuilder
                .newGrid()
                .span(2,1)
                .grab(true,false)
                .align(SWT.FILL,SWT.CENTER)
                .build());
//Database combo
        databaseCombo = (Combo)WidgetFactory2
                .COMBO
                .create(databaseArea);
        databaseCombo.setLayoutData(GridDataBuilder
                .newGrid()
                .span(2,1)
                .grab(true,false)
                .align(SWT.FILL,SWT.CENTER)
                .build());
        databaseCombo.addSelectionListener(new DatabaseComboListener(this));
//Collection label
        Label collectionLabel = new Label(databaseArea,SWT.NONE);
        collectionLabel.setText("Collection:");
//Collection combo
        collectionCombo = (Combo)WidgetFactory2
                .COMBO
                .create(databaseArea);
        collectionCombo.setLayoutData(GridDataBuilder
                .newGrid()
                .span(2,1)
                .grab(true,false)
                .align(SWT.FILL,SWT.CENTER)
                .build());

//Cluster radio button
        Composite rb = new Composite(rpPanel, SWT.NONE);
        // Each of the two lower radio buttons gets its own two-column composite, which is also the
        // target of SwtUtils.addHelpText().
        rb.setLayoutData(GridDataBuilder
                .newGrid()
                .span(2,1)
                .build());
        rb.setLayout(PopupShells.createZeroMarginLayout(2));
        clusterButton = new Button(rb,SWT.RADIO);
        clusterButton.setText("Resource: Cluster");
        SwtUtils.addHelpText(rb,
                             "Use the \"Cluster\" resource for actions that affect the state of the system Rather than act on specific set of databases or collections. Examples of such actions are shutdown, replSetReconfig, and addShard.",
                             400);

        Composite ar = new Composite(rpPanel, SWT.NONE);
        ar.setLayoutData(GridDataBuilder
                                 .newGrid()
                                 .span(2,1)
                                 .build());
        ar.setLayout(PopupShells.createZeroMarginLayout(2));
//Any Resource Radio button
        anyResourceButton = new Button(ar,SWT.RADIO);
        anyResourceButton.setText("Resource: Any Resource (anyResource)");
        SwtUtils.addHelpText(ar,
                             "The internal resource \"anyResource\" gives access to every resource in the system and is intended for internal use. Do not use this resource, other than in exceptional circumstances.",
                             400);


//Add listener to manage selections
        ResourceRadioListener radioListener = new ResourceRadioListener(this);
        // One listener serves all three buttons; because the buttons have different parents, this
        // listener is what keeps only one of them selected.
        databaseButton.addSelectionListener(radioListener);
        clusterButton.addSelectionListener(radioListener);
        anyResourceButton.addSelectionListener(radioListener);
        return rpPanel;
    }

    /**
     * Lists the collections for the specified database. If the immediate listing
     * fails, the names are fetched again and filled in asynchronously.
     * @param db
     */
    final void loadCollections(String db) {
        // Old items are removed first, so names from a previously chosen database never remain. A
        // non-null result from listCollectionNames() fills the combo at once, with a blank first
        // entry.
        collectionCombo.removeAll();
        List<String> names = connectionManager
                .listCollectionNames(db,
                                      true,
                                      (Throwable t)->{
                // If listing fails, the names are fetched again with listCollectionsSync(); a null
                // result leaves the combo empty.
                List<String> xList = connectionManager.listCollectionsSync(db, true);
                if (null != xList) {
                    SwtUtils.runAsync(() -> {
                        // The dialog may have closed before the queued update runs, so a disposed
                        // combo is skipped.
                        if (!collectionCombo.isDisposed()) {
                            List<String> xnames = new ArrayList<String>();
                            xnames.add("");
                            xnames.addAll(xList);
                            // setItems() replaces every item at once, with a blank first entry as
                            // on the immediate path; for example, names a and b give the items
                            // blank, a, b.
                            collectionCombo.setItems(xnames.toArray(i -> new String[i]));
                        }
                    });
                }
        }, true);
//The call-back is an error handler.
//We may get a name list immediately.
        if (null != names) {
            collectionCombo.add("");
            for (String name : names) {
                collectionCombo.add(name);
            }
        }
    }


    /**
     * Builds the Actions tab on a three-column grid: the available column, a narrow middle column
     * for the > and < buttons, and the assigned column. The rows hold labels, filter fields, the
     * tables, and finally a read-only help text spanning all three columns.
     */
    private Composite createActionsPanel(Composite parent) {
//Create Actions Panel
        Composite apPanel = new Composite(parent, SWT.NONE);
        apPanel.setLayout(GridLayoutBuilder.newLayout()
                                  .margins(10,10,10,10)
                                  .columns(3)
                                  .build());
//Create all the labels

        Label avail = new Label(apPanel, SWT.NONE);
        avail.setText("Available Actions:");
        // An empty label that fills the middle cell of the label row.
        Label lsep = new Label(apPanel, SWT.NONE);
        Label assigned = new Label(apPanel, SWT.NONE);
        assigned.setText("Assigned Actions:");
        availableFilter = new RoleSearchField(this,
                                              apPanel,
                                              "Click here to filter available actions",
                                              SWT.SEARCH);
        availableFilter.setToolTipText("Filter available actions by name.");
        ShortcutTable aif = new ShortcutTable();
        // In the available filter field, the find shortcut moves focus to the available table. The
        // table's binding (ait) does the reverse, so the shortcut toggles between the field and
        // the table.
        aif.createForBinding(CommandId.FIND_REPLACE_OPEN_FIND).bindRunnable(()->{
            availableViewer.getTable().setFocus();
        });
        ShortcutListeners.attach(availableFilter, aif);

        availableFilter.setLayoutData(GridDataBuilder.newGrid()
                                              .grab(true, false)
                                              .build());
        // Each edit in the field rebuilds availableItems from availableRoles and refreshes both
        // viewers.
        availableFilter.addTextChangeListener((TextChangeListener)()->{
            refreshFilter(availableFilter, availableRoles, availableItems);
        });
        // When Escape reaches this listener while the available filter holds text and lacks focus,
        // it clears the filter, restores the full list and focuses the available table.
        this.getShell().addTraverseListener((TraverseEvent te)->{
            if(te.character==SWT.ESC
                    && !SwtUtils.hasFocus(availableFilter)
                    && availableFilter.getOptionalText().isPresent())
            {
                availableFilter.clearText();
                refreshFilter(availableFilter, availableRoles, availableItems);
                availableViewer.getTable().setFocus();
                // Setting doit to false cancels the traversal, so this Escape does not also close
                // the dialog.
                te.doit = false;
            }
        });


        ShortcutTable ait = new ShortcutTable();
        ait.createForBinding(CommandId.FIND_REPLACE_OPEN_FIND).bindRunnable(()->{
            if(!SwtUtils.hasFocus(availableFilter)) {
                availableFilter.setFocus();
            }
        });

        // An empty label that fills the middle cell of the filter row.
        Label s2 = new Label(apPanel,SWT.NONE);


        assignedFilter = new AssignedRoleSearchField(this,
                                           apPanel,
                                           "Click here to filter assigned actions",
                                           SWT.SEARCH);
        assignedFilter.setToolTipText("Filter assigned actions by name.");

        ShortcutTable afi = new ShortcutTable();
        afi.createForBinding(CommandId.FIND_REPLACE_OPEN_FIND).bindRunnable(()->{
            assignedViewer.getTable().setFocus();
        });
        ShortcutListeners.attach(assignedFilter, afi);

        assignedFilter.setLayoutData(GridDataBuilder.newGrid()
                                             .grab(true,false)
                                             .build());
        // Works like the available field, but over assignedRoles and assignedItems.
        assignedFilter.addTextChangeListener((TextChangeListener)()->{
            refreshFilter(assignedFilter, assignedRoles, assignedItems);

        });
        // Mirrors the available side. Both listeners see the same Escape, so when both filters
        // hold text, one Escape clears both.
        this.getShell().addTraverseListener((TraverseEvent te)->{
            if(te.character==SWT.ESC
                    && !SwtUtils.hasFocus(assignedFilter)
                    && assignedFilter.getOptionalText().isPresent())
            {
                assignedFilter.clearText();
                refreshFilter(assignedFilter, assignedRoles, assignedItems);
                assignedViewer.getTable().setFocus();
                te.doit = false;
            }
        });


        ShortcutTable ast = new ShortcutTable();
        ast.createForBinding(CommandId.FIND_REPLACE_OPEN_FIND).bindRunnable(()->{
            if(!SwtUtils.hasFocus(assignedFilter)) {
                assignedFilter.setFocus();
            }
        });
//Create Available Table

        availableViewer = createRoleTable(apPanel);
        // The table gets ait, so the find shortcut pressed in the table moves focus to the filter
        // field.
        ShortcutListeners.attach(availableViewer.getTable(), ait);
        // Opening in the available table calls assignSelected(), which moves those actions to
        // assigned.
        availableViewer.addOpenListener(new AssignOpenListener(this));



//Create a composite for the Assign and Unassign buttons
        Composite aubComp = new Composite(apPanel, SWT.NONE);
        // The button column grabs vertical space and centers the two buttons between the tables.
        aubComp.setLayoutData(GridDataBuilder.newGrid()
                                      .grab(false, true)
                                      .align(SWT.CENTER, SWT.CENTER)
                                      .build());
        aubComp.setLayout(GridLayoutBuilder.newLayout()
                                  .columns(1)
                                  .build());
//Assign button
        Button assignButton = new Button(aubComp, SWT.PUSH);
        assignButton.setLayoutData(GridDataBuilder.newGrid()
                                           .align(SWT.FILL, SWT.CENTER)
                                           .build());
        assignButton.setText(">");
        // The ">" button calls assignSelected(), which moves the available selection into
        // assigned.
        assignButton.addSelectionListener(new AssignButtonListener(this));


//Un-assign button
        Button unassignButton = new Button(aubComp, SWT.PUSH);
        unassignButton.setLayoutData(GridDataBuilder.newGrid()
                                             .align(SWT.FILL, SWT.CENTER)
                                             .build());
        unassignButton.setText(Platform.isWindows()?"   <   ":"<");
        unassignButton.addSelectionListener(new UnassignButtonListener(this));

//Create Assigned Table
        assignedViewer = createRoleTable(apPanel);
        ShortcutListeners.attach(assignedViewer.getTable(), ast);
        // Opening in the assigned table calls unassignSelected(), which moves those actions back to
        // available.
        assignedViewer.addOpenListener(new UnassignOpenListener(this));





//Create spacer
        SwtUtils.addSpacer(apPanel,new Point(3,1));
//Create help line
        Text helpText = new Text(apPanel,SWT.READ_ONLY|SWT.WRAP|SWT.V_SCROLL|SWT.BORDER);
        // The height is four scaled line heights of the help text.
        helpText.setLayoutData(GridDataBuilder.newGrid()
                .span(3,1)
                .hint(0,4*SwtUtils.dpiScale(helpText.getLineHeight()))
                .build());
        // One SelectionTextUpdater listens to both tables and writes to helpText.
        SelectionTextUpdater uh = new SelectionTextUpdater(this,helpText);
        availableViewer.addSelectionChangedListener(uh);
        assignedViewer.addSelectionChangedListener(uh);
        return apPanel;
    }

    /**
     * Moves each selected assigned action to availableRoles and removes it from assignedRoles and
     * assignedItems. An action already in availableRoles stays where it is on both sides.
     * availableItems is then rebuilt through the available filter, so a moved action shows only if
     * it matches that filter.
     */
    final void unassignSelected() {
        IStructuredSelection selection = (IStructuredSelection)assignedViewer.getSelection();
        if(selection.isEmpty()) {
            return;
        }
        List<Action> items = selection.toList();
        for(Action a : items) {
            if(!availableRoles.contains(a)) {
                availableRoles.add(a);
                assignedRoles.remove(a);
                assignedItems.remove(a);
            }
        }
        filterRoles(availableFilter, availableRoles, availableItems);
        // assignedItems was already edited directly, so the assigned viewer needs only a
        // structural refresh, while the available viewer also updates its labels.
        assignedViewer.refresh(false);
        availableViewer.refresh(true);
    }

    /**
     * Mirror of unassignSelected(): moves the available-table selection into assignedRoles, skips
     * actions already assigned, then refilters the assigned side.
     */
    final void assignSelected() {
        IStructuredSelection selection = (IStructuredSelection)availableViewer.getSelection();
        if(selection.isEmpty()) {
            return;
        }
        List<Action> items = selection.toList();
        for(Action a : items) {
            // Duplicates are found with equals(), so an action that is already assigned is not
            // added a second time.
            if(!assignedRoles.contains(a)) {
                assignedRoles.add(a);
                availableRoles.remove(a);
                availableItems.remove(a);
            }
        }
        // Only the assigned side is refiltered, because the moved actions were removed from
        // availableItems directly above.
        filterRoles(assignedFilter, assignedRoles, assignedItems);
        assignedViewer.refresh(true);
        availableViewer.refresh(false);
    }

    /**
     * Builds one single-column table in its own holder composite. The TableColumnLayout with
     * weight 1 stretches that column over the holder's whole width.
     */
    protected TableViewer createRoleTable(Composite parent) {
        Composite holder = new Composite(parent, SWT.NONE);
        holder.setLayoutData(GridDataBuilder.fillGrid()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());

        Table availableTable = (Table)WidgetFactory2.TABLE_FACTORY.create(holder);
        TableColumn col1 = new TableColumn(availableTable, SWT.NONE);
        TableColumnLayout tcl = new TableColumnLayout();
        tcl.setColumnData(col1, new ColumnWeightData(1));

        holder.setLayout(tcl);
//Create the table viewer
        ColumnTableViewer viewer = new ColumnTableViewer(availableTable);

        TableViewerColumn tvc1 = new TableViewerColumn(viewer, col1);
        viewer.setLabelProvider(new ActionLabelProvider(this));
        // A plain ViewerComparator sorts the rows by the label text from ActionLabelProvider.
        viewer.setComparator(new ViewerComparator());

        // ArrayContentProvider lets a List serve as the viewer input.
        viewer.setContentProvider(new ArrayContentProvider());


        return viewer;

    }

    /**
     * Reloads the available actions from roleSource and drops any that equal an assigned one; for
     * example, available A, B, C with B assigned gives A, C. availableItems is then refilled
     * unfiltered, whatever text the filter holds.
     */
    private void refreshRoleLists()
    {
//The available actions exclude any actions already assigned.
        List availableRoles = roleSource.listAvailableActions(connectionManager);
        availableRoles.removeAll(assignedRoles);
        // The field now refers to the returned list, so later moves edit that list in place.
        this.availableRoles = availableRoles;
        availableItems.clear();
        availableItems.addAll(availableRoles);
        availableViewer.setInput(availableItems);
        availableViewer.refresh(true);
    }


    @Override
    protected void okPressed() {
        // applySelection() must run before super.okPressed() so the resource is in privilege when
        // the dialog closes, and this is its only caller.
        applySelection();
        super.okPressed();
    }

    /**
     * Rebuilds filteredList from sourceList and returns its size. A null or empty source gives 0,
     * and an absent or empty filter copies the whole source. Otherwise every element must be a
     * FilterableItem, the lower-cased text is split into a word set, and FilterCache picks the
     * matching items.
     */
    private int  filterRoles(LabeledTextField filterField, List sourceList, List filteredList) {

        // The list is cleared first, so every return path leaves only this call's result.
        filteredList.clear();

        if(null==sourceList || sourceList.isEmpty()) {
            return 0;
        }
        if(filterField.getOptionalText().isEmpty()) {
//Empty filter includes everything
            filteredList.addAll(sourceList);
            return filteredList.size();
        }
//Canonicalize the text
        String canon = filterField.getOptionalText().get().toLowerCase();
        if(canon.isEmpty()) {
            filteredList.addAll(sourceList);
            return filteredList.size();
        }
//Compute the Filter Words

        List<FilterableItem> ffItems = (List<FilterableItem>)sourceList.stream()
                .map(FilterableItem.class::cast)
        .toList();
        if(ffItems.size()!=sourceList.size()) {
        	filteredList.addAll(sourceList);
            return filteredList.size();
        }
        FilterCache fc = new FilterCache(5, ()->new FilterMatcher(true));
        // Splitting on runs of whitespace yields an empty first token when the text has leading
        // spaces, so empty tokens are dropped; for example, " find Insert" becomes the set find,
        // insert.
        Set<String> words = Stream.of(canon.split("\\s+"))
                .filter(w->!w.isEmpty())
                .map(String::toLowerCase)
                .collect(Collectors.toSet());
        filteredList.addAll(fc.withItems(ffItems.toArray(new FilterableItem[0])).matching(words));
        return filteredList.size();
    }



    /**
     * Called on every filter edit and every Escape clear, and it refreshes both viewers whichever
     * list changed.
     */
    final void refreshFilter(LabeledTextField filterField, List sourceList, List filteredList) {
        int matchCount = filterRoles(filterField, sourceList, filteredList);

        availableViewer.refresh();
        assignedViewer.refresh();
    }


}
