/*
 * On tab selection, marks the top level as current and asks the selected tab's panel to show its
 * output.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;

import app.utils.gui.TabId;

class TabSelectionOutputListener extends SelectionAdapter
{
    final MapReduceEditor screen;

    TabSelectionOutputListener(MapReduceEditor screen)
    {
        this.screen = screen;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        screen.currentTab = TabId.TOP_LEVEL_TAB;

        // Show the output of the currently selected tab, if it supports it
        CTabItem selectedTab = screen.tabFolder.getSelection();
        // getSelection can return null when the folder has no selected item, so that case is
        // checked before the item's control is read. A control that does not implement ShowableTab
        // is skipped.
        if (selectedTab != null)
        {
            Control currentPanel = selectedTab.getControl();
            if (currentPanel instanceof ShowableTab)
            {
                ((ShowableTab) currentPanel).showOutput();
            }
        }
    }
}
