/*
 * Selection listener for a drop-down tool item: a click on the arrow opens the given menu just
 * below the item, while a click on the button itself saves the editor through the app window.
 * Either way the top-level tab becomes current first.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.gui.TabId;

class ToolItemDropdownListener extends SelectionAdapter {
    final ToolItem toolItem;
    final ToolBar toolBar;
    final Menu dropdownMenu;
    final MapReduceEditor mainTab;


    ToolItemDropdownListener(MapReduceEditor mainTab, ToolItem toolItem,
            ToolBar toolBar, Menu dropdownMenu) {
        this.mainTab = mainTab;
        this.toolItem = toolItem;
        this.toolBar = toolBar;
        this.dropdownMenu = dropdownMenu;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        mainTab.currentTab = TabId.TOP_LEVEL_TAB;
        if (event.detail == SWT.ARROW) { //SWT.ARROW means "dropdown clicked"
            Rectangle rect = toolItem.getBounds();
            // The menu's top-left goes at the item's bottom-left corner, converted from toolbar to
            // screen coordinates; e.g. bounds x=40, y=2, height=24 give (40, 26) before toDisplay.
            Point pt = new Point(rect.x, rect.y + rect.height);
            pt = toolBar.toDisplay(pt);
            dropdownMenu.setLocation(pt.x, pt.y);
            dropdownMenu.setVisible(true);
        } else {
            mainTab.appWindow.save(mainTab);
        }
    }

}
