package t3.eldanex.gui.migration2;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import t3.utils.datamodel.Join;
import t3.utils.datamodel.Placeholder;
import t3.utils.datamodel.Query;
import t3.utils.datamodel.Dataset;
import t3.utils.datamodel.TableDataset;

/**
 * A node of the datasets tree built by NodeTreeBuilder: a join's dataset, one of its lookups or a
 * one-to-many join. Children are built once, on first request.
 */
abstract class DatasetNode {

  final NodeTreeBuilder builder;
  final DatasetNode parent;
  private List children;

  DatasetNode(NodeTreeBuilder builder, DatasetNode parent) {
    this.builder = builder;
    this.parent = parent;
  }

  /**
   * The child nodes; a node has none unless its subclass builds them.
   */
  public List createChildren() {
    return Collections.emptyList();
  }

  /**
   * The children built by createChildren, kept so the tree viewer sees the same node objects.
   */
  final List getChildren() {
    if (children == null) {
      children = createChildren();
    }
    return children;
  }

  public abstract Image getIcon();

  public abstract Join getJoin();

  /**
   * The dataset the node stands for: the source of its join unless a subclass says otherwise.
   */
  public Dataset getRecord() {
    return getJoin().getRightSource();
  }

  public String getLabel() {
    return TreeItemFormatter.format(getRecord());
  }

  /**
   * A table's qualified name or a query's SQL text.
   */
  public String getTooltipText() {
    Dataset source = getRecord();
    if (source instanceof TableDataset) {
      return ((TableDataset) source).getQualifiedName();
    } else if (source instanceof Query) {
      return ((Query) source).getSql();
    }
    return null;
  }

  /**
   * Datasets not bound to a table yet (placeholders) are grayed; null keeps the default.
   */
  public Color getForegroundColor() {
    return getRecord() instanceof Placeholder ? Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY) : null;
  }

  /**
   * Red when the validation report has an error for the node's join or dataset; null keeps the
   * default background.
   */
  public Color getBackgroundColor() {
    if (builder.relationMode.hasJoinError(getJoin()) || builder.relationMode.hasTableError(getRecord())) {
      return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
    }
    return null;
  }
}
