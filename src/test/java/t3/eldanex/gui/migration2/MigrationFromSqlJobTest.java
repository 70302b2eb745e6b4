/*
 * Exercises the SQL migration tab in three ways: a unit built from the customers table of an
 * in-memory SQLite database is previewed in its mapping editor and run into an in-memory MongoDB
 * server, and the bulk edit dialog for selected units is checked for its layout and for the values
 * it applies. In both unit tests the model from the factory is extended the same way, with an
 * orders field holding a join of orders to customers on id = customer_id that projects only total.
 * Dialogs are driven by display timers that find their shell by title while the call that opened
 * them runs its event loop.
 */
package t3.eldanex.gui.migration2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.sqlexport.SqlMigrationService;
import convert.veltavio.QualifiedColumn;
import convert.veltavio.SqlFormat;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.connman.cache.ConnectionProviders;
import t3.utils.data.io.DocumentTransferService;
import t3.utils.datamodel.ColumnRef;
import t3.utils.datamodel.DataModel;
import t3.utils.datamodel.Join;
import t3.utils.datamodel.JoinKey;
import t3.utils.datamodel.JoinNode;
import t3.utils.datamodel.MetadataProvider;
import t3.utils.datamodel.ModelNode;
import t3.utils.datamodel.SourceColumn;
import t3.utils.datamodel.TableDataset;
import t3.utils.datamodel.UnionNode;
import t3.utils.export.InsertionMode;
import t3.utils.export.ui3.DocumentPreview;
import t3.utils.sqlmigration.DataModelFactory;
import t3.utils.sqlmigration.MigrationUnit;
import t3.utils.state.TabContext;
import t3.utils.tasks.TaskService;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlConnectionHolder;
import t3.veltavio.connection.SqlConnectionInfo;

/**
 * Migration from SQL: a unit maps the customers table to documents that embed each customer's
 * orders; its mapping editor previews those documents from the SQL database.
 */
class MigrationFromSqlJobTest {

  @Test
  void aUnitEmbeddingOneToManyRowsIsPreviewedInItsMappingEditor() throws Exception {
    Display display = Display.getDefault();
    // A full application window is created so that the tab has a real tab folder and tab item to
    // live in.
    AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
    ContainerTabFolder folder = window.getTabManager().getActiveFolder();
    ContainerTabItem item = window.getTabManager().addTab(folder, true);
    MigrationFromSqlTab tab = MigrationFromSqlTab.createForUuid(folder, item, null, null);

    // The in-memory SQLite database lives as long as this connection; customer 1 has orders of 5.5
    // and 7.0, customer 2 a single order of 1.0.
    Connection jdbc = DriverManager.getConnection("jdbc:sqlite::memory:");
    try (Statement s = jdbc.createStatement()) {
      s.execute("CREATE TABLE customers (id INTEGER PRIMARY KEY, name TEXT)");
      s.execute("CREATE TABLE orders (id INTEGER PRIMARY KEY, customer_id INTEGER, total REAL)");
      s.execute("INSERT INTO customers VALUES (1, 'Ann'), (2, 'Bob')");
      s.execute("INSERT INTO orders VALUES (10, 1, 5.5), (11, 1, 7.0), (12, 2, 1.0)");
    }
    SqlConnectionInfo info = new SqlConnectionInfo();
    info.setSqlFormat(SqlFormat.POSTGRE);
    // The tab's connection and schema cache fields are set directly, wrapping the SQLite
    // connection with info whose SQL format is POSTGRE.
    tab.sqlConnection = new SqlConnection(info, jdbc);
    tab.schemaCache = new MetadataProvider(tab.sqlConnection);

    // The factory builds the model for the customers table from the schema cache, and the orders
    // field is then appended to its projection.
    DataModel model = new DataModelFactory(tab.schemaCache).modelForTable(new QualifiedColumn(null, null, "customers"));
    List<Pair<String, ModelNode>> orderFields = new ArrayList<>();
    orderFields.add(new Pair<>("total", new ColumnRef(new SourceColumn("orders", "total"), null)));
    model.getProjection().getFields().add(new Pair<>("orders", new JoinNode(
        new Join(new TableDataset("orders", null, null, "orders"), "customers", List.of(new JoinKey("id", "customer_id"))),
        new UnionNode(orderFields))));
    MigrationUnit unit = new MigrationUnit();
    unit.setDataModel(model);
    tab.currentJob.addUnit(unit);
    // The table shows the job's units only after refresh, hence one row.
    tab.unitTable.refresh();
    assertEquals(1, tab.unitTable.getTable().getItemCount());

    Shell shell = new Shell(display);
    MigrationEditor editor = new MigrationEditor(shell, unit, tab);
    // The preview's document list is private, so it is read by reflection.
    java.lang.reflect.Field documents = DocumentPreview.class.getDeclaredField("documents");
    documents.setAccessible(true);
    // The preview fills in later while UI events run: the loop dispatches events, sleeping 10 ms
    // whenever none is pending, until documents appear or 60 seconds pass.
    long end = System.currentTimeMillis() + 60000;
    while (((List<?>) documents.get(editor.previewPanel)).isEmpty() && System.currentTimeMillis() < end) {
      if (!display.readAndDispatch()) Thread.sleep(10);
    }
    List<?> docs = (List<?>) documents.get(editor.previewPanel);
    assertEquals(2, docs.size());
    // Whitespace is stripped before matching; the first document, Ann's, embeds her two orders as
    // an array of subdocuments that hold only total.
    assertTrue(docs.get(0).toString().replaceAll("\\s", "").contains("\"orders\":[{\"total\":5.5},{\"total\":7.0}]"));
    shell.dispose();
    // Closing the SqlConnection is expected to end the in-memory SQLite database as well.
    tab.sqlConnection.close();
  }

