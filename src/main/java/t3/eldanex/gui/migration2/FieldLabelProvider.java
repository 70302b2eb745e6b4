/*
 * Renders DocsViewPanel elements in a viewer column, taking the text, colour and tooltip straight
 * from each panel. Any other element type fails the cast.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

class FieldLabelProvider extends ColumnLabelProvider {

  final ViewPanelHost owner;

  FieldLabelProvider(ViewPanelHost owner) {
    this.owner = owner;
  }

  @Override
  public String getText(Object element) {
    DocsViewPanel panel = (DocsViewPanel) element;
    return panel.getDisplayText();
  }

  @Override
  public Color getForeground(Object element) {
    DocsViewPanel panel = (DocsViewPanel) element;
    return panel.getTextColor();
  }

  @Override
  public String getToolTipText(Object element) {
    DocsViewPanel panel = (DocsViewPanel) element;
    return panel.getTooltipText();
  }

}
