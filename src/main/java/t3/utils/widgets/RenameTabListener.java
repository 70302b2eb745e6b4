/*
 * Opens a rename dialog for the tab at a stored point and writes the new name back, keeping any
 * trailing padding that the tab records in its extraSpace data.
 */
package t3.utils.widgets;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;

import t3.utils.gui.dialogs.NameInputDialog;

class RenameTabListener
  extends SelectionAdapter
{
  final ControlTabFolder tabFolder;
  final Point point;

  RenameTabListener(ControlTabFolder tabFolder, Point point)
  {
    this.tabFolder = tabFolder;
    this.point = point;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // The stored point must lie on a tab, because item is used without a null check.
    CTabItem item = this.tabFolder.getItem(this.point);

    Object extraSpace = item.getData("extraSpace");
    String initialValue;
    // When extraSpace holds a String, the tab text ends with it, so it is cut off for editing and
    // added back afterwards; e.g. text "Notes  " with extraSpace "  " shows "Notes" in the dialog.
    if ((extraSpace instanceof String)) {
      String trailingSpace = (String)extraSpace;
      initialValue = item.getText().substring(0, item.getText().length() - trailingSpace.length());
    } else {
      initialValue = item.getText();
    }

    InputDialog dialog = new NameInputDialog(item.getControl().getShell(), "Rename Tab", "Please enter a name for the tab:", initialValue, SwtUtils.defaultValidator());

    try
    {
      // Cancelling leaves the text unchanged.
      if (dialog.open() == Window.OK) {
        String val = dialog.getValue();
        if ((extraSpace instanceof String)) {
          val = val.concat((String)extraSpace);
        }
        item.setText(val);
      }
    } finally {
      // The dialog is closed even if open or setText throws.
      dialog.close();
    }
  }
}
