/*
 * Builds the export tab's widgets and keeps them in step with the export job held in the shared
 * MigrationToSqlTab2 state. The constructor stores several widgets into that state: the content
 * area, the source picker, the target connection panel and the unit viewer. It wires listeners
 * that write the user's choices into state.job and mark it dirty, and last it subscribes to the
 * job's setting changes. onSettingChanged then refreshes the target pane, the format combo, the
 * unit mappings, the drop modes or the open editors, depending on which option changed.
 * updateTargetEditing swaps the target column's editing support whenever the target kind or the
 * directory changes. Disposing the tab unsubscribes and disconnects the target on a new thread.
 */
package t3.eldanex.gui.migration;

import java.io.File;
import java.sql.DatabaseMetaData;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import convert.veltavio.SqlFormat;
import app.utils.connman.OpenConnection;
import t3.utils.export.connection.ConnectionPicker;
import t3.utils.export.ui3.ConnectionPanel;
import app.utils.gui.EditorActivationSupport;
import app.utils.gui.PlaceholderTextField;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.Icons;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutTable;
import t3.utils.fields.ShortcutListeners;
import app.utils.sqlexport.ExportOption;
import app.utils.sqlexport.ExportUnit;
import app.utils.sqlexport.SQLFORMAT;
import app.utils.sqlexport.mongomappings.DropOption;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.aq.tabfolder.AbstractTabContent;
import t3.utils.state.StatefulFactory;

/**
 * The main export tab. It contains the following panes (from top to bottom):
 * <ul>
 *   <li>The MongoDB source connection</li>
 *   <li>The target database or a target directory (only one option) plus the SQL format</li>
 *   <li>A toolbar representing the actions available on selected export units</li>
 *   <li>A structured viewer grid containing the source database, the source collection/view,
 *       the target, the mapping and the drop table mode of each unit</li>
 * </ul>
 */
public final class ExportTab extends AbstractTabContent {
    /**
     * Item 0 is Server and item 1 is Directory. refreshTargetMode selects items by this order.
     */
    final Combo typeCombo;
    /**
     * Chooses which of serverPane and directoryPane is visible inside targetStack.
     */
    private final StackLayout stackLayout;
    private final Composite targetStack;
    private final Composite serverPane;
    private final Composite directoryPane;
    private PlaceholderTextField directoryChooser;
    final Combo formatCombo;
    /**
     * Kept in the same order as the formatCombo items, so a combo index is also an index into this
     * list.
     */
    final List formats;
    /**
     * Its editing support is not fixed; updateTargetEditing replaces it at runtime.
     */
    private final TableViewerColumn targetColumn;
    private final TableViewerColumn dropModeColumn;

    List selectedUnits;

    private static final String MAIN_TAB_ID = "MainTab";

    final MigrationToSqlTab2 state;

