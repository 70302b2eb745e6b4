/*
 * Closes a tab on a middle click, but only if the tab under the pointer shows a close button and
 * TabCloser allows the close.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import app.utils.TabCloser;

class MiddleClickCloseListener
  implements Listener
{
  final ControlTabFolder tabFolder;

  MiddleClickCloseListener(ControlTabFolder tabFolder)
  {
    this.tabFolder = tabFolder;
  }

  @Override
  public void handleEvent(Event event)
  {
    // SWT numbers the middle mouse button 2.
    if (event.button != 2) {
      return;
    }

    CTabItem tab = this.tabFolder.getItem(new Point(event.x, event.y));

    // Clicks on empty strip space, or on tabs without a close button, are ignored.
    if ((tab == null) || (!tab.getShowClose())) {
      return;
    }

    // TabCloser can veto closing; the tab is disposed only if it allows it.
    if (TabCloser.canClose(tab))
      tab.dispose();
  }
}
