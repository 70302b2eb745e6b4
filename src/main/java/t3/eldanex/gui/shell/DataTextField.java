/*
 * Keeps pinned and hovered flags for a panel and mirrors them onto its tab item as the data keys
 * "pinned" and "hovered", then redraws the tab folder so it can repaint with them. setTabItem must
 * be called before pin, togglePinned or setHovered, since each of them pushes state to the tab
 * item.
 */
package t3.eldanex.gui.shell;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

public class DataTextField extends BasePanel {
  private boolean pinned = false;
  private boolean hovered = false;
  private CTabItem tabItem;

  DataTextField(Composite parent, int style) {
    super(parent, style);
  }

  public void setTabItem(CTabItem tabItem) {
    this.tabItem = tabItem;
    refreshTabItem();
  }

  public boolean isPinned() {
    return pinned;
  }

  public void pin() {
    pinned = true;
    refreshTabItem();
  }

  public void togglePinned() {
    pinned = !pinned;
    refreshTabItem();
  }

  public void setHovered(boolean b) {
    hovered = b;
    refreshTabItem();
  }

  private void refreshTabItem() {
    this.tabItem.setData("pinned", pinned);
    this.tabItem.setData("hovered", hovered);
    this.tabItem.getParent().redraw();
  }
}
