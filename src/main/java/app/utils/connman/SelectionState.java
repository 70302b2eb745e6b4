/*
 * Snapshot of the connection tree's selection, computed once in the constructor. The single and
 * any flags are set only when the page flag is true. The matching flags and anyNullAuth look only
 * at tree-node data that passes the filter. allAuthValid checks every tree node in the selection
 * regardless of the filter, and it is true for an empty selection.
 */
package app.utils.connman;

import java.util.Arrays;

import org.eclipse.swt.widgets.Widget;

import app.query.tree.TreeNode;
import org.apache.commons.lang3.ArrayUtils;

class SelectionState
{
  final ConnectionManagerDialog owner;

  final boolean singleSelection, anySelection;
  final boolean hasMatchingItems, allMatchingItems;
  final boolean anyNullAuth, allAuthValid;

  SelectionState(ConnectionManagerDialog owner, boolean isOtherAppDatabasePage)
  {
    this.owner = owner;

    var selected = owner.connectionTree.getSelectedItems();

    singleSelection = isOtherAppDatabasePage && selected.length == 1;
    anySelection = isOtherAppDatabasePage && selected.length >= 1;

    boolean hasMatchingItems = false, allMatchingItems = false;
    boolean anyNullAuth = false;

    if (ArrayUtils.isEmpty(selected) == false)
    {
      var nodes = Arrays.stream(selected).map(Widget::getData).filter(TreeNode.class::isInstance).map(TreeNode.class::cast).filter(TreeNode::matchesFilter).toList();

      hasMatchingItems = nodes.size() > 0;
      // Items without node data still count toward selected.length, so any such item makes this
      // false.
      allMatchingItems = nodes.size() == selected.length;
      anyNullAuth = nodes.stream().anyMatch(e -> e.getAuth() == null);
    }

    this.hasMatchingItems = hasMatchingItems;
    this.anyNullAuth = anyNullAuth;
    this.allMatchingItems = allMatchingItems;
    this.allAuthValid = Arrays.stream(selected).map(Widget::getData).filter(TreeNode.class::isInstance).map(TreeNode.class::cast).allMatch(TreeNode::isAuthValid);
  }
}
