/*
 * Column provider for a tree of DatasetNode rows that supplies icon, label, tooltip and both
 * colours. It adds no logic of its own, so changes to how a row looks belong in the node classes.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Every element must be an DatasetNode, or the casts throw ClassCastException. Each column
 * value comes straight from the node.
 */
class ItemLabelProvider extends ColumnLabelProvider {

  final DatasetTree owner;

  ItemLabelProvider(DatasetTree owner) {
    this.owner = owner;
  }

  @Override
  public Image getImage(Object element) {
    DatasetNode node = (DatasetNode) element;
    return node.getIcon();
  }

  @Override
  public String getText(Object element) {
    DatasetNode node = (DatasetNode) element;
    return node.getLabel();
  }

  @Override
  public String getToolTipText(Object element) {
    DatasetNode node = (DatasetNode) element;
    return node.getTooltipText();
  }

  @Override
  public Color getForeground(Object element) {
    DatasetNode node = (DatasetNode) element;
    return node.getForegroundColor();
  }

  @Override
  public Color getBackground(Object element) {
    DatasetNode node = (DatasetNode) element;
    return node.getBackgroundColor();
  }

}
