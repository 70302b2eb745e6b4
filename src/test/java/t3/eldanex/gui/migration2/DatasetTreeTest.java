/*
 * Builds a data model whose root join on customers carries a lookup condition to countries and
 * whose projection holds a one-to-many join to orders, shows it in a dataset tree, and checks the
 * items, the highlight of a condition an error report names, and the context menu. The menu is
 * rebuilt from the current selection on each Show event, fired here by hand. Its edit entry on the
 * one-to-many join hands that join node to the listener given to onOneToMany.
 */
package t3.eldanex.gui.migration2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.utils.ak.errors.ErrorReport;
import t3.utils.ak.errors.detail.JoinColumnError;
import t3.utils.datamodel.DataModel;
import t3.utils.datamodel.Join;
import t3.utils.datamodel.JoinCondition;
import t3.utils.datamodel.JoinKey;
import t3.utils.datamodel.JoinNode;
import t3.utils.datamodel.ModelNode;
import t3.utils.datamodel.TableDataset;
import t3.utils.datamodel.UnionNode;

/**
 * The datasets tree of a SQL to MongoDB mapping: a one-to-one lookup (embedded document) and a
 * one-to-many join (embedded array) under the main table.
 */
class DatasetTreeTest {

  private final Shell shell = new Shell(Display.getDefault());

  @AfterEach
  void dispose() {
    shell.dispose();
  }

  @Test
  void lookupsAndOneToManyJoinsAreShownWithTheirEdits() {
    TableDataset customers = new TableDataset("customers", null, null, "customers");
    TableDataset countries = new TableDataset("country", null, null, "countries");
    TableDataset orders = new TableDataset("orders", null, null, "orders");
    Join root = new Join(customers, null, new ArrayList<>());
    // The lookup matches customers.country_id to countries.id and is attached to the root join as
    // a condition, not as a projected field.
    JoinCondition lookup = new JoinCondition("customers", countries, List.of(new JoinKey("country_id", "id")));
    root.getConditions().add(lookup);
    // The one-to-many join names customers as its parent and matches customers.id to
    // orders.customer_id; its projection is null.
    JoinNode oneToMany = new JoinNode(new Join(orders, "customers", List.of(new JoinKey("id", "customer_id"))), null);
    List<Pair<String, ModelNode>> fields = new ArrayList<>();
    fields.add(new Pair<>("orders", oneToMany));
    // The projection holds one field, orders, mapped to the one-to-many join node.
    DataModel model = new DataModel(new JoinNode(root, new UnionNode(fields)));

    DatasetTree datasets = new DatasetTree(shell, SWT.NONE);
    // The lookup's join condition is reported broken.
    datasets.setReportFactory(m -> new ErrorReport(List.of(new JoinColumnError(root, lookup))));
    // The error report is produced through the factory set above, which ignores the model it is
    // given and always reports the lookup as broken.
    datasets.setDataModel(model);
    List<JoinNode> edited = new ArrayList<>();
    datasets.onOneToMany(edited::add);
    // The dataset tree is a composite whose first child is the SWT tree it fills.
    Tree tree = (Tree) datasets.getChildren()[0];

    // Three top-level items: the root dataset, the lookup labelled with its dataset name and then
    // its table name in parentheses, and a third item whose only child is the embedded orders
    // join.
    assertEquals(3, tree.getItemCount());
    assertEquals("customers", tree.getItem(0).getText());
    assertEquals("country (countries)", tree.getItem(1).getText());
    // Column 0 of the lookup's row is red because the report names its condition.
    assertEquals(Display.getDefault().getSystemColor(SWT.COLOR_RED), tree.getItem(1).getBackground(0));
    TreeItem ordersItem = tree.getItem(2);
    assertEquals(1, ordersItem.getItemCount());
    assertEquals("orders", ordersItem.getItem(0).getText());

    Menu menu = tree.getMenu();
    datasets.select(countries);
    // The menu is filled on SWT.Show, so the event is sent by hand after each selection change.
    menu.notifyListeners(SWT.Show, new Event());
    assertEquals("Edit dataset...", menu.getItem(0).getText());

    datasets.select(orders);
    // Selecting a dataset finds the nested item, so the selection is the child of the third
    // top-level item.
    assertSame(ordersItem.getItem(0), tree.getSelection()[0]);
    menu.notifyListeners(SWT.Show, new Event());
    assertEquals("Edit one-to-many relationship...", menu.getItem(0).getText());
    // Choosing the entry passes the join node behind the selected orders item to the onOneToMany
    // listener, which records it in the list.
    menu.getItem(0).notifyListeners(SWT.Selection, new Event());
    assertEquals(List.of(oneToMany), edited);

    // With no selection the menu still holds exactly one entry.
    datasets.select(null);
    menu.notifyListeners(SWT.Show, new Event());
    assertEquals(1, menu.getItemCount());
  }
}