    public ExportTab(MigrationToSqlTab2 state, Composite parent, int style) {
        super(parent, style);

        this.state = state;
        this.setLayout(GridLayoutBuilder.create().margins(0, 0).build());

        // The widgets built here are stored on the shared state, and other classes reach them only
        // through that state.
        state.contentArea = new Composite(this, SWT.NONE);
        state.contentArea.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        state.contentArea.setLayout(GridLayoutBuilder.standard().numColumns(2).margins(5, 5, 5, 8).
            horizontalSpacing(SwtUtils.scale(5)).build());

        Composite connectionBar = new Composite(state.contentArea, SWT.NONE);
        connectionBar.setLayout(GridLayoutBuilder.standard().spacing(0, 3).
            numColumns(2).build());
        connectionBar.setLayoutData(GridDataBuilder.fill().grab(true, true).span(2, 1).
            align(SWT.FILL, SWT.FILL).build());
        state.connectionSource = ConnectionPicker.create(connectionBar, "MongoDB source connection: ", true);

        // A null connection means the source was cleared, and the job's connection info is set to
        // null too. The job is updated before state.setConnection receives the new connection.
        state.connectionSource.addConnectionListener((Consumer<OpenConnection>) conn -> {
            if (conn == null) {
                state.job.setConnectionInfo(null);
            } else {
                state.job.setConnectionInfo(conn.getConnectionInfo());
            }

            state.setConnection(conn);
            state.markDirty();
        });

        Composite labelBar = new Composite(state.contentArea, SWT.NONE);
        labelBar.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        labelBar.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.FILL).grab(false, false).build());

        Label targetLabel = new Label(labelBar, SWT.NONE);
        targetLabel.setText("SQL target connection/directory: ");
        targetLabel.setLayoutData(GridDataBuilder.defaults().grab(false, true)
            .align(SWT.LEFT, SWT.CENTER).build());

        Composite targetParent = new Composite(state.contentArea, SWT.NONE);
        targetParent.setLayout(GridLayoutBuilder.create().margins(0, 0).
            numColumns(3).marginSize(0, 0).build());
        targetParent.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.FILL).grab(true, false).build());

        /*
         * COMBO SELECTION FOR TARGET TYPE
         */
        typeCombo = new Combo(targetParent, SWT.READ_ONLY);
        // The order of these items must match the indices used in refreshTargetMode.
        typeCombo.setItems(new String[]{"Server", "Directory"});

        /*
         * TARGET CHOICE
         */
        targetStack = new Composite(targetParent, SWT.NONE);
        stackLayout = new StackLayout();
        targetStack.setLayout(stackLayout);
        targetStack.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).
            hint(64, -1).grab(true, true).build());

        /*
         * SERVER PANE
         */
        serverPane = new Composite(targetStack, SWT.NONE);
        serverPane.setLayout(GridLayoutBuilder.create().margins(0, 0).marginSize(0, 0).build());

        // The target connection panel starts out showing the disconnected state.
        state.structureView = new ConnectionPanel(serverPane, new ConnectionMenuBuilder(this, state), false);
        state.structureView.showDisconnected();

        /*
         * DIRECTORY PANE
         */
        Shell tlShell = getShell();

        // Provider for export directory

        final Supplier<String> dirSelectionSupplier = () -> {
            // Runs only when the user browses. The dialog opens at the job's current directory and
            // returns null if cancelled.
            final DirectoryDialog dialog = new DirectoryDialog(tlShell, SWT.SAVE);

            dialog.setText("Select Target Directory for Exported SQL Files");
            dialog.setFilterPath(StringUtils.trimToEmpty(state.job.getTargetDirectory()));
            return dialog.open();
        };

        directoryPane = new Composite(targetStack, SWT.NONE);
        directoryPane.setLayout(GridLayoutBuilder.create().margins(0, 0).marginSize(0, 0).build());

        // The directory is read once here, so dirInitSupplier keeps returning this first value
        // even after the job's directory changes.
        final String dir = StringUtils.trimToEmpty(state.job.getTargetDirectory());
        final Supplier<String> dirInitSupplier = () -> dir;
        // After a directory is accepted, the job stores and applies it. The target column's
        // editing support is then chosen again, because it depends on whether the path is an
        // existing directory.
        final Consumer<String> dirSelConsumer = s -> {
            state.job.setTargetDirectory(s);
            state.job.applyTargetDirectory();

            updateTargetEditing();
            state.markDirty();
        };

        directoryChooser = new PlaceholderTextField(directoryPane, dirSelConsumer, dirSelectionSupplier,
            dirInitSupplier);
        directoryChooser.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
        // Text the chooser rejects is stored as the job's pending directory, not as its target
        // directory.
        directoryChooser.addInvalidListener((Consumer<String>) s -> state.job.setPendingTargetDirectory(s));

        typeCombo.addSelectionListener(new TargetTypeSelectionAdapter(this, state));

        /*
         * COMBO SELECTION FOR SQL OUTPUT FORMAT (IN 'DIRECTORY' MODE)
         */
        Composite formatParent = new Composite(targetParent, SWT.NONE);
        formatParent.setLayout(GridLayoutBuilder.create().margins(0, 0).
            numColumns(2).marginSize(0, 0).spacing(5, 0).build());
        formatParent.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).grab(false, true).build());

        Label formatLabel = new Label(formatParent, SWT.NONE);
        formatLabel.setText("Type: ");

        formats = SqlFormat.availableMigrationExportFormats();
        formatCombo = new Combo(formatParent, SWT.READ_ONLY | SWT.DROP_DOWN);
        formatCombo.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
        // Items come from formats in list order, which keeps combo indices and list indices
        // aligned.
        formatCombo.setItems(
            ((List<SqlFormat>) formats).stream().map(SqlFormat::getDisplayName).toArray(String[]::new));

        formatCombo.addSelectionListener(new FormatComboListener(this, state));

        /*
         * TOOLBAR ACTIONS
         */
        SwtUtils.newLine(this);

        Composite toolbarBar = new Composite(this, SWT.NONE);
        toolbarBar.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        toolbarBar.setLayout(GridLayoutBuilder.standard().margins(5, 5, 5, 5).build());

        ToolBar toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(toolbarBar);
        toolBar.setLayoutData(GridDataBuilder.fill().build());

        ToolItem addItem = new ToolItem(toolBar, SWT.PUSH);

        addItem.setImage(Icons.get(IconName.Add));
        addItem.setText("Add export units");
        addItem.setToolTipText("Add export units");
        addItem.addSelectionListener(new RefreshSelectionListener(this, state));

        {
            // Keeps the Add button enabled only while the source connection exists and is
            // connected. The dispose check is needed because the picker's listener can outlive the
            // button.
            final Consumer<OpenConnection> adjuster = conn -> {
                // The button may already be disposed when the event arrives

                if (addItem.isDisposed()) {
                    return;
                }

                addItem.setEnabled(conn != null && conn.isConnected());
            };

            final OpenConnection conn = state.getSourceConnection();

            // Sets the button's starting state from the current connection, and the adjuster then
            // tracks later changes.
            addItem.setEnabled(conn != null && conn.isConnected());
            state.connectionSource.addConnectionListener(adjuster);
        }

        ToolItem showTableList = new ToolItem(toolBar, SWT.PUSH);

        showTableList.setImage(Icons.get(IconName.Edit));
        showTableList.setText("Mappings");
        showTableList.setToolTipText("Edit relationship mappings");
        showTableList.addSelectionListener(new ShowListSelectionListener(this, state));
        // Stays disabled until the selection listener below finds a selected unit.
        showTableList.setEnabled(false);

        ToolItem menuButton = new ToolItem(toolBar, SWT.PUSH);

        menuButton.setImage(Icons.get(IconName.EditFieldType));
        menuButton.setText("Edit SQL types");
        menuButton.setToolTipText("Edit SQL types");
        menuButton.addSelectionListener(new EditSqlTypesListener(this, state));
        // Enabled all the time!

        menuButton.setEnabled(true);

        ToolItem removeButton = new ToolItem(toolBar, SWT.PUSH);

        removeButton.setImage(Icons.get(IconName.Delete));
        removeButton.setText("Remove");
        removeButton.setToolTipText("Remove export unit(s)");
        removeButton.addSelectionListener(new ExecuteSelectionListener(this, state));
        // Disabled at first for the same reason as the Mappings button.
        removeButton.setEnabled(false);

        /*
         * TABLE LIST OF EXPORT UNITS
         */
        SwtUtils.newLine(this);

        Composite content = new Composite(this, SWT.NONE);
        content.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
        content.setLayout(GridLayoutBuilder.create().margins(0, 0).build());

        Table createdTable = (Table) WidgetFactory2.CHECKBOX_TABLE.create(content);
        state.unitViewer = new CheckboxTableViewer(createdTable);

        state.unitViewer.setCheckStateProvider(
            new CheckStateProvider(this, state));

        // Checking a row writes the flag into the ExportUnit itself. The viewer is then refreshed
        // so the labels follow, and the job is marked dirty.
        state.unitViewer.addCheckStateListener(event -> {
            ((ExportUnit) event.getElement()).setChecked(event.getChecked());
            state.unitViewer.refresh();
            state.markDirty();
        });

        // Column 0 is the source name
        TableColumn col = new TableColumn(createdTable, SWT.NONE);

        col.setText("Source database");

        TableViewerColumn map1 = new TableViewerColumn(state.unitViewer, col);

        map1.setLabelProvider(new DelegatingStyledCellLabelProvider(
            new SourceDatabaseLabelProvider(this, state)));

        // Column 1 is the source collection name
        TableColumn columnOne = new TableColumn(createdTable, SWT.NONE);

        columnOne.setText("Source collection/view");

        TableViewerColumn viewerColumnOne = new TableViewerColumn(state.unitViewer, columnOne);

        viewerColumnOne.setLabelProvider(new DelegatingStyledCellLabelProvider(
            new StyledTableLabelProvider(this, state)));

        // Column 2 is the target file/database
        TableColumn columnTwo = new TableColumn(createdTable, SWT.NONE);
        columnTwo.setText("Target file/database");

        targetColumn = new TableViewerColumn(state.unitViewer, columnTwo);
        targetColumn.setLabelProvider(new NameLabelProvider(this, state));

        // Picks the first editing support for the target column now that the column exists.
        updateTargetEditing();

        // Column 3 shows the mapping

        TableColumn columnThree = new TableColumn(createdTable, SWT.NONE);
        columnThree.setText("Mapping");

        TableViewerColumn map3 = new TableViewerColumn(state.unitViewer, columnThree);

        map3.setLabelProvider(new ExportTableLabelProvider(this, state));

        // Column 4 shows the DROP status

        TableColumn columnFour = new TableColumn(createdTable, SWT.NONE);
        columnFour.setText("Drop Table Mode");

        dropModeColumn = new TableViewerColumn(state.unitViewer, columnFour);
        dropModeColumn.setLabelProvider(new DropModeLabelProvider(this, state));

        TableColumnLayout tableLayout = new TableColumnLayout();

        // Equal weights of 1 on all five columns give each column a fifth of the table's width.
        tableLayout.setColumnData(col, new ColumnWeightData(1));
        tableLayout.setColumnData(columnOne, new ColumnWeightData(1));
        tableLayout.setColumnData(columnTwo, new ColumnWeightData(1));
        tableLayout.setColumnData(columnThree, new ColumnWeightData(1));
        tableLayout.setColumnData(columnFour, new ColumnWeightData(1));

        // Replaces the GridLayout set earlier on content. TableColumnLayout expects the table to
        // be the only child of the composite it lays out.
        content.setLayout(tableLayout);

        map1.setEditingSupport(new SourceDatabaseEditingSupport(
            this, state.unitViewer, state));
        viewerColumnOne.setEditingSupport(new SourceCollectionEditingSupport(
            this, state.unitViewer, state));
        map3.setEditingSupport(new RowActionListener(
            this, state.unitViewer, state));
        dropModeColumn.setEditingSupport(
            new DropModeEditingSupport(this, state.unitViewer, state));

        TableViewerEditor.create(state.unitViewer, new EditorActivationSupport(state.unitViewer), 40);

        state.unitViewer.getTable().setHeaderVisible(true);
        state.unitViewer.getTable().setLinesVisible(false);
        // The viewer's input is the job's unit list, and this content provider turns that list
        // into the row array.
        state.unitViewer.setContentProvider((IStructuredContentProvider) array -> ((List) array).toArray());
        state.unitViewer.setInput(state.job.getUnits());

        /*
         * CONTEXT MENUS
         */
        Menu rootMenu = new Menu(createdTable);
        createdTable.setMenu(rootMenu);

        // The menu starts empty, and the TableMenuListener is attached to fill it.
        rootMenu.addMenuListener(new TableMenuListener(this, state, rootMenu));

        /*
         * SELECTION LISTENER
         */
        state.unitViewer.addSelectionChangedListener(event -> {
            // Mappings and Remove are enabled only while at least one unit is selected.
            showTableList.setEnabled(!state.getSelectedUnits().isEmpty());
            removeButton.setEnabled(!state.getSelectedUnits().isEmpty());
        });

        /*
         * KEYBOARD SHORTCUTS
         */
        ShortcutTable shortcutTable = new ShortcutTable();

        // The remove and select-all shortcuts act only while the unit table has the key events.
        shortcutTable.createForBinding(CommandId.GENERAL_REMOVE_ITEM).
            bindRunnable(() -> state.deleteSelectedUnits());

        shortcutTable.createForBinding(CommandId.GENERAL_SELECT_ALL).
            bindRunnable(createdTable::selectAll);

        ShortcutListeners.attach(state.unitViewer.getTable(), shortcutTable);

        /*
         * DRAG AND DROP
         */
        initDragAndDrop();

        /*
         * Refresh the target stuff after the connect panel has been set up
         */
        refreshTargetMode();

        // Listen to setting changes until this tab is disposed.
        final Consumer<ExportOption> settingListener = this::onSettingChanged;

        // From here on the job calls onSettingChanged, so the listener must be removed on dispose.
        state.job.addSettingListener(settingListener);

        // Removing the listener keeps the job from calling into a disposed tab. The target is
        // disconnected on a new thread, so dispose does not wait for it.
        this.addDisposeListener(x -> {
            state.job.removeSettingListener(settingListener);
            new Thread(() -> state.disconnectTarget(false)).start();
        });
    }

    /**
     * Dispatches on the changed option. For TargetSqlFormat it updates the combo first, then every
     * unit's mapping, then the drop modes. Any other option only marks the job dirty.
     */
    private void onSettingChanged(ExportOption x) {
        if (ExportOption.ExportToServer.equals(x)) {
            refreshTargetMode();
        } else if (ExportOption.TargetSqlFormat.equals(x)) {
            refreshFormat();
            applyTargetFormat();
            refreshDropModes();
        } else if (ExportOption.IncrementalOptions.equals(x)) {
            refreshAllUnits();
        }

        state.markDirty();
    }

    /**
     * Exporting to a server with a target connection gets ApplyTypeEditingSupport, and directory
     * mode with an existing directory gets CheckEditingSupport. All other cases get
     * SqlNameEditingSupport. A blank directory, for example, becomes new File(""), which is not a
     * directory, so the column falls back to name editing.
     */
    public void updateTargetEditing() {
        final String dirName = state.job.getTargetDirectory();
        final File directoryFile = new File(StringUtils.trimToEmpty(dirName));

        if (state.job.isExportToServer() && state.sqlConnection != null) {
            targetColumn.setEditingSupport(
                new ApplyTypeEditingSupport(this, state.unitViewer));
        } else if (!state.job.isExportToServer() && directoryFile.isDirectory()) {
            targetColumn.setEditingSupport(
                new CheckEditingSupport(this, state.unitViewer));
        } else {
            targetColumn.setEditingSupport(
                new SqlNameEditingSupport(this, state.unitViewer));
        }
    }

    /**
     * Brings the chooser text, the type combo and the visible pane in line with the job. It then
     * relayouts the stack, because a StackLayout shows a new topControl only after layout.
     */
    private void refreshTargetMode() {
        String name = StringUtils.trimToEmpty(state.job.getTargetDirectory());

        directoryChooser.setText(name);

        if (state.job.isExportToServer()) {
            typeCombo.select(0);
            stackLayout.topControl = serverPane;
        } else {
            typeCombo.select(1);
            stackLayout.topControl = directoryPane;
        }

        targetStack.layout(true, true);

        // Updates the row labels, since the target column shows different text for each target
        // kind.
        state.unitViewer.refresh(true, false);
        refreshFormat();
    }

    /**
     * The format can be chosen only in directory mode. When the job's format is not in formats,
     * indexOf gives -1 and SWT ignores that selection, so the combo keeps its previous item.
     */
    private void refreshFormat() {
        formatCombo.setEnabled(!state.job.isExportToServer());

        int index = formats.indexOf(state.job.getTargetSqlFormat());

        formatCombo.select(index);
    }

    /**
     * Gives the mapping of every unit the job's SQL format (for a database target the variant of
     * the server's version), as the mapping editor does for an opened unit.
     */
    private void applyTargetFormat() {
        // Server metadata is passed to resolve only when exporting to a server with a target
        // connection. Otherwise resolve receives null.
        final DatabaseMetaData metaData = state.job.isExportToServer() && state.sqlConnection != null
            ? state.sqlConnection.getMetaData() : null;
        final SqlFormat format = SQLFORMAT.resolve(state.job.getTargetSqlFormat(), metaData);
        for (final ExportUnit unit : state.job.getUnits()) {
            // Each unit's mapping gets the resolved format, and refresh is called on the mapping
            // after the format is set.
            unit.getMapping().getExportOptions().getSqlFormatOption().set(format);
            unit.getMapping().refresh();
        }
    }

    /**
     * NO_DROP is always allowed. DROP_CASCADE is allowed when the format supports cascading drops
     * explicitly or implicitly, and DROP only when cascading is not implicit. So a format with
     * implicit cascade allows {NO_DROP, DROP_CASCADE}, and a unit set to DROP falls back to
     * NO_DROP. A format with explicit cascade only allows all three modes.
     */
    private void refreshDropModes() {
        // Reset the drop mode of every unit whose mode the new SQL format does not support

        for (final ExportUnit e : state.job.getUnits()) {
            final DropOption option = e.getTableMapping().getDropMode();
            final SqlFormat format = state.job.getTargetSqlFormat();
            final Set options = new HashSet<>();

            options.add(DropOption.NO_DROP);

            final boolean noImplicitCascade = !format.isCascadeDropTableImplicitlySupported();
            final boolean explicitOrImplicit = format.isCascadeDropTableExplicitlySupported() ||
                format.isCascadeDropTableImplicitlySupported();

            if (explicitOrImplicit) {
                options.add(DropOption.DROP_CASCADE);
            }

            if (noImplicitCascade) {
                options.add(DropOption.DROP);
            }

            if (!options.contains(option)) {
                e.getTableMapping().setDropMode(DropOption.NO_DROP);
            }
        }

        // Redraws the drop mode column, because units may have been reset above.
        dropModeColumn.getViewer().refresh();
    }

    /**
     * Asks every open mapping editor to reload its mappings in the background.
     */
    private void refreshAllUnits() {
        for (MigrationMappingEditor editor : state.editors.values()) {
            editor.loadMappingsAsync(true);
        }
    }

    private void initDragAndDrop() {
        Transfer[] transferArray = new Transfer[]{TextTransfer.getInstance()};
        int opts = 0;

        // Only move operations with text transfer are offered, for both dragging and dropping
        // rows.
        opts |= DND.DROP_MOVE;
        state.unitViewer.addDragSupport(opts, transferArray,
            new MappingDragSource(this));
        state.unitViewer.addDropSupport(opts, transferArray,
            new MappingDropAdapter(this, state.unitViewer));
    }

    /**
     * Returns a MainTabType built from this tab.
     */
    @Override
    public final StatefulFactory saveState() {
        return new MainTabType(this);
    }
}
