/*
 * Asks for a target node in a connection tree for a saved query, script, aggregation or SQL query.
 * createDialogArea builds the title and the FilteredConnectionTree. create then initializes that
 * tree and tries to preselect the database and collection named by the CollectionRef. Each single
 * selection sets selectedSource and enables OK when it fits queryType. OK, or opening a single
 * tree item, runs handleOk, which checks the selection again and calls the subclass's open method
 * for the query type.
 */
package t3.eldanex.gui.bookmarks;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.FilteredConnectionTree;
import app.eldanex.gui.AggregationBookmarkType;
import t3.eldanex.gui.aggregation.AggregationPipeline;
import t3.eldanex.gui.aggregation.AggregationScript;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.intellishell.IntelliShellBookmarkType;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.merge.MergeWizardModel;
import app.sharing.QueryType;
import app.utils.ItemNames;
import app.utils.Platform;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import t3.utils.gui.dialogs.SettingsTrayDialog;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionNode;
import t3.utils.nodes.ConnectionTreeNode;
import t3.utils.nodes.DatabaseNode;
import t3.utils.viewers.TreeViewerBase;
import t3.utils.nodes.ViewTreeNode;
import t3.utils.nodes.replica.ReplicaNode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public abstract class QueryDialogBase extends SettingsTrayDialog {
    /**
     * Its getModel result feeds the connection tree built in createDialogArea.
     */
    protected final MergeWizardModel model = new MergeWizardModel();
    protected final AppWindow appWindow = AppWindow.getInstance();
    protected final AbstractHistoryItem item;
    protected final QueryType queryType;
    /**
     * May be null, and then create tries no preselection.
     */
    private final CollectionRef collectionRef;
    protected FilteredConnectionTree treePanel;
    /**
     * Null until a single ConnectionTreeNode is selected; read by the validity checks and
     * getSelectedSource.
     */
    private ConnectionTreeNode selectedSource;

    public QueryDialogBase(Shell parentShell, String dialogTitle, boolean isModal, QueryType type, AbstractHistoryItem item, CollectionRef ref) {
        super(parentShell, dialogTitle, isModal);
        this.queryType = type;
        this.item = item;
        this.collectionRef = ref;
    }

    @Override
    public void create() {
        // treePanel is assigned in createDialogArea, which the JFace dialog runs while building
        // its contents in super.create, so initialize must come after this call.
        super.create();
        treePanel.initialize();

        TreeViewerBase viewer = treePanel.getViewer();
        Optional<CollectionNode> matchingElem = Optional.empty();
        if (collectionRef != null) {
            // Only connections already expanded in the viewer are searched, matched on connection
            // id; a collapsed connection gives no preselection.
            Optional<ConnectionNode> firstConn = Arrays.stream(viewer.getExpandedElements())
                    .filter(ConnectionNode.class::isInstance).map(ConnectionNode.class::cast)
                    .filter(conn -> Objects.equals(
                            conn.getDataSource().getConnectionId(), collectionRef.getConnectionId()))
                    .findFirst();
            if (firstConn.isPresent()) {
                Optional<DatabaseNode> firstDb = firstConn.get().getDatabases().stream()
                        .filter(db -> db.getName().equals(collectionRef.getDatabase())).findFirst();
                if (firstDb.isPresent()) {
                    // An unloaded database is expanded with a wait of at most 5 seconds; a failure
                    // or timeout is ignored, which can leave no collection to match.
                    if (!firstDb.get().isLoaded()) {
                        try {
                            firstConn.get().getDataSource()
                                    .expand(firstDb.get().getName(), true).get(5, TimeUnit.SECONDS);
                        } catch (Exception e) {
                            // Ignore this.
                        }
                    }

                    // A script can target a database, so SCRIPT selects the database; the other
                    // types only expand it to show its collections.
                    if (queryType == QueryType.SCRIPT) {
                        viewer.setSelection(new StructuredSelection(firstDb.get()));
                    } else {
                        viewer.setExpandedState(firstDb.get(), true);
                    }
                    // Collections are matched by exact name, and the first hit wins.
                    matchingElem = firstDb.get().getCollections().stream()
                            .filter(coll -> coll.getName().equals(collectionRef.getCollection()))
                            .findFirst();
                }
            }
        }

        // Without a match, the dialog adds listeners that look for a collection from the history
        // item; with no item it adds none.
        if (matchingElem.isEmpty()) {
            if (item == null) {
                return;
            }

            treePanel.getViewer().addTreeListener(new ExpansionListener(this));

            // A double click on a non-empty selection retries the lookup for its first element,
            // run through runOnViewer like the expansion listener.
            treePanel.getViewer().addDoubleClickListener(event -> {
                        IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                        if (selection == null || selection.isEmpty()) {
                            return;
                        }

                        SwtUtils.runOnViewer(treePanel.getViewer(), () -> {
                            selectMatchingItem(selection.getFirstElement());
                        });
                    }
            );
        } else {
            // A found collection replaces any database selection made above for SCRIPT.
            viewer.setSelection(new StructuredSelection(matchingElem.get()));
        }
    }

    /**
     * Acts only for a DatabaseNode when the item is an AggregationBookmarkType. The item's text is
     * parsed as an aggregation script, and the first collection in that database whose name equals
     * the pipeline's name is selected. A parse error or any other exception leaves the selection
     * as it was.
     */
    final void selectMatchingItem(Object node) {
        TreeViewerBase viewer = treePanel.getViewer();
        if (node instanceof DatabaseNode) {
            DatabaseNode node1 = (DatabaseNode) node;
            if (this.item instanceof AggregationBookmarkType) {
                AggregationBookmarkType aggregationItem = (AggregationBookmarkType) this.item;
                try {
                    AggregationPipeline pipeline = new AggregationScript(aggregationItem.toString()).parsePipeline();

                    // Loads the database with the same 5-second bounded wait as create, so that
                    // its collection list can be searched.
                    if (!node1.isLoaded()) {
                        try {
                            node1.getParent().getDataSource().expand(node1.getName(), true).get(5, TimeUnit.SECONDS);
                        } catch (Exception e) {
                            // Ignore.
                        }
                    }

                    node1.getCollections().stream().filter(d -> Objects.equals(d.getName(), pipeline.getName())).findFirst().ifPresent(d -> {
                        viewer.setSelection(new StructuredSelection(d));
                    });
                } catch (Exception e) {
                    //Ignore.
                }
            }
        }
    }

    private Composite createTreeContainer(Composite panelContainer) {
        Composite container = new Composite(panelContainer, SWT.NONE);
        // Laid out with zero margins, filling the width without grabbing extra height.
        container.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        container.setLayoutData(GridDataBuilder.create()
                .alignment(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .build());

        return container;
    }

    // Create the dialog area (excluding the button bar).
    @Override
    protected Control createDialogArea(Composite parent) {
        // Create the composite for the complete panel.
        Composite mainContainer = (Composite) super.createDialogArea(parent);
        mainContainer.setLayout(GridLayoutBuilder.create()
                .margins(0, 0)
                .spacing(0, 0)
                .build());

        // SCRIPT dialogs name the item with the IntelliShell bookmark type name; all other types
        // use the history item type name.
        final ItemNames typeName = (queryType == QueryType.SCRIPT) ? IntelliShellBookmarkType.typeName() : AbstractHistoryItem.typeName();
        createTitleArea(mainContainer, "Choose the target connection", String.format("Please choose the target for the selected %s.", typeName));

        // Create the panel holding the connection tree.
        Composite container = new Composite(mainContainer, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create()
                .spacing(5, 5)
                .margins(10, 10)
                .build());
        container.setLayoutData(GridDataBuilder.create()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());
        final Composite panelContainer = container;

        Composite treeContainer = createTreeContainer(panelContainer);
        // Selection changes in the tree are routed to onSelectionChanged.
        treePanel = new FilteredConnectionTree(container, false, 12,
                (Consumer<IStructuredSelection>) (x -> onSelectionChanged(x)),
                model.getModel(), treeContainer);

        // Opening a single item confirms the dialog.
        treePanel.getViewer().addOpenListener(event -> {
            // Opening with zero or several selected items is ignored; exactly one item runs the
            // same path as OK.
            if (((IStructuredSelection) treePanel.getViewer().getSelection()).size() != 1) {
                return;
            }

            handleOk();
        });

        // The inner container is returned, not the mainContainer from the superclass.
        return container;
    }

    protected Control createTitleArea(final Composite parent, String title, String description) {
        // Create the composite for the title area.
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create()
                .numColumns(1).margins(0, 0).padding(0, 0, 0, 9).spacing(0, 0).build());
        container.setLayoutData(GridDataBuilder.createHorizontal()
                .alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

        // Create the inner composite.
        Composite innerContainer = new Composite(container, SWT.NONE);
        innerContainer.setLayout(GridLayoutBuilder.create().numColumns(1).padding(14, 14, 16, 15).spacing(0, 3).build());
        innerContainer.setLayoutData(GridDataBuilder.createHorizontal()
                .alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

        // Create the title label.
        Label pageTitleLabel = new Label(innerContainer, SWT.LEFT);
        pageTitleLabel.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        // This title is replaced below, so the shown title depends only on queryType: SCRIPT
        // mentions servers and databases, SQL_QUERY databases, and the rest collections or views.
        pageTitleLabel.setText(title);
        pageTitleLabel.setLayoutData(GridDataBuilder.createHorizontal().grab(true, false).build());

        // Create the description label.
        CLabel pageDescriptionLabel = new CLabel(innerContainer, SWT.NONE);
        pageDescriptionLabel.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
        pageDescriptionLabel.setText(description);
        pageDescriptionLabel.setLayoutData(GridDataBuilder.createHorizontal().grab(true, false).build());

        // Every control in the title area is disabled, labels included.
        SwtUtils.disableRecursively(container);

        // Set the title
        if (queryType == QueryType.SCRIPT) {
            pageTitleLabel.setText("Please select a server, database, collection, or view");
        } else if (queryType == QueryType.SQL_QUERY) {
            pageTitleLabel.setText("Please select a database, collection, or view");
        } else {
            pageTitleLabel.setText("Please select a collection or view");
        }
        return container;
    }

    /**
     * Only a single-element selection updates selectedSource. Empty or multiple selections keep
     * the previous source, and a non-ConnectionTreeNode element clears it.
     */
    private void onSelectionChanged(IStructuredSelection selection) {
        if (selection.size() == 1) {

            Object elem = selection.iterator().next();
            selectedSource = (elem instanceof ConnectionTreeNode) ? (ConnectionTreeNode) elem : null;
            // The button bar may not exist yet.
            if (null != this.getButton(0)) {
                // Button 0 is IDialogConstants.OK_ID, so OK follows whether the new source fits
                // queryType.
                this.getButton(0).setEnabled(isSelectionValid());
            }
        }

        // Runs on every change, even when the size is not 1, to keep OK as the shell's default
        // button.
        updateDefaultButton();
    }

    /**
     * Any queryType other than the four handled here is never valid.
     */
    private boolean isSelectionValid() {
        if (queryType == QueryType.SQL_QUERY) {
            return isSqlSelectionValid();
        } else if (queryType == QueryType.SCRIPT) {
            return isScriptSelectionValid();
        } else if ((queryType == QueryType.QUERY) || (queryType == QueryType.AGGREGATION)) {
            return isQuerySelectionValid();
        }

        return false;
    }

    /**
     * SQL accepts a collection, view, replica or database node; any other node type is rejected.
     */
    private boolean isSqlSelectionValid() {
        return selectedSource != null
                && (selectedSource instanceof CollectionNode || selectedSource instanceof ViewTreeNode || selectedSource instanceof ReplicaNode
                || selectedSource instanceof DatabaseNode);
    }

    /**
     * Scripts accept any selected tree node.
     */
    private boolean isScriptSelectionValid() {
        return selectedSource != null;
    }

    /**
     * Queries and aggregations need a collection or view; a database or replica node is refused.
     */
    private boolean isQuerySelectionValid() {
        return selectedSource != null && (selectedSource instanceof CollectionNode || selectedSource instanceof ViewTreeNode);
    }

    private void updateDefaultButton() {
        getShell().setDefaultButton(getButton(0));
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // On Windows OK comes before Cancel, elsewhere after it; OK is the default button either
        // way.
        if (Platform.isWindows()) {
            createButton(parent, IDialogConstants.OK_ID, getOkButtonLabel(), true);
            createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);
        } else {
            createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);
            createButton(parent, IDialogConstants.OK_ID, getOkButtonLabel(), true);
        }

        // With nothing selected yet, OK starts disabled, and onSelectionChanged enables it once a
        // fitting node is chosen.
        if (null == selectedSource) {
            getButton(IDialogConstants.OK_ID).setEnabled(false);
        }
    }

    protected abstract String getOkButtonLabel();

    @Override
    protected void buttonPressed(int buttonId) {
        // super.buttonPressed is not called, so OK does not close the dialog here; only Cancel
        // calls close, through onCancel.
        switch (buttonId) {
            case IDialogConstants.OK_ID:
                handleOk();
                break;

            case IDialogConstants.CANCEL_ID:
                onCancel();
                break;

            default:
                Logger.warn(String.format("unrecognized button id: %d", buttonId));
        }
    }

    protected abstract void onInvalidSelection();

    private void handleOk() {
        // The check is repeated because the tree's open event reaches here without passing through
        // the OK button's enabled state.
        if (!isSelectionValid()) {
            onInvalidSelection();
            return;
        }

        // Each of the four types goes to its abstract open method; the validity check above has
        // already excluded other types.
        switch (queryType) {

            case QUERY -> openQuery();
            case SCRIPT -> openScript();
            case AGGREGATION -> openAggregation();
            case SQL_QUERY -> openSqlQuery();
        }
    }

    protected abstract void openQuery();

    protected abstract void openScript();

    protected abstract void openAggregation();

    protected abstract void openSqlQuery();

    /**
     * Null when no single ConnectionTreeNode has been chosen.
     */
    public ConnectionTreeNode getSelectedSource() {
        return selectedSource;
    }

    private void onCancel() {
        close();
    }
}