  /**
   * The run of a new unit, whose insertion mode was never chosen: the rows of the SQL table, with
   * the embedded rows of the other table, are written into the unit's target collection.
   */
  @Test
  void aUnitRunWritesItsDocumentsIntoTheTargetCollection() throws Exception {
    // The same two tables and rows as the preview test, in a fresh in-memory database.
    Connection jdbc = DriverManager.getConnection("jdbc:sqlite::memory:");
    try (Statement s = jdbc.createStatement()) {
      s.execute("CREATE TABLE customers (id INTEGER PRIMARY KEY, name TEXT)");
      s.execute("CREATE TABLE orders (id INTEGER PRIMARY KEY, customer_id INTEGER, total REAL)");
      s.execute("INSERT INTO customers VALUES (1, 'Ann'), (2, 'Bob')");
      s.execute("INSERT INTO orders VALUES (10, 1, 5.5), (11, 1, 7.0), (12, 2, 1.0)");
    }
    SqlConnectionInfo info = new SqlConnectionInfo();
    info.setSqlFormat(SqlFormat.POSTGRE);
    SqlConnection sql = new SqlConnection(info, jdbc);
    DataModel model = new DataModelFactory(new MetadataProvider(sql)).modelForTable(new QualifiedColumn(null, null, "customers"));
    List<Pair<String, ModelNode>> orderFields = new ArrayList<>();
    orderFields.add(new Pair<>("total", new ColumnRef(new SourceColumn("orders", "total"), null)));
    model.getProjection().getFields().add(new Pair<>("orders", new JoinNode(
        new Join(new TableDataset("orders", null, null, "orders"), "customers", List.of(new JoinKey("id", "customer_id"))),
        new UnionNode(orderFields))));
    MigrationUnit unit = new MigrationUnit();
    unit.setDataModel(model);
    // The target is shop.customers; the insertion mode is left unset, which is the case the test
    // covers.
    unit.setTargetDatabase("shop");
    unit.setTargetCollection("customers");

    MongoServer server = new MongoServer(new MemoryBackend());
    // Port 0 lets the system choose a free port, read back from the bound address for the client
    // config.
    server.bind("127.0.0.1", 0);
    try {
      Connection2 config = new Connection2();
      config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
      // The holder hands out the one SQLite connection and its release does nothing, so the
      // connection stays open for the finally block to close.
      SqlConnectionHolder source = new SqlConnectionHolder(info) {
        @Override
        public SqlConnection getConnectionHandle() {
          return sql;
        }

        @Override
        public void release() {
        }
      };
      // The task is built for the unit and its run() is called on the test thread, and the
      // collection is read back once it returns.
      new SqlMigrationService(new TaskService(null), new DocumentTransferService(), () -> null)
          .createImportTask(unit, source, ConnectionProviders.createLocal(config), -1).run();

      // Sorting by id puts Ann, id 1, first; the other document is Bob's.
      List<Document> written = new OpenConnection(config).getDatabase("shop").getCollection("customers").find()
          .sort(new Document("id", 1)).into(new ArrayList<>());
      assertEquals(2, written.size());
      assertEquals("Ann", written.get(0).get("name"));
      // Ann's orders arrive as an array of two subdocuments holding only total, in the order 5.5
      // then 7.0.
      assertEquals(List.of(new Document("total", 5.5), new Document("total", 7.0)), written.get(0).get("orders"));
    } finally {
      server.shutdown();
      sql.close();
    }
  }

