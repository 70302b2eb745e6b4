/*
 * A CTabItem that routes its text and tooltip through the shared TabBuilder: setText stores the
 * title as returned by decorateText with false, and getToolTipText returns whatever
 * stripExtraSpace gives for this item rather than a stored tooltip.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

class DecoratedTabItem
  extends CTabItem
{
  final TabBuilder renderer;

  DecoratedTabItem(TabBuilder renderer, CTabFolder parent, int style, int index)
  {
    super(parent, style, index);
    this.renderer = renderer;
  }

  @Override
  public void setText(String title)
  {
    super.setText(this.renderer.decorateText(this, title, false));
  }

  @Override
  public String getToolTipText()
  {
    return this.renderer.stripExtraSpace(this);
  }
}
