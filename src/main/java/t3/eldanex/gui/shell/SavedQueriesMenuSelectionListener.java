/*
 * Handles a drop-down tool item: the arrow opens the menu, and a click on the item itself opens
 * saved queries when the feature check passes, or the history otherwise.
 */
package t3.eldanex.gui.shell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

import app.utils.AppInfo;
import app.utils.Feature;

class SavedQueriesMenuSelectionListener extends SelectionAdapter {
  final ScriptEditor owner;
  final Menu menu;

  SavedQueriesMenuSelectionListener(ScriptEditor owner, Menu menu) {
    this.owner = owner;
    this.menu = menu;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Arrow part of the drop-down item: open the menu below it
    if (e.detail == SWT.ARROW) {
      Rectangle r = owner.dropDownControl.getBounds();
      // The menu goes at the drop-down control's bottom-left corner, converted through the anchor
      // control to display coordinates because menus are positioned on screen.
      Point displayPt = owner.anchorControl.toDisplay(new Point(r.x, r.y + r.height));

      menu.setLocation(displayPt.x, displayPt.y);
      menu.setVisible(true);

    } else if (AppInfo.checkFeature(owner.getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
      owner.showSavedQueries();
    } else {
      owner.showHistory();
    }
  }
}