  /**
   * The bulk edit of the selected units: each setting's label and its field share a row of the
   * dialog (a vertical span of SWT.CENTER rows froze the layout).
   */
  @Test
  void theBulkEditDialogShowsEachSettingBesideItsLabel() {
    Shell shell = new Shell(Display.getDefault());
    shell.setLayout(new FillLayout());
    // createDialogArea is called directly without opening the dialog; the first child of the
    // returned area holds the labels and fields.
    Composite editArea = (Composite) ((Composite) new DatabaseInsertDialog(shell).createDialogArea(shell)).getChildren()[0];
    Control[] controls = editArea.getChildren();
    for (Control control : controls) {
      // Every control spans exactly one grid row.
      assertEquals(1, ((GridData) control.getLayoutData()).verticalSpan);
    }
    shell.pack();
    // The controls are read in pairs, label then field: each field must start to the right of its
    // label's right edge, and its top must lie within one field height of the label's top.
    for (int i = 0; i < controls.length; i += 2) {
      assertTrue(controls[i + 1].getBounds().x > controls[i].getBounds().x + controls[i].getBounds().width);
      assertTrue(Math.abs(controls[i + 1].getBounds().y - controls[i].getBounds().y) < controls[i + 1].getBounds().height);
    }
    shell.dispose();
  }

  /**
   * Depth-first collection of every Combo under the control, in child order; a Combo's own
   * children are not searched.
   */
  private static void collectCombos(Control control, List<Combo> combos) {
    if (control instanceof Combo) {
      combos.add((Combo) control);
    } else if (control instanceof Composite) {
      for (Control child : ((Composite) control).getChildren()) {
        collectCombos(child, combos);
      }
    }
  }

  /**
   * The bulk edit of the selected units: the insertion mode and the included choice picked in the
   * dialog reach every selected unit and the unit table.
   */
  @Test
  void theBulkEditAppliesTheChosenModeToTheSelectedUnits() {
    Display display = Display.getDefault();
    AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
    ContainerTabFolder folder = window.getTabManager().getActiveFolder();
    MigrationFromSqlTab tab = MigrationFromSqlTab.createForUuid(folder, window.getTabManager().addTab(folder, true), null, null);
    MigrationUnit first = new MigrationUnit();
    MigrationUnit second = new MigrationUnit();
    tab.currentJob.addUnit(first);
    tab.currentJob.addUnit(second);
    tab.unitTable.refresh();
    // Both units are selected, so the bulk edit applies to both.
    tab.unitTable.setSelection(new StructuredSelection(List.of(first, second)));
    // bulkEditUnits blocks in the dialog's event loop, so this timer, run 200 ms later, drives the
    // dialog found by its title.
    display.timerExec(200, () -> {
      for (Shell dialog : display.getShells()) {
        if ("Bulk edit import units".equals(dialog.getText())) {
          List<Combo> combos = new ArrayList<>();
          collectCombos(dialog, combos);
          try {
            // The mode combo's index is the enum ordinal plus one, so the entries of the modes
            // start at index 1; index 2 of the second combo is the choice the assertions below
            // expect to mark the units as not included.
            combos.get(0).select(1 + InsertionMode.SKIP.ordinal());
            combos.get(0).notifyListeners(SWT.Selection, null);
            combos.get(1).select(2);
            combos.get(1).notifyListeners(SWT.Selection, null);
            // The default button applies the choices; the Selection events above make the combos'
            // values known to the dialog first.
            dialog.getDefaultButton().notifyListeners(SWT.Selection, null);
          } finally {
            // a failing choice leaves the dialog open: it is cancelled then
            if (!dialog.isDisposed()) {
              dialog.close();
            }
          }
        }
      }
    });
    tab.bulkEditUnits();
    for (MigrationUnit unit : List.of(first, second)) {
      assertEquals(InsertionMode.SKIP, unit.getInsertionMode());
      assertFalse(unit.isIncludedInJob());
    }
    // Row 1 holds the second unit and shows the chosen mode's long description in column 3.
    assertEquals(InsertionMode.SKIP.toLongDescription(), tab.unitTable.getTable().getItem(1).getText(3));
    // the window's own queued work runs before it is closed (it would meet disposed widgets in later tests)
    while (display.readAndDispatch()) {
    }
    window.getShell().dispose();
  }
}
