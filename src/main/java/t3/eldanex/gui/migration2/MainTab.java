/*
 * Builds the main page of the migration tab and stores the widgets it needs later on the shared
 * MigrationFromSqlTab, which carries out most actions. The job and the connection state have to be
 * set before construction, because the toolbar's enabled states, the unit table's input and the
 * target selection are read only once, here. Edits made in the table write straight to the job's
 * MigrationUnit objects.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import java.util.function.Function;

import app.eldanex.gui.AppWindow;
import app.utils.connman.SqlFeatureType;
import t3.utils.export.target.TargetSelector;
import t3.utils.export.ui3.ConnectionPanel;
import t3.utils.export.ui3.TreeActions;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.sqlmigration.MigrationUnit;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;
import t3.veltavio.connection.SqlConnection;

/**
 * The overview of a migration from SQL: the source SQL connection, the target MongoDB connection,
 * and the job's import units with the buttons that add, edit and remove them.
 */
class MainTab extends Composite {

  final MigrationFromSqlTab state;

  MainTab(MigrationFromSqlTab state, Composite parent, int style) {
    super(parent, style);
    this.state = state;
    setLayout(GridLayoutBuilder.create().build());

    // Every other widget is placed inside contentArea, which is kept on the shared state.
    state.contentArea = new Composite(this, SWT.NONE);
    state.contentArea.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    state.contentArea.setLayout(GridLayoutBuilder.create().margins(0, 0).build());

    state.connectionPanel = new ConnectionPanel(state.contentArea, new SourceActions());
    state.connectionPanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

    // Choosing a target connection stores its id on the current job and updates the title at once.
    state.targetSelector = new TargetSelector(state.contentArea, "Target MongoDB connection:", id -> {
      state.currentJob.setConnectionId(id);
      state.updateTitle();
    });
    state.targetSelector.setLayoutData(GridDataBuilder.create().grab(true, false).build());

    ToolBar toolbar = (ToolBar) WidgetFactory2.TOOLBAR.create(state.contentArea);
    toolbar.setLayoutData(GridDataBuilder.create().build());
    // This item is stored on the state, like the query and disconnect items, and all three get
    // their enabled state from the connection below.
    state.unitsItem = addItem(toolbar, IconName.Table, "Add tables as import units");
    state.unitsItem.addListener(SWT.Selection, e -> state.addUnit());
    state.queryItem = addItem(toolbar, IconName.SQLQuery, "Add a custom SQL query as import unit");
    state.queryItem.addSelectionListener(new AddCustomQueryListener(this, state));
    ToolItem hackolade = addItem(toolbar, IconName.Document, "Add import units from a Hackolade model file");
    hackolade.addListener(SWT.Selection, e -> state.importHackoladeFile());
    ToolItem edit = addItem(toolbar, IconName.Edit, "Edit the mappings of the selected units");
    edit.addSelectionListener(new ShowLastUnitListener(this, state));
    ToolItem bulk = addItem(toolbar, IconName.FieldEdit, "Edit target and options of the selected units");
    bulk.addListener(SWT.Selection, e -> state.bulkEditUnits());
    ToolItem delete = addItem(toolbar, IconName.Delete, "Delete the selected units");
    delete.addListener(SWT.Selection, e -> state.deleteSelectedUnits());
    state.reconnectItem = addItem(toolbar, IconName.Refresh, "Disconnect from the source SQL connection");
    state.reconnectItem.addListener(SWT.Selection, e -> state.disconnect());
    // These are enabled once, from the connection present at construction. Only adding tables,
    // adding a query and disconnecting depend on it; the other tools stay enabled.
    boolean connected = state.sqlConnection != null;
    state.unitsItem.setEnabled(connected);
    state.queryItem.setEnabled(connected);
    state.reconnectItem.setEnabled(connected);

    state.unitTable = CheckboxTableViewer.newCheckList(state.contentArea, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
    state.unitTable.getTable().setLayoutData(GridDataBuilder.create().grab(true, true).build());
    state.unitTable.getTable().setHeaderVisible(true);
    // Each column turns a unit into text, and addColumn shows null as an empty string.
    addColumn("Source", 250, MigrationUnit::getSourceName);
    // Only the target database and target collection columns can be edited, each through its
    // editing support.
    addColumn("Target database", 150, MigrationUnit::getTargetDatabase)
        .setEditingSupport(new NameEditingSupport(this, state.unitTable, state));
    addColumn("Target collection", 150, MigrationUnit::getTargetCollection)
        .setEditingSupport(new CollectionNameEditingSupport(this, state.unitTable, state));
    // A unit with no insertion mode shows an empty cell, so toLongDescription is never called on
    // null.
    addColumn("Insertion mode", 150, u -> u.getInsertionMode() == null ? "" : u.getInsertionMode().toLongDescription());
    state.unitTable.setContentProvider(ArrayContentProvider.getInstance());
    state.unitTable.setCheckStateProvider(new CheckStateProvider(this, state));
    // Ticking a row changes whether that unit is included in the job, then updates the title.
    state.unitTable.addCheckStateListener(e -> {
      ((MigrationUnit) e.getElement()).setIncludedInJob(e.getChecked());
      state.updateTitle();
    });
    state.unitTable.addDoubleClickListener(e -> state.showLastUnit());
    // The table shows the job's own unit list, so units added elsewhere appear only after the
    // viewer is refreshed.
    state.unitTable.setInput(state.currentJob.getUnits());

    // A connection id is selected only when the job has one; otherwise the selector keeps its
    // default.
    if (state.currentJob.getConnectionId() != null) state.targetSelector.select(state.currentJob.getConnectionId());
  }

  private static ToolItem addItem(ToolBar toolbar, IconName icon, String tooltip) {
    ToolItem item = new ToolItem(toolbar, SWT.PUSH);
    item.setImage(ImageRegistry.getImage(icon));
    item.setToolTipText(tooltip);
    return item;
  }

  private TableViewerColumn addColumn(String title, int width, Function<MigrationUnit, String> text) {
    TableViewerColumn column = new TableViewerColumn(state.unitTable, SWT.NONE);
    column.getColumn().setText(title);
    column.getColumn().setWidth(width);
    column.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        String s = text.apply((MigrationUnit) element);
        return s == null ? "" : s;
      }
    });
    return column;
  }

  /**
   * The connection panel's actions: switching lets the user pick a saved SQL connection and opens
   * it as the source.
   */
  private final class SourceActions implements TreeActions {

    @Override
    public void onSwitch() {
      SqlConnection connection = AppWindow.getInstance().getConnectionManager()
                                          .selectSqlConnection(SqlFeatureType.MIGRATION_FROM_SQL);
      // A null result means no connection was picked, and the current one stays. Otherwise
      // disconnect runs before onConnected opens the new source.
      if (connection != null) {
        state.disconnect();
        state.onConnected(connection);
      }
    }

    @Override
    public void onDisconnect() {
      state.disconnect();
    }
  }
}
