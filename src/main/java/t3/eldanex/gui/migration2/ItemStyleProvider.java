/*
 * Styles DatasetNode rows with display text, tooltip and colours read from each node. Unlike a
 * plain pass-through, it gives a node's custom foreground priority.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

class ItemStyleProvider extends ColumnLabelProvider {

  final DatasetTree owner;

  ItemStyleProvider(DatasetTree owner) {
    this.owner = owner;
  }

  @Override
  public String getText(Object element) {
    DatasetNode node = (DatasetNode) element;
    return node.getDisplayText();
  }

  @Override
  public String getToolTipText(Object element) {
    DatasetNode node = (DatasetNode) element;
    return node.getTooltipText();
  }

  @Override
  public Color getForeground(Object element) {
    DatasetNode node = (DatasetNode) element;
    // A custom foreground, when set, overrides the node's regular foreground colour.
    Color c = node.getCustomForeground();
    if (c == null) {
      c = node.getForegroundColor();
    }
    return c;
  }

  @Override
  public Color getBackground(Object element) {
    DatasetNode node = (DatasetNode) element;
    return node.getBackgroundColor();
  }
}
