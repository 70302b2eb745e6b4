package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.history.RecentFilesMenu;
import app.utils.gui.TabId;
import t3.utils.widgets.SwtUtils;

class ToolItemSelectionListener extends SelectionAdapter {
    final ToolBar toolBar;
    final ToolItem toolItem;
    final MapReduceEditor mainTab;


    ToolItemSelectionListener(MapReduceEditor mainTab, ToolBar toolBar, ToolItem toolItem) {
        this.mainTab = mainTab;
        this.toolBar = toolBar;
        this.toolItem = toolItem;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        // Arrow part: builds a new pop-up of recent files on every click and attaches it to both
        // toolbar and item. Button part: opens a job file through the app window.
        if (se.detail == SWT.ARROW) {
            Menu menu = new Menu(mainTab.getShell(), SWT.POP_UP);
            RecentFilesMenu.populateMenu(menu, mainTab.getRecentFiles(), mainTab);
            SwtUtils.attachMenu(toolBar, menu);
            SwtUtils.attachMenu(toolItem, menu);
        } else {
            mainTab.currentTab = TabId.TOP_LEVEL_TAB;
            mainTab.appWindow.openFile(mainTab);
        }
    }
}
