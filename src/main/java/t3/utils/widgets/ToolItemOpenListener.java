/*
 * On selection, opens a link popup built by PopupShells for the tool bar's shell, using the stored
 * title and maximum width, gives it focus, then clears the tool item's tooltip.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.gui.PopupShells;

class ToolItemOpenListener
  extends SelectionAdapter
{
  final ToolBar bar;
  final String title;
  final int maxWidth;
  final ToolItem item;

  ToolItemOpenListener(ToolBar bar, String title, int maxWidth, ToolItem item)
  {
    this.bar = bar;
    this.title = title;
    this.maxWidth = maxWidth;
    this.item = item;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    Shell popup = PopupShells.createLinkPopupFor(this.bar.getShell(), this.title, this.maxWidth, 200, this.bar);

    popup.setVisible(true);
    popup.setFocus();

    // Passing null removes the tooltip, and it stays removed after the popup closes, since nothing
    // here restores it.
    this.item.setToolTipText(null);
  }
}
