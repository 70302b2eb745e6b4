/*
 * Ends the folder switcher's preview whenever the mouse leaves the widget this listener is
 * attached to.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

class TabHoverExitListener
  extends MouseTrackAdapter
{
  final ContentTabFolder tabFolder;

  TabHoverExitListener(ContentTabFolder tabFolder)
  {
    this.tabFolder = tabFolder;
  }

  public void mouseExit(MouseEvent e)
  {
    this.tabFolder.switcher.endPreview();
  }
}
