/*
 * A styled tab item whose setText passes every title through TabBuilder.decorateText with the flag
 * set to true before storing it, and whose tooltip is computed on demand by stripExtraSpace
 * instead of being stored.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.CTabFolder;

import t3.utils.aq.tabfolder.StyledTabItem;

/**
 * Like DecoratedTabItem, but it extends StyledTabItem and passes true to decorateText.
 */
class LockedTabItem
  extends StyledTabItem
{
  final TabBuilder renderer;

  LockedTabItem(TabBuilder renderer, CTabFolder parent, int style, int index)
  {
    super(parent, style, index);
    this.renderer = renderer;
  }

  @Override
  public void setText(String title)
  {
    super.setText(this.renderer.decorateText(this, title, true));
  }

  @Override
  public String getToolTipText()
  {
    return this.renderer.stripExtraSpace(this);
  }
}
