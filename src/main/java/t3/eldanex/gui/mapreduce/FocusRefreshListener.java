/*
 * Focus handler for the editor screen: when a control gains focus, it first marks the stages area
 * as current and then refreshes the tabs.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.TabId;

class FocusRefreshListener extends FocusAdapter
{
    final MapReduceEditor screen;

    FocusRefreshListener(MapReduceEditor screen)
    {
        this.screen = screen;
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        screen.currentTab = TabId.STAGES;
        screen.refreshTabs();
    }
}
