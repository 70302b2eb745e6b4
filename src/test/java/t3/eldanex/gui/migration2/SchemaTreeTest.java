/*
 * Fills a schema tree from a model whose customers root projects a name column followed by an
 * orders join, then checks the actions it allows, read as the key set of getSelectedColumns, for
 * no selection, for each item, and for both items together, along with the dataset each item
 * belongs to. With both items selected, the context menu rebuilt on its Show event offers the same
 * single action.
 */
package t3.eldanex.gui.migration2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.utils.datamodel.ColumnRef;
import t3.utils.datamodel.DataModel;
import t3.utils.datamodel.Join;
import t3.utils.datamodel.JoinNode;
import t3.utils.datamodel.ModelNode;
import t3.utils.datamodel.SourceColumn;
import t3.utils.datamodel.TableDataset;
import t3.utils.datamodel.UnionNode;

/**
 * Which edits of the mapping's schema tree the selection allows (they enable its toolbar buttons).
 */
class SchemaTreeTest {

  private final Shell shell = new Shell(Display.getDefault());

  @AfterEach
  void dispose() {
    shell.dispose();
  }

  @Test
  void theSelectionDecidesTheAllowedEdits() {
    TableDataset customers = new TableDataset("customers", null, null, "customers");
    TableDataset orders = new TableDataset("orders", null, null, "orders");
    List<Pair<String, ModelNode>> fields = new ArrayList<>();
    fields.add(new Pair<>("name", new ColumnRef(new SourceColumn("customers", "name"), null)));
    // The orders join names customers as its parent and has no keys and a null projection.
    fields.add(new Pair<>("orders", new JoinNode(new Join(orders, "customers", new ArrayList<>()), null)));
    DataModel model = new DataModel(new JoinNode(new Join(customers, null, new ArrayList<>()), new UnionNode(fields)));

    SchemaTree tree = new SchemaTree(shell, 0);
    tree.setDataModel(model);
    // populate builds the items from the model set just before it.
    tree.populate();
    Tree widget = (Tree) tree.getChildren()[0];

    // With nothing selected only additions are allowed: a one-to-one join and the three kinds of
    // new field.
    assertEquals(EnumSet.of(SchemaTreeAction.ADD_ONE_TO_ONE, SchemaTreeAction.ADD_FINAL_FIELD,
        SchemaTreeAction.ADD_ARRAY_FIELD, SchemaTreeAction.ADD_OBJECT_FIELD), tree.getSelectedColumns().keySet());

    widget.setSelection(widget.getItem(0));
    // The first field may move down but not up; EDIT is offered for this column item but not for
    // the join item below.
    assertEquals(EnumSet.of(SchemaTreeAction.ADD_ONE_TO_ONE, SchemaTreeAction.EDIT, SchemaTreeAction.RENAME,
        SchemaTreeAction.REMOVE_ONE_FIELD, SchemaTreeAction.MOVE_FIELD_DOWN), tree.getSelectedColumns().keySet());
    // A column's dataset is the one whose name its source column names, here customers.
    assertEquals(customers, tree.getSelectedDataset());

    widget.setSelection(widget.getItem(1));
    // The join item, last in the list, may move up only, and its content can be set to a final
    // value, an array or an object.
    assertEquals(EnumSet.of(SchemaTreeAction.ADD_ONE_TO_ONE, SchemaTreeAction.SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY,
        SchemaTreeAction.SET_ARRAY_AS_CONTENT_OF_ARRAY, SchemaTreeAction.SET_OBJECT_AS_CONTENT_OF_ARRAY,
        SchemaTreeAction.RENAME, SchemaTreeAction.REMOVE_ONE_FIELD, SchemaTreeAction.MOVE_FIELD_UP),
        tree.getSelectedColumns().keySet());
    // The join item's dataset is the joined orders table, not the root.
    assertEquals(orders, tree.getSelectedDataset());

    widget.setSelection(new TreeItem[]{widget.getItem(0), widget.getItem(1)});
    // With several items selected the only action left is removing them all together.
    assertEquals(EnumSet.of(SchemaTreeAction.REMOVE_MULTIPLE_FIELDS), tree.getSelectedColumns().keySet());
    // The context menu offers the same edits when it opens.
    widget.getMenu().notifyListeners(SWT.Show, new Event());
    assertEquals(1, widget.getMenu().getItemCount());
    assertEquals(SchemaTreeAction.REMOVE_MULTIPLE_FIELDS.getLabel(), widget.getMenu().getItem(0).getText());
  }
}
