/*
 * Builds a dataset dialog over one customers dataset and one orders table, creates it without
 * opening it, and reads back the join keys it ends up with before closing it. The single test
 * calls this helper three times: with a foreign key from orders to customers, with one pointing
 * from customers to orders, and with a key already given. Both foreign keys must yield parent
 * column id and child column customer_id, while a given key is kept as it is.
 */
package t3.eldanex.gui.migration2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import convert.veltavio.QualifiedColumn;
import t3.utils.datamodel.JoinKey;
import t3.utils.datamodel.Dataset;
import t3.utils.datamodel.TableDataset;
import t3.veltavio.connection.ForeignKey;

/**
 * The dataset dialog takes its join keys from a foreign key between the two tables, whichever
 * way the key points, while the user has given none.
 */
class DatasetDialogTest {

  /**
   * Each test instance gets its own shell on the default display; every dialog is parented to it,
   * and it is disposed after each test.
   */
  private final Shell shell = new Shell(Display.getDefault());

  @AfterEach
  void dispose() {
    shell.dispose();
  }

  /**
   * The column function passed to the config answers id and customer_id for any source, so the
   * columns of either side of the foreign key can be found; the next function answers null for any
   * input.
   */
  private List<JoinKey> keysFor(ForeignKey fk, List<JoinKey> given) {
    TableDataset customers = new TableDataset("customers", null, null, "customers");
    QualifiedColumn orders = new QualifiedColumn(null, null, "orders");
    List<Dataset> datasets = List.of(customers);
    DatasetDialog dialog = new DatasetDialog(shell, ColumnConfig.ofFull(
        datasets, List.of(orders), List.of(fk), source -> List.of("id", "customer_id"), s -> null,
        customers, orders, given, new ArrayList<>()));
    // create() builds the widgets without open(), so the getters below read what the dialog
    // derived from its configuration, before close() disposes it.
    dialog.setBlockOnOpen(false);
    dialog.create();
    assertSame(customers, dialog.getDataset());
    assertEquals(orders, dialog.getSelectedTable());
    // The keys are read while the dialog still exists, and returned after it is closed.
    List<JoinKey> keys = dialog.getFieldNames();
    dialog.close();
    return keys;
  }

  @Test
  void keysComeFromAForeignKeyInEitherDirectionUnlessGiven() {
    QualifiedColumn customers = new QualifiedColumn(null, null, "customers");
    QualifiedColumn orders = new QualifiedColumn(null, null, "orders");
    ForeignKey ordersToCustomers = new ForeignKey(orders, customers, List.of("customer_id"), List.of("id"));
    ForeignKey customersToOrders = new ForeignKey(customers, orders, List.of("id"), List.of("customer_id"));

    // An empty, mutable list means no key was given, so the key comes from the orders-to-customers
    // foreign key.
    List<JoinKey> keys = keysFor(ordersToCustomers, new ArrayList<>());
    assertEquals(1, keys.size());
    assertEquals("id", keys.get(0).getParentColumn());
    assertEquals("customer_id", keys.get(0).getChildColumn());

    // With the key pointing the other way the same parent and child columns come out, so the
    // direction of the foreign key does not swap them.
    keys = keysFor(customersToOrders, new ArrayList<>());
    assertEquals("id", keys.get(0).getParentColumn());
    assertEquals("customer_id", keys.get(0).getChildColumn());

    // A given key of id to id wins over the foreign key: the single key's child column stays id
    // instead of becoming customer_id.
    keys = keysFor(ordersToCustomers, new ArrayList<>(List.of(new JoinKey("id", "id"))));
    assertEquals(1, keys.size());
    assertEquals("id", keys.get(0).getChildColumn());
  }
}
