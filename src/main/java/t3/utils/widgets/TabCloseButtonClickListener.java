/*
 * Toggles pinning of a DataTextField tab when the mouse goes down inside a small zone near the
 * tab's right edge. Clicks elsewhere, on empty strip space, or on tabs holding other controls do
 * nothing.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

import t3.eldanex.gui.shell.DataTextField;

class TabCloseButtonClickListener
  extends MouseAdapter
{
  final ContentTabFolder tabFolder;

  TabCloseButtonClickListener(ContentTabFolder tabFolder)
  {
    this.tabFolder = tabFolder;
  }

  public void mouseDown(MouseEvent e)
  {
    CTabItem item = this.tabFolder.getItem(new Point(e.x, e.y));

    if (item == null) {
      return;
    }

    Control control = item.getControl();
    if (!(control instanceof DataTextField)) {
      return;
    }

    DataTextField textField = (DataTextField)control;
    Rectangle bounds = item.getBounds();

    // The zone is scale(15) pixels wide, ends 15 plus scale(6) pixels before the tab's right edge,
    // and is inset scaleInset(6) from top and bottom; e.g. unscaled, with bounds x 0 and width
    // 200, it covers x strictly between 164 and 179.
    if ((e.x > bounds.x + bounds.width - 15 - SwtUtils.scale(15) - SwtUtils.scale(6)) && (e.x < bounds.x + bounds.width - 15 - SwtUtils.scale(6)) && (e.y > SwtUtils.scaleInset(6)) && (e.y < bounds.height - SwtUtils.scaleInset(6)))
    {
      textField.togglePinned();
    }
  }
}
